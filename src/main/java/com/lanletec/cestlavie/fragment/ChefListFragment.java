/*
 * Shows the user's favorited chefs and feasts in a pull-to-refresh list and opens the booking
 * screen for a tapped entry. onCreateView inflates the layout and wires the refresh and load-more
 * listeners, and every onResume reloads from the start by calling loadChefListDatas with cursor 0.
 * isLoadMore, set by whichever trigger starts a request, tells the response handler whether to
 * replace chefs and rebuild the adapter or to append to the current list. The last item's favorite
 * id is the paging cursor, and the server's has_more flag decides whether load-more stays enabled.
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
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.adapter.FavoriteChefListAdapter;
import com.lanletec.cestlavie.model.Chef;
import com.lanletec.cestlavie.response.ChefResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class ChefListFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView chefListView;
	private FavoriteChefListAdapter adapter;
	private ArrayList<Chef> chefs;
	private boolean isLoadMore;
	/**
	 * Holds the type code of the last tapped entry, and each click overwrites it with the code
	 * sent to ReserveActivity.
	 */
	private int reserveType = 0;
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
		showLoading(getResources().getString(R.string.main_loading));
		// 从第一页重新加载，替换而不是追加
		isLoadMore = false;
		loadChefListDatas(0);
		// The item listener is set again on each resume, replacing the earlier one on the same
		// list view.
		setOnItemClick();
	}

	/**
	 * Requests up to 15 favorites after last_id, where 0 asks for the first page. On success the
	 * list is appended to or replaced, depending on the mode captured when the request was sent.
	 */
	private void loadChefListDatas(final long last_id) {
		// 网络请求Api
		RequestParams params = new RequestParams();
		params.put("page_size", 15);
		params.put("last_id", last_id);
		// Each request keeps the mode it was sent with, so an overlapping refresh cannot swap it.
		final boolean loadMore = isLoadMore;
		HttpClient.post("/favorite/chefAndFeastFavourite", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						hiddenLoadingView();
						showToast(context.getString(R.string.network_or_server_error));
						// Ends a refresh or load-more in progress, so the list can ask again.
						chefListView.refreshComplete(null);
						chefListView.loadMoreComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						hiddenLoadingView();
						ChefResponse currentResponse = JSONParser.fromJson(responseString,
								ChefResponse.class);
						// A response that parses but reports failure still ends both refresh
						// states, and a message is shown only for codes above 1000.
						if (currentResponse.isSuccess()) {
							if (loadMore) {
								/*
								 * 加载更多
								 */
								chefs.addAll(currentResponse.getData());
								adapter.notifyDataSetChanged();
								chefListView.loadMoreComplete();
							} else {
								/*
								 * 下拉刷新
								 */
								chefs = currentResponse.getData();
								// The adapter is rebuilt around the new list object and is given
								// this fragment, whose onClick handles taps on row views by id.
								adapter = new FavoriteChefListAdapter(getActivity(), chefs,
										ChefListFragment.this);
								chefListView.setAdapter(adapter);
								chefListView.refreshComplete(new Date());
							}
							// 每次请求数据都根据当前has_more的状态来判断是否支持加载更多
							if (currentResponse.getHas_more() == 0) {
								chefListView.setCanLoadMore(false);
							} else {
								chefListView.setCanLoadMore(true);
							}
						} else {
							chefListView.refreshComplete(null);
							chefListView.loadMoreComplete();
							if (currentResponse.getCode() > 1000) {
								CommonUtils.showResultString(currentResponse.getCode());
							}
						}
					}
				});
	}

	/**
	 * 实例化Views
	 */
	private void initViews(View view) {
		chefListView = (PullToRefreshListView) view.findViewById(R.id.collection_list);
		chefListView.setEmptyView(view.findViewById(R.id.hint_view));
		// 设置是否可以下拉刷新
		chefListView.setCanRefresh(true);
		// 设置是否可以上拉加载
		chefListView.setCanLoadMore(true);
		// 设置下拉刷新的监听
		chefListView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				isLoadMore = false;
				// 调用接口
				loadChefListDatas(0);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The next page starts after the favorite id of the last loaded entry, so it
				// continues after the final row shown.
				long last_id = chefs.get(chefs.size() - 1).getFavorite_id();
				// 调用接口
				loadChefListDatas(last_id);
			}
		});
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			/*
			 * 跳转到对应预定界面
			 */
			case R.id.go_chef_homepage:
				// The tapped view's tag is read as an Integer index into chefs.
				int chef_position = (Integer) v.getTag();
				Chef currentChef = chefs.get(chef_position);
				Intent chefIntent = new Intent(getActivity(), ReserveActivity.class);
				reserveType = currentChef.getType();
				// 根据返回的标识符确定类型
				if(reserveType==20){
					chefIntent.putExtra("object_id",currentChef.getChef_id());
					reserveType=10;
				}else if(reserveType==40){
					chefIntent.putExtra("object_id",currentChef.getFeast_id());
					reserveType=20;
				}
				chefIntent.putExtra("type",reserveType);
				chefIntent.putExtra("imgUrl", currentChef.getImage());
				chefIntent.putExtra("detail_url", currentChef.getDetail_url());
				chefIntent.putExtra("price", currentChef.getPrice());
				chefIntent.putExtra("title", currentChef.getTitle());
				chefIntent.putExtra("speciality", currentChef.getSpeciality());
				chefIntent.putExtra("status", currentChef.getStatus());
				chefIntent.putExtra("share_url", currentChef.getShare_url());
				startActivity(chefIntent);
				break;
			default:
				break;
		}
	}

	private void setOnItemClick() {
		chefListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of chefs, so position 1 reads chefs.get(0).
				Chef currentChef = chefs.get(position - 1);
				Intent chefIntent = new Intent(getActivity(), ReserveActivity.class);
				reserveType = currentChef.getType();
				// 根据返回的标识符确定类型
				if(reserveType==20){
					chefIntent.putExtra("object_id",currentChef.getChef_id());
					reserveType=10;
				}else if(reserveType==40){
					chefIntent.putExtra("object_id",currentChef.getFeast_id());
					reserveType=20;
				}
				// Uses the same type mapping as the go_chef_homepage case in onClick, so row taps
				// and button taps open the same booking screen.
				chefIntent.putExtra("type",reserveType);//10为chef
				chefIntent.putExtra("imgUrl", currentChef.getImage());
				chefIntent.putExtra("detail_url", currentChef.getDetail_url());
				chefIntent.putExtra("price", currentChef.getPrice());
				chefIntent.putExtra("title", currentChef.getTitle());
				chefIntent.putExtra("speciality", currentChef.getSpeciality());
				chefIntent.putExtra("status", currentChef.getStatus());
				chefIntent.putExtra("share_url", currentChef.getShare_url());
				startActivity(chefIntent);
			}
		});
	}
}
