/*
 * Supplies rows for a favourite-chef list owned by a ChefListFragment. Each row shows the chef's
 * image in a circular view, the chef's title as the name, and a homepage link tagged with the row
 * position. The fragment is the link's click listener and can read that tag to find the chef.
 */
package com.lanletec.cestlavie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.fragment.ChefListFragment;
import com.lanletec.cestlavie.model.Chef;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FavoriteChefListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Chef> chefs;
	private ChefListFragment fragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Failed loads and empty image URIs both fall back to the default collection picture.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
											.showImageOnFail(R.drawable.order_collection_default_img)
											.showImageForEmptyUri(R.drawable.order_collection_default_img)
											.build();
	
	
	public FavoriteChefListAdapter(Context context, ArrayList<Chef> chefs,
			ChefListFragment fragment) {
		super();
		this.context = context;
		this.chefs = chefs;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return chefs.size();
	}

	@Override
	public Object getItem(int position) {
		return chefs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the order of the list rather than the chef.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Chef chef = chefs.get(position);
		// A new row is inflated only when there is none to recycle; the holder kept in its tag
		// saves the view lookups on reuse.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_chef_list, null);
			//厨师头像
			viewHolder.headView = (CircleImageView) convertView.findViewById(R.id.chef_head_img);
			//厨师名
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.chef_name);
			//去首页
			viewHolder.homePageView = (TextView) convertView.findViewById(R.id.go_chef_homepage);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(chef.getImage(), viewHolder.headView, options);
		viewHolder.nameView.setText(chef.getTitle());
		// The tag and listener are set on every bind, since a recycled row may now show another
		// chef.
		viewHolder.homePageView.setTag(position);
		viewHolder.homePageView.setOnClickListener(fragment);
		return convertView;
	}
	
	class ViewHolder {
		CircleImageView headView;
		TextView nameView;
		TextView homePageView;
	}

}
