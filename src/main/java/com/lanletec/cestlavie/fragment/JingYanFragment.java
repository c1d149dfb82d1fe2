/*
 * Shows a pull-to-refresh list of video and course entries that the server returns page by page,
 * and lets the user open an entry or like a video. loadData posts to /course/list. Its callback
 * builds a new JingYanAdapter on a first load or refresh, or appends to the existing one on
 * load-more. isLoadMore tells the two cases apart, and the last row's course id is the cursor for
 * the next page. The adapter draws two row layouts, sends taps on images and buttons to the
 * fragment's onClick, and sends likes through addLike. A broadcast receiver registered in
 * onCreateView either updates the last opened row or reloads the whole list.
 */
package com.lanletec.cestlavie.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.OfflineCourseActivity;
import com.lanletec.cestlavie.activity.WatchVideoActivity;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.AddLikeResponse;
import com.lanletec.cestlavie.response.JingYanResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.OptionsGet;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;
import totem.widget.HighlightRelativeLayout;

public class JingYanFragment extends OnClickFragment implements
		View.OnClickListener, PullToRefreshListView.PullToRefreshListener {
	private RelativeLayout emptyView;
	private View rootView;
	private PullToRefreshListView myListView;
	private JingYanAdapter jingYanAdapter;
	private User user;
	/**
	 * Position of the row last tapped in onClick. The CHANGE_DATA_ONE broadcast updates the like
	 * state of this row, so the position must still index the current adapter's data when that
	 * broadcast arrives.
	 */
	private int openedPosition;
	private final int LIKE_COURSE = 30;
	/**
	 * Holds only the most recently received page, not all rows. onLoadMore takes the course id of
	 * its last entry as the cursor for the next request.
	 */
	private List<JingYan> jingYanList;
	/**
	 * Prefix placed before the user name on course rows; it is reloaded from resources at the
	 * start of each getView call.
	 */
	private String AUTHOR = null;
	/**
	 * True while the request in flight asks for a following page. The response handler uses it to
	 * append rows instead of replacing them, and to keep the list visible when that page fails or
	 * comes back empty.
	 */
	private boolean isLoadMore;
	private View mFootView;
	/**
	 * Read once each time the view is created, defaulting to "zh_cn". A value of "en_us" in any
	 * letter case picks the English liked-badge image for video rows.
	 */
	private String language;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, container,
				false);
		language = Preferences.getPreferences(getActivity()).getString(
				"language", "zh_cn");
		initView();
		isPrepared = true;
		registerBoradcastReceiver();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so a login finished in LoginActivity takes effect when the
		// user comes back to this list; the like handler checks it.
		user = App.getInstance().getUser(User.class);
	}

	private void initView() {
		myListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.hint_view);
		// 加载更多的动作
		myListView.setPullToRefreshListener(this);
		// 是否支持刷新
		myListView.setCanRefresh(true);
		// 是否支持加载更多
		myListView.setCanLoadMore(true);

		// The footer is attached once and starts invisible. loadData shows it when the server
		// reports that there are no more pages.
		mFootView = getLayoutInflater(null).inflate(
				R.layout.foot_view_layout, null);
		mFootView.setVisibility(View.INVISIBLE);
		myListView.addFooterView(mFootView);
	}

	/**
	 * 控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each view wired to this listener in getView carries its row position as its tag. The
		// position is kept so that a later CHANGE_DATA_ONE broadcast can update that row.
		openedPosition = (int) v.getTag();
		switch (v.getId()) {
		// The detail button and course image belong to course rows and open the offline course
		// screen with the entry under "offLineCourse". The video and play images belong to video
		// rows and open the player with the entry under "JingYan_video".
		case R.id.detail_textview:
		case R.id.course_imageview:
			Intent intent = new Intent(getActivity(),
					OfflineCourseActivity.class);
			intent.putExtra("offLineCourse",
					jingYanAdapter.getItem((Integer) v.getTag()));
			startActivity(intent);
			break;
		case R.id.video_imageview:
		case R.id.play_imageview:
			intent = new Intent(getActivity(), WatchVideoActivity.class);
			intent.putExtra("JingYan_video",
					jingYanAdapter.getItem((Integer) v.getTag()));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts a like for the row at likePosition, sending LIKE_COURSE as the type and the row's
	 * course id as object_id. On success the row is marked liked, its count is replaced by the
	 * count from the server, and the list redraws. On failure only the loading view is hidden, and
	 * the row keeps whatever local state the click already set.
	 */
	private void addLike(final int likePosition) {
		RequestParams params = new RequestParams();
		params.put("type", LIKE_COURSE);
		params.put("object_id", jingYanAdapter.getItem(likePosition)
				.getCourse_id());
		showLoading(getString(R.string.main_loading));
		HttpClient.post("/like/add", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s,
                                  Throwable throwable) {
				hiddenLoadingView();
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				hiddenLoadingView();
				AddLikeResponse response = JSONParser.fromJson(s,
						AddLikeResponse.class);
				if (response.isSuccess()) {
					jingYanAdapter.getItem(likePosition).setLike(1);
					jingYanAdapter.getItem(likePosition).setLike_count(
							response.getData().getLike_count());
					jingYanAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * View holders cache the child views of one inflated row. Each holder is stored as the row
	 * view's tag, so a recycled row skips findViewById.
	 */
	public class CourseHolder {
		public TextView titleTextView;
		public TextView chefNameTextView;
		public ImageView courseImageView;
		public HighlightButton applyButton;
	}

	public class VideoHolder {
		public TextView titleTextView;
		public TextView chefNameTextView;
		public ImageView videoImageView;
		public ImageView playImageView;
		public TextView likeCountTextView;
		public ImageView likeImageView;
		public ImageView likeImageToast;
		public HighlightRelativeLayout likeAlloverView;
		public ImageView haveLikeImageView;
	}

	/**
	 * 动态加载数据源
	 */
	class JingYanAdapter extends BaseAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).build();
		private List<JingYan> data;
		private LayoutInflater mInflater;
		private CourseHolder courseHolder;
		private VideoHolder videoHolder;
		private int change_color = 1;

		public JingYanAdapter(Context context, List<JingYan> data) {
			// The adapter keeps its own copy of the list, so appending a later page into data
			// leaves jingYanList untouched; a null list gives an empty adapter.
			this.data = data == null ? new ArrayList<JingYan>()
					: new ArrayList<JingYan>(data);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public JingYan getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			AUTHOR = getResources().getString(R.string.jing_yan_author);
			// Type 1 maps to case 0 and the video layout, and type 2 maps to case 1 and the course
			// layout. getItemViewType groups these two types the same way, so a recycled
			// convertView has the holder this case expects.
			switch (data.get(position).getType() - 1) {
			case 0:
				// The video row is built once per inflated view: the image is sized to the screen,
				// the liked badge picks its language, and the title is drawn in fake bold.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.fragment_jing_yan_video_item, null);
					videoHolder = new VideoHolder();
					videoHolder.playImageView = (ImageView) convertView
							.findViewById(R.id.play_imageview);
					videoHolder.likeCountTextView = (TextView) convertView
							.findViewById(R.id.like_count_textview);
					videoHolder.chefNameTextView = (TextView) convertView
							.findViewById(R.id.chef_name_textview);
					videoHolder.videoImageView = (ImageView) convertView
							.findViewById(R.id.video_imageview);
					setLayoutParams(videoHolder.videoImageView);
					videoHolder.likeImageView = (ImageView) convertView
							.findViewById(R.id.like_imageview);
					videoHolder.likeAlloverView = (HighlightRelativeLayout) convertView
							.findViewById(R.id.like_allover_view);
					videoHolder.haveLikeImageView = (ImageView) convertView
							.findViewById(R.id.you_have_like_it);
					if (language.equalsIgnoreCase("en_us"))
						videoHolder.haveLikeImageView
								.setImageResource(R.drawable.you_haved_like_it_en);
					else
						videoHolder.haveLikeImageView
								.setImageResource(R.drawable.you_haved_like_it);
					videoHolder.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview);
					TextPaint tp = videoHolder.titleTextView.getPaint();
					tp.setFakeBoldText(true);
					convertView.setTag(videoHolder);
				} else {
					videoHolder = (VideoHolder) convertView.getTag();
				}
				// The heart shows as selected when the row is liked on the server or was already
				// tapped in this list.
				if (data.get(position).getLike() == 1
						|| data.get(position).getTourist_click() == 1) {
					videoHolder.likeImageView.setSelected(true);
				} else {
					videoHolder.likeImageView.setSelected(false);
				}
				// The plain tag holds the liked-badge image and the keyed tag holds the heart, so
				// the click handler can reach both through the clicked view.
				videoHolder.likeAlloverView.setTag(videoHolder.haveLikeImageView);
				videoHolder.likeAlloverView.setTag(R.id.like_imageview,
						videoHolder.likeImageView);
				videoHolder.likeAlloverView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap on a row that is neither liked nor tapped plays the like
						// animation. A tap on a row that is already liked shows the badge through
						// ImageToast instead.
						if (data.get(position).getLike() != 1
								&& data.get(position).getTourist_click() != 1) {
							// 游客登录
							if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
								if (user != null && user.isLogin()) {
									ImageView likeImageView = (ImageView) v
											.getTag(R.id.like_imageview);
									data.get(position).setTourist_click(1);
									int heart_height = likeImageView.getHeight();
									int heart_width = ImageToast
											.getWidth(likeImageView);
									int[] location = new int[2];
									likeImageView
											.getLocationInWindow(location);
									ImageToast
											.showToast(
													context,
													location[0] - heart_width
															+ 5,
													location[1]
															- heart_height * 3
															- 10);
									Message message = new Message();
									message.what = change_color;
									message.obj = likeImageView;
									mhandler.sendMessageDelayed(message, 600);
									addLike(position);
								} else {
									startActivity(new Intent(context,
											LoginActivity.class));
								}
							} else {
								// Marks the row as tapped at once, floats a heart toast above the
								// icon, and after 600 ms selects the icon through mhandler. The
								// server like is sent only when a user is logged in, so a guest's
								// tap changes only local state.
								ImageView likeImageView = (ImageView) v
										.getTag(R.id.like_imageview);
								data.get(position).setTourist_click(1);
								int heart_height = likeImageView.getHeight();
								int heart_width = ImageToast
										.getWidth(likeImageView);
								int[] location = new int[2];
								likeImageView.getLocationInWindow(location);
								// Example: a heart at window position (200, 800) that is 40 px
								// high, with ImageToast.getWidth returning 40, places the toast at
								// (200 - 40 + 5, 800 - 120 - 10) = (165, 670), above and to the
								// left of the icon.
								ImageToast
										.showToast(
												context,
												location[0] - heart_width + 5,
												location[1] - heart_height * 3
														- 10);
								Message message = new Message();
								message.what = change_color;
								message.obj = likeImageView;
								mhandler.sendMessageDelayed(message, 600);
								if (user != null && user.isLogin()) {
									addLike(position);
								}
							}
						} else {
							ImageToast.showImageVisible(
									(ImageView) v.getTag(), 1, 1);
						}
					}

				});
				imageLoader.displayImage(data.get(position).getSnapshot(),
						videoHolder.videoImageView, new OptionsGet().getOps());
				// Position tags are set again on every bind, because a recycled view still carries
				// the tag of the row it last showed.
				videoHolder.playImageView.setTag(position);
				videoHolder.playImageView.setOnClickListener(JingYanFragment.this);
				videoHolder.videoImageView.setTag(position);
				videoHolder.videoImageView.setOnClickListener(JingYanFragment.this);
				videoHolder.titleTextView.setText(data.get(position).getTitle());
				// Counts above 9999 are capped in the text: 12000 shows as "9999+", while 9999
				// shows as it is.
				if (data.get(position).getLike_count() > 9999)
					videoHolder.likeCountTextView.setText("9999+");
				else
					videoHolder.likeCountTextView.setText(String.valueOf(data
							.get(position).getLike_count()));
				videoHolder.chefNameTextView.setText(data.get(position)
						.getUser_name());
				break;
			case 1:
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.fragment_jing_yan_course_item, null);

					courseHolder = new CourseHolder();
					courseHolder.chefNameTextView = (TextView) convertView
							.findViewById(R.id.chef_name_textview);
					courseHolder.courseImageView = (ImageView) convertView
							.findViewById(R.id.course_imageview);
					setLayoutParams(courseHolder.courseImageView);
					courseHolder.applyButton = (HighlightButton) convertView
							.findViewById(R.id.detail_textview);
					courseHolder.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview);
					TextPaint tp = courseHolder.titleTextView.getPaint();
					tp.setFakeBoldText(true);
					convertView.setTag(courseHolder);
				} else {
					courseHolder = (CourseHolder) convertView.getTag();
				}
				imageLoader.displayImage(data.get(position).getSnapshot(),
						courseHolder.courseImageView, new OptionsGet().getOps());
				courseHolder.applyButton.setTag(position);
				courseHolder.applyButton.setOnClickListener(JingYanFragment.this);
				courseHolder.courseImageView.setTag(position);
				courseHolder.courseImageView.setOnClickListener(JingYanFragment.this);
				courseHolder.titleTextView
						.setText(data.get(position).getTitle());
				// Course rows show the author prefix in front of the user name, while video rows
				// show the bare name.
				courseHolder.chefNameTextView.setText(AUTHOR
						+ data.get(position).getUser_name());
				break;
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// Every type other than 1 falls into the course view type.
			return data.get(position).getType() == 1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, matching the video and course layouts.
			return 2;
		}

		/**
		 * Applies the delayed selection posted by a like tap. A message whose what is 1, equal to
		 * change_color, selects the heart held in msg.obj and redraws the list through the
		 * fragment's current adapter.
		 */
		protected Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					((ImageView) msg.obj).setSelected(true);
					jingYanAdapter.notifyDataSetChanged();
					break;
				}
			}

		};
	}

	/**
	 * 请求服务端获取数据
	 * 
	 * @param courseId
	 */
	private void loadData(long courseId) {
		// Requests one page of up to 10 entries after last_id for the app's city code. onRefresh
		// and lazyLoad send a last_id of 0 for the first page.
		RequestParams params = new RequestParams();
		params.put("page_size", 10);
		params.put("last_id", courseId);
		params.put("city_code", App.cityCode);
		HttpClient.post("/course/list", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int i, Header[] headers,
                                          String s, Throwable throwable) {
						hiddenLoadingView();
						// A refresh or load-more in progress is ended on failure too, and the
						// hint view replaces the list unless a next page failed.
						myListView.refreshComplete(new Date());
						myListView.loadMoreComplete();
						if (!isLoadMore) {
							myListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						hiddenLoadingView();
						JingYanResponse response = JSONParser.fromJson(s,
								JingYanResponse.class);
						if (response.isSuccess()) {
							jingYanList = response.getData();
							// A null or empty first page hides the list and shows the hint view.
							// An empty next page ends paging and keeps the rows shown.
							if (jingYanList == null || jingYanList.size() == 0) {
								if (!isLoadMore) {
									myListView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
								myListView.refreshComplete(new Date());
								myListView.loadMoreComplete();
								myListView.setCanLoadMore(false);
							} else {
								// A first load that returns at most one row takes the footer out
								// of the list. Otherwise the footer stays attached, but hidden
								// until the last page.
								if (jingYanList.size() <= 1
										&& jingYanAdapter == null) {
									myListView.removeFooterView(mFootView);
									mFootView.setVisibility(View.VISIBLE);
								}
								mFootView.setVisibility(View.INVISIBLE);
								myListView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);

								// A following page is appended to the adapter's copy of the data.
								// A first page or a refresh replaces the adapter, dropping all
								// earlier rows.
								if (isLoadMore) {
									jingYanAdapter.data.addAll(response
											.getData());
									jingYanAdapter.notifyDataSetChanged();
									myListView.loadMoreComplete();
								} else {
									jingYanAdapter = new JingYanAdapter(
											context, jingYanList);
									myListView.setAdapter(jingYanAdapter);
									// Set only after a non-empty first page has been bound to the
									// list.
									mHasLoadedOnce = true;
									myListView.refreshComplete(new Date());
								}
								// A has_more of 0 stops paging and reveals the footer; any other
								// value keeps load-more enabled.
								if (response.getHas_more() == 0) {
									myListView.setCanLoadMore(false);
									mFootView.setVisibility(View.VISIBLE);
								} else {
									myListView.setCanLoadMore(true);
								}
							}
						} else {
							// A server-side error code is shown to the user, and is otherwise
							// handled in the same way as a network failure.
							CommonUtils.showResultString(response.getCode());
							myListView.refreshComplete(new Date());
							myListView.loadMoreComplete();
							if (!isLoadMore) {
								myListView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Restarts from the first page; the adapter is rebuilt when the response arrives.
		isLoadMore = false;
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The cursor is the course id of the last row of the latest page, which is also the last
		// row shown because pages are appended in order. This relies on jingYanList being
		// non-empty; an empty page turns load-more off.
		long id = jingYanList.get(jingYanList.size() - 1).getCourse_id();
		loadData(id);
	}

	@Override
	public void lazyLoad() {
		// Loads the first page exactly as onRefresh does.
		isLoadMore = false;
		loadData(0);
	}

	@Override
	public void disconnectNet() {
		// Losing the network also triggers a reload. Because isLoadMore is false, a failure of
		// that reload hides the list and shows the hint view.
		onRefresh();
	}

	@Override
	public void connectNet() {
		// The list is made visible again before the reload, undoing the hint view that a failed
		// load left behind.
		emptyView.setVisibility(View.GONE);
		myListView.setVisibility(View.VISIBLE);
		onRefresh();
	}

	/**
	 * 动态设置图片的宽和高
	 * 
	 * @return 图片高度减去 20dp 后的值
	 */
	private int setLayoutParams(View imageView) {
		// Sets the width to the screen width minus 10 dp and the height to 444/632 of that width.
		// Example: if the screen is 1080 px wide and 10 dp is 30 px, the width is 1050 and the
		// height is 1050 * 444 / 632 = 737 after integer division.
		int width = CommonUtils.getScreentWidth(context);
		width -= CommonUtils.dp2px(context, 10);
		ViewGroup.LayoutParams layoutParams = imageView
				.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width * 444 / 632;
		int value = layoutParams.height - CommonUtils.dp2px(context, 20);
		imageView.setLayoutParams(layoutParams);
		return value;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// CHANGE_DATA_ONE marks the last opened row as liked and adds one to its count
			// locally, without sending a request. CHANGE_DATA shows the loading view and reloads
			// from the first page.
			if (action.equals("CHANGE_DATA_ONE")) {
				if (jingYanAdapter != null) {
					jingYanAdapter.getItem(openedPosition).setLike(1);
					jingYanAdapter
							.getItem(openedPosition)
							.setLike_count(
									jingYanAdapter.getItem(openedPosition)
											.getLike_count() + 1);
					jingYanAdapter.notifyDataSetChanged();
				}
			}
			if (action.equals("CHANGE_DATA")) {
				showLoading(getString(R.string.main_loading));
				onRefresh();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("CHANGE_DATA");
		myIntentFilter.addAction("CHANGE_DATA_ONE");
		// Registered on context when the view is created, and unregistered in onDestroyView.
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(mBroadcastReceiver);
	}
}
