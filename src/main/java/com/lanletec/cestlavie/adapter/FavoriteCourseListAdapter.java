/*
 * Supplies rows for a favourite-course list of JingYan items owned by a CourseListFragment. Each
 * new row's image is sized once to the screen width at a fixed ratio. Every bind loads the
 * snapshot, sets the title, and tags both the text link and the play icon with the position for
 * the fragment's click handling. The item's type picks the link text and whether the play icon
 * shows.
 */
package com.lanletec.cestlavie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.fragment.CourseListFragment;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteCourseListAdapter extends BaseAdapter{

	private List<JingYan> courses;
	private Context context;
	private CourseListFragment fragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Caches images in memory and on disk and decodes them as RGB_565 at two bytes per pixel. It
	 * shows the default picture while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
											.cacheOnDisk(true)
											.cacheInMemory(true)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.showImageForEmptyUri(R.drawable.order_collection_default_img)//地址为空时显示
											.showImageOnFail(R.drawable.order_collection_default_img)//失败
											.showImageOnLoading(R.drawable.order_collection_default_img)//加载中
											.build();
	
	/**
	 * 课程列表adapter
	 */
	public FavoriteCourseListAdapter(List<JingYan> courses, Context context,
			CourseListFragment fragment) {
		super();
		this.courses = courses;
		this.context = context;
		this.fragment = fragment;
	}

	
	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		JingYan course = courses.get(position);
		int type = course.getType();//类型 1：视频，2：报名
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_course_list, null);
			//课程图像
			viewHolder.courseImage = (ImageView) convertView.findViewById(R.id.course_image);
			// The image is sized only when the row is first inflated, and recycled rows keep that
			// size.
			setLayoutParams(viewHolder.courseImage);
			//课程标题
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.course_title);
			//是否有视频
			viewHolder.watchVideoView = (TextView) convertView.findViewById(R.id.course_video);
			//播放按钮
			viewHolder.play_imageview = (ImageView) convertView.findViewById(R.id.play_imageview);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.titleView.setText(course.getTitle());
		imageLoader.displayImage(course.getSnapshot(), viewHolder.courseImage, options);
		viewHolder.watchVideoView.setTag(position);
		viewHolder.watchVideoView.setOnClickListener(fragment);
		viewHolder.play_imageview.setTag(position);
		viewHolder.play_imageview.setOnClickListener(fragment);
		//类型 1：视频，2：报名
		if (type == 1) {
			viewHolder.watchVideoView.setText(context.getResources().getString(R.string.watch_video));
			viewHolder.play_imageview.setVisibility(View.VISIBLE);
		}else if (type == 2) {
			viewHolder.watchVideoView.setText(context.getResources().getString(R.string.click_sign_up));
			viewHolder.play_imageview.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	class ViewHolder {
		ImageView courseImage;
		TextView titleView;
		TextView watchVideoView;
		ImageView play_imageview;
	}
	
	/**
	 * 设置宽度高度，比例设定
	 */
	public void setLayoutParams(View view){
		// Width is the screen width less the left padding counted on both sides, and height keeps
		// a 1013:601 ratio with integer division. For example, a 1080 screen with 30 padding gives
		// a width of 1020 and a height of 605.
		float padding = context.getResources().getDimension(R.dimen.collect_padding_left);
		int screenWidth = CommonUtils.getScreentWidth(context);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = screenWidth - (int)(2*padding);
		params.height = params.width * 601 /1013;
		view.setLayoutParams(params);
	}

}
