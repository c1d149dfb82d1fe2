/*
 * Supplies rows for a favourite-article list owned by an ArticleListFragment. Each row shows the
 * article image through Universal Image Loader, its title and summary, and a check-all link tagged
 * with the row position. The fragment is that link's click listener and can look the article up by
 * the tag. setLayoutParams sizes a view to a fixed aspect ratio taken from a dimension resource.
 */
package com.lanletec.cestlavie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.fragment.ArticleListFragment;
import com.lanletec.cestlavie.model.Article;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FavoriteArticalListAdapter extends BaseAdapter{

	private ArrayList<Article> articles;
	private ArticleListFragment fragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A failed load or an empty image URI shows the default collection picture instead.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
											.showImageOnFail(R.drawable.order_collection_default_img)
											.showImageForEmptyUri(R.drawable.order_collection_default_img)
											.build();
	private Context context;
	
	public FavoriteArticalListAdapter(ArrayList<Article> articles,
			ArticleListFragment fragment, Context context) {
		super();
		this.articles = articles;
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated only when no recycled row is offered; otherwise the holder saved in
		// the tag is reused.
		Article article = articles.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_article_list, null);
			viewHolder = new ViewHolder();
			viewHolder.articalImage = (ImageView) convertView.findViewById(R.id.artical_image);
			viewHolder.articalTitleView = (TextView) convertView.findViewById(R.id.artical_title);
			viewHolder.articalContentView = (TextView) convertView.findViewById(R.id.artical_content);
			viewHolder.articalCheckAllView = (TextView) convertView.findViewById(R.id.check_all);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(article.getImage(), viewHolder.articalImage, options);
		viewHolder.articalTitleView.setText(article.getTitle());
		viewHolder.articalContentView.setText(article.getSummary());
		// The tag is refreshed on every bind because a recycled row may have held another
		// position.
		viewHolder.articalCheckAllView.setTag(position);
		viewHolder.articalCheckAllView.setOnClickListener(fragment);
		return convertView;
	}
	
	class ViewHolder {
		ImageView articalImage;
		TextView articalTitleView;
		TextView articalContentView;
		TextView articalCheckAllView;
	}
	
	public void setLayoutParams(View view) {
		// Width comes from collect_article_img_width, and height keeps a 174:140 ratio with
		// integer division: a width of 174 gives 140, and 300 gives 241.
		int width = (int) context.getResources().getDimension(R.dimen.collect_article_img_width);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = width * 140 /174;
		view.setLayoutParams(params);
	}

}
