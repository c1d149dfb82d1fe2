package totem.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list with one item layout: getView inflates the layout once per row view,
 * keeps a ViewHolder in its tag, and hands both to {@link #reuseItemView}.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	/** The rows: a copy of the list given to the constructor. */
	protected List<T> data;

	private final LayoutInflater inflater;
	private final int itemLayoutRes;

	public SimpleBaseAdapter(Context context, List<T> data, int itemLayoutRes) {
		this.inflater = LayoutInflater.from(context);
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
		this.itemLayoutRes = itemLayoutRes;
	}

	/** Fills the row view of position; holder finds its child views. */
	public abstract void reuseItemView(int position, View convertView, ViewHolder holder);

	/** Appends list and refreshes the views. */
	public void addAll(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		reuseItemView(position, convertView, holder);
		return convertView;
	}

	/**
	 * Finds and caches the child views of one row view.
	 */
	public class ViewHolder {

		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View view = views.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				views.put(id, view);
			}
			return (V) view;
		}
	}
}
