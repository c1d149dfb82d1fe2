/*
 * Shows the user's favorited courses in a pull-to-refresh list and opens the video player or the
 * offline-course screen for a tapped entry. Each onResume and each pull-down calls
 * loadCourseListDatas with cursor 0 and isLoadMore false, so the response replaces courses and
 * rebuilds the adapter. A load-more sends the last course id instead and appends the results.
 * After every success the server's has_more flag decides whether load-more stays enabled. Row
 * buttons and whole-row taps both choose a screen from the course type.
 */
package com.lanletec.cestlavie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.OfflineCourseActivity;
import com.lanletec.cestlavie.activity.WatchVideoActivity;
import com.lanletec.cestlavie.adapter.FavoriteCourseListAdapter;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.response.JingYanResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class CourseListFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView courseListView;
	private FavoriteCourseListAdapter adapter;
	private List<JingYan> courses;
	private boolean isLoadMore;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_collection, null);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 调用接口
		// 从第一页重新加载，替换而不是追加
		isLoadMore = false;
		loadCourseListDatas(0);
		// The item listener is reassigned on every resume, replacing the previous one.
		setOnItemClick();
	}

	private void initViews(View view) {
		courseListView = (PullToRefreshListView) view.findViewById(R.id.collection_list);
		courseListView.setEmptyView(view.findViewById(R.id.hint_view));
		// 设置是否可以下拉刷新
		courseListView.setCanRefresh(true);
		// 设置是否可以上拉加载
		courseListView.setCanLoadMore(true);
		// 设置下拉刷新的监听
		courseListView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				isLoadMore = false;
				// 调用接口
				loadCourseListDatas(0);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Paging continues from the course_id of the last loaded entry, where the chef
				// list uses the favorite id instead.
				long id = courses.get(courses.size() - 1).getCourse_id();
				// 调用接口
				loadCourseListDatas(id);
			}
		});
	}

	/**
	 * Sends page_size and last_id as strings, with 15 items per page and 0 meaning the first page.
	 */
	private void loadCourseListDatas(final long last_id) {
		// 网络请求Api
		RequestParams params = new RequestParams();
		params.add("page_size", "15");
		params.add("last_id", String.valueOf(last_id));
		// Each request keeps the mode it was sent with, so an overlapping refresh cannot swap it.
		final boolean loadMore = isLoadMore;
		HttpClient.post("/favorite/course_list", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      String responseString, Throwable throwable) {
				hiddenLoadingView();
				showToast(context.getString(R.string.network_or_server_error));
				// Ends a refresh or load-more in progress, so the list can ask again.
				courseListView.refreshComplete(null);
				courseListView.loadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      String responseString) {
				hiddenLoadingView();
				JingYanResponse currentResponse = JSONParser.fromJson(
						responseString, JingYanResponse.class);
				// When the server reports failure, both refresh states still end so that the list
				// can retry. A message appears only for codes above 1000.
				if (currentResponse.isSuccess()) {
					if (loadMore) {
						courses.addAll(currentResponse.getData());
						adapter.notifyDataSetChanged();
						courseListView.loadMoreComplete();
					} else {
						courses = currentResponse.getData();
						// A new adapter wraps the replaced list and receives this fragment, so
						// clicks on row views reach onClick.
						adapter = new FavoriteCourseListAdapter(courses, getActivity(), CourseListFragment.this);
						courseListView.setAdapter(adapter);
						courseListView.refreshComplete(new Date());
					}
					// A has_more of 0 turns load-more off, and any other value turns it back on.
					if (currentResponse.getHas_more() == 0) {
						courseListView.setCanLoadMore(false);
					} else {
						courseListView.setCanLoadMore(true);
					}
				} else {
					courseListView.refreshComplete(null);
					courseListView.loadMoreComplete();
					if (currentResponse.getCode() > 1000) {
						CommonUtils.showResultString(
								currentResponse.getCode());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// The play button opens the video player for the course at the tag's index, whatever
			// the course's type.
			case R.id.play_imageview:
				int playPosition = (Integer) v.getTag();
				JingYan playCourse = courses.get(playPosition);
				Intent playIntent = new Intent(getActivity(),
						WatchVideoActivity.class);
				playIntent.putExtra("JingYan_video", playCourse);
				startActivity(playIntent);
				break;
			case R.id.course_video:
				// The tag is read as an Integer index into courses.
				int position = (Integer) v.getTag();
				JingYan currentCourse = courses.get(position);
				int type = currentCourse.getType();
				// 1: 视频课程, 2: 线下课程
				if (type == 1) {
					Intent videoIntent = new Intent(getActivity(),
							WatchVideoActivity.class);
					videoIntent.putExtra("JingYan_video", currentCourse);
					startActivity(videoIntent);
				} else if (type == 2) {
					Intent intent = new Intent(getActivity(),
							OfflineCourseActivity.class);
					intent.putExtra("offLineCourse", currentCourse);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	private void setOnItemClick() {
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one against courses, so position 1 reads
				// courses.get(0).
				JingYan currentCourse =courses.get(position - 1);
				int type = currentCourse.getType();
				// Routes the same way as the course_video case in onClick, so a course of any
				// other type opens nothing.
				if (type == 1) {
					Intent videoIntent = new Intent(getActivity(),
							WatchVideoActivity.class);
					videoIntent.putExtra("JingYan_video", currentCourse);
					startActivity(videoIntent);
				} else if (type == 2) {
					Intent intent = new Intent(getActivity(),
							OfflineCourseActivity.class);
					intent.putExtra("offLineCourse", currentCourse);
					startActivity(intent);
				}
			}
		});
	}
}
