/*
 * Shows a pull-to-refresh list of feast items fetched ten at a time from "/feast/list" for
 * App.cityCode, paging by the feast id of the last row received. lazyLoad, onRefresh and
 * connectNet request the first page with last_id 0, while onLoadMore requests the next one. The
 * isLoadMore flag is set before each request and tells the shared response handler whether to
 * replace the adapter or append to it. Tapping a row opens ReserveActivity with that item's
 * details and remembers its index, so a later "CHANGE_DATA_NUMBER" broadcast can add one to that
 * row's reserve count, while "CHANGE_DATA" reloads the list.
 */
package com.lanletec.cestlavie.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.model.WangLai;
import com.lanletec.cestlavie.response.WangLaiResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.OptionsGet;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.SimpleBaseAdapter;

public class WangLaiFragment extends OnClickFragment implements View.OnClickListener, PullToRefreshListView.PullToRefreshListener {

    private View rootView;
    private PullToRefreshListView myListView;
    private RelativeLayout emptyView;
    /**
     * Holds only the rows of the most recent response, not every row shown. The adapter keeps the
     * full list, and onLoadMore takes its cursor from the last element here.
     */
    private List<WangLai> wangLaiList;
    private WangLaiAdapter wangLaiAdapter;
    /**
     * Set by onRefresh, lazyLoad and onLoadMore before each request. The response handler reads it
     * to choose between replacing the adapter and appending, and to decide whether a failure hides
     * the list.
     */
    private boolean isLoadMore;
    private View mFootView;
    /**
     * Index of the row last tapped. It starts at 0, so a reserve-count broadcast before any tap
     * changes the first row.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, container, false);
        initView();
        isPrepared = true;
        // The receiver registered here is unregistered in onDestroyView, so every register must
        // be matched by that unregister.
        registerBoradcastReceiver();
        return rootView;
    }

    private void initView() {
        myListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.hint_view);
        myListView.setPullToRefreshListener(this);
        myListView.setCanRefresh(true);

        // The footer is added once here and starts invisible; it is made visible when the server
        // reports no more pages.
        mFootView = getLayoutInflater(null).inflate(R.layout.foot_view_layout, null);
        mFootView.setVisibility(View.INVISIBLE);
        myListView.addFooterView(mFootView);

    }

    /**
     * Posts one page request with ten rows per page. A lastId of 0 asks for the first page;
     * otherwise the feast id of the last row already received is sent as the cursor.
     */
    private void loadData(long lastId) {
        RequestParams params = new RequestParams();
        params.put("page_size", 10);
        params.put("last_id", lastId);
        params.put("city_code", App.cityCode);
        HttpClient.post("/feast/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Any failure ends a refresh or load-more in progress. A failed first page swaps
                // the list for the empty view; a failed next page keeps the rows shown.
                hiddenLoadingView();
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
                WangLaiResponse response = JSONParser.fromJson(s, WangLaiResponse.class);
                if (response.isSuccess()) {
                    wangLaiList = response.getData();
                    // A successful response with no rows is shown the same way as a failure: the
                    // empty view replaces the list, or an empty next page ends paging.
                    if (wangLaiList == null || wangLaiList.size() == 0) {
                        if (!isLoadMore) {
                            myListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        myListView.refreshComplete(new Date());
                        myListView.loadMoreComplete();
                        myListView.setCanLoadMore(false);
                    } else {
                        if (wangLaiList.size() <= 1 && wangLaiAdapter == null) {
                            myListView.removeFooterView(mFootView);
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        mFootView.setVisibility(View.INVISIBLE);
                        myListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        if (isLoadMore) {
                            // Appends to the adapter's own list, so earlier pages stay on screen
                            // even though wangLaiList now holds only this page.
                            wangLaiAdapter.addAll(response.getData());
                            wangLaiAdapter.notifyDataSetChanged();
                            myListView.loadMoreComplete();
                            setLoadMoreLogoMargin();
                        } else {
                            wangLaiList = response.getData();
                            // A first page, from a refresh or lazy load, builds a new adapter,
                            // which drops every row of earlier pages.
                            wangLaiAdapter = new WangLaiAdapter(context, wangLaiList);
                            myListView.setAdapter(wangLaiAdapter);
                            mHasLoadedOnce = true;
                            myListView.refreshComplete(new Date());
                        }
                        // A has_more of 0 stops further load-more calls and leaves the footer
                        // visible as the end marker; any other value lets paging continue.
                        if (response.getHas_more() == 0) {
                            myListView.setCanLoadMore(false);
                            mFootView.setVisibility(View.VISIBLE);
                        } else {
                            myListView.setCanLoadMore(true);
                        }
                    }

                } else {
                    // A response that is not a success is handled as a failure, and shows the
                    // message for its result code.
                    myListView.refreshComplete(new Date());
                    myListView.loadMoreComplete();
                    if (!isLoadMore) {
                        myListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showResultString(response.getCode());
                }
            }
        });
    }

    /**
     * Sets the footer logo's top margin to zero dp after each appended page.
     */
    private void setLoadMoreLogoMargin() {
        ImageView footLoadMoreLogo = (ImageView) mFootView.findViewById(R.id.foot_load_logo);
        LinearLayout.LayoutParams loadMoreLogoParams = (LinearLayout.LayoutParams) footLoadMoreLogo.getLayoutParams();
        loadMoreLogoParams.setMargins(0, CommonUtils.dp2px(context, 0), 0, 0);
        footLoadMoreLogo.setLayoutParams(loadMoreLogoParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_layout:

                Intent intent = new Intent(getActivity(), ReserveActivity.class);
                // The tag is the row index stored by reuseItemView, so it matches the adapter
                // position. It is also kept in position for the reserve-count broadcast.
                WangLai item = wangLaiAdapter.getItem((Integer) v.getTag());
                position = (Integer) v.getTag();
                intent.putExtra("type", item.getType());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("speciality", item.getSpeciality());
                intent.putExtra("object_id", item.getFeast_id());
                intent.putExtra("detail_url", item.getDetail_url());
                intent.putExtra("imgUrl", item.getImage());
                intent.putExtra("price", item.getPrice());
                intent.putExtra("share_url", item.getShare_url());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        isLoadMore = false;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Uses the last row of the latest page as the cursor. For example, if that page ended with
        // feast id 57, the next request sends last_id 57.
        long id = wangLaiList.get(wangLaiList.size() - 1).getFeast_id();
        loadData(id);
    }

    /**
     * Binds each WangLai row to fragment_wang_lai_item with a full-width image, a title and a
     * reserve count. Each item is made clickable through the fragment's onClick.
     */
    class WangLaiAdapter extends SimpleBaseAdapter<WangLai> {
        public WangLaiAdapter(Context context, List<WangLai> data) {
            super(context, data, R.layout.fragment_wang_lai_item);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {
            FrameLayout itemLayout = (FrameLayout) holder.getView(R.id.item_layout);
            ImageView wangLaiImageview = (ImageView) holder.getView(R.id.wang_lai_imageview);
            TextView wangLaiReserveCountTextView = (TextView) holder.getView(R.id.wang_lai_reserve_count_textview);
            TextView wangLaiTitle = (TextView) holder.getView(R.id.wang_lai_title);
            setLayoutParams(wangLaiImageview);
            wangLaiTitle.setText(data.get(position).getTitle());
            imageLoader.displayImage(data.get(position).getImage(), wangLaiImageview, new OptionsGet().getOps());
            // Counts above 9999 are capped for display: 12000 shows as "9999+", while 9999 shows
            // as "9999".
            String count = (data.get(position).getReserve_count() > 9999) ? "9999+" : data.get(position).getReserve_count() + "";
            wangLaiReserveCountTextView.setText(count + getResources().getString(R.string.wang_lai_number_people));
            // The tag carries the row index that onClick reads back. It is set again on every bind
            // because convert views are reused for other rows.
            itemLayout.setTag(position);
            itemLayout.setOnClickListener(WangLaiFragment.this);
        }
    }


    @Override
    public void lazyLoad() {
        // Loads the first page; once it succeeds, the response handler sets mHasLoadedOnce.
        isLoadMore = false;
        loadData(0);

    }

    // Full screen width, height kept at a 632:444 ratio
    private void setLayoutParams(ImageView wangLaiImageview) {
        int width = CommonUtils.getScreentWidth(context);
        ViewGroup.LayoutParams layoutParams = wangLaiImageview.getLayoutParams();
        layoutParams.width = width;
        // Uses integer division: on a 1080-pixel-wide screen the height is 1080 * 444 / 632 = 758
        // pixels.
        layoutParams.height = width * 444 / 632;
        wangLaiImageview.setLayoutParams(layoutParams);
    }

    @Override
    public void disconnectNet() {
        // Reloads the first page here as well. If that request fails, the response handler shows
        // the empty view.
        onRefresh();
    }

    @Override
    public void connectNet() {
        // Shows the list again before reloading, undoing the empty view that a failed request may
        // have left.
        emptyView.setVisibility(View.GONE);
        myListView.setVisibility(View.VISIBLE);
        onRefresh();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CHANGE_DATA");
        myIntentFilter.addAction("CHANGE_DATA_NUMBER");
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two actions are checked separately, and each broadcast runs only the branch for
            // its own action.
            if (action.equals("CHANGE_DATA")) {
                // Shows a loading indicator, which the response handler hides with
                // hiddenLoadingView on success or failure.
                showLoading(getString(R.string.main_loading));
                onRefresh();
            }
            if (action.equals("CHANGE_DATA_NUMBER")) {
                if (wangLaiList != null && wangLaiList.size() != 0) {
                    // Adds one to the reserve count of the row last tapped and redraws, so the new
                    // count appears. Nothing changes if the latest page was empty.
                    wangLaiAdapter.getItem(position).setReserve_count(wangLaiAdapter.getItem(position).getReserve_count() + 1);
                    wangLaiAdapter.notifyDataSetChanged();
                }
            }

        }
    };


}
