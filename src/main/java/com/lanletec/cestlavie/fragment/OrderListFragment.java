/*
 * Shows one type of the user's orders in a pull-to-refresh list that pages by the id of the last
 * order. newInstance stores the type in the arguments, and onCreateView reads it back, shows a
 * loading view and fetches the first page with last_id 0. Pull-to-refresh repeats that request and
 * replaces the list and its adapter, while load-more sends the id of the last order held and
 * appends the reply. The isLoadMore flag, set before each request, tells the shared response
 * handler which of the two to do, and has_more decides whether more can be loaded. Tapping a row's
 * look-more views opens an order details screen chosen by type.
 */
package com.lanletec.cestlavie.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.OrderCommodityDetails;
import com.lanletec.cestlavie.activity.OrderServiceDetails;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.model.Item;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.response.OrderResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.SimpleBaseAdapter;
import totem.widget.TextShadowButton;

/**
 * 订单 Fragment
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView orderListView;
    private UserOrderListAdapter orderListAdapter;
    private Activity odlActivity;
    private int type;
    private int ORDERSTATUS_PAY = 20;
    private int ORDERSTATUS_NOPAY = 10;


    /**
     * type is also kept in the arguments bundle, so a fragment recreated by the system keeps it.
     */
    public static OrderListFragment newInstance(int type) {
        OrderListFragment fragment = new OrderListFragment();
        // onCreateView reloads type from the arguments, so the value from the bundle is the one
        // that counts.
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept before super runs so the adapter and the detail Intent have an
        // Activity context.
        odlActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        // getArguments is only non-null when the fragment was made through newInstance.
        type = getArguments().getInt("type");
        initViews(view);
        showLoading(getResources().getString(R.string.main_loading));
        // isLoadMore starts out false, so this first response takes the replace path that creates
        // the adapter.
        loadOrderListDatas(0);
        return view;
    }

    private boolean isLoadMore;
    private ArrayList<Order> orderList;
    private Order order;

    /**
     * Both parameters are sent as strings; last_id 0 asks for the first page, and any other value
     * is the order_id of the last order already loaded.
     */
    private void loadOrderListDatas(long last_id) {
        RequestParams params = new RequestParams();
        params.add("type", String.valueOf(type));
        params.add("last_id", String.valueOf(last_id));
        HttpClient.post("/order/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // On failure the loading view is hidden and a refresh or load-more in progress is
                // ended. The list stays as it was.
                hiddenLoadingView();
                showToast(context.getString(R.string.network_or_server_error));
                orderListView.refreshComplete(null);
                orderListView.loadMoreComplete();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                OrderResponse response = JSONParser.fromJson(s, OrderResponse.class);
                if (response.isSuccess()) {
                    // On load-more the new orders go into orderList, which onClick and onLoadMore
                    // read by position, and also into the adapter, which draws the rows.
                    if (isLoadMore) {
                        orderList.addAll(response.getData());
                        orderListAdapter.addAll(response.getData());
                        orderListAdapter.notifyDataSetChanged();
                        orderListView.loadMoreComplete();
                    } else {
                        // A refresh replaces orderList and builds a new adapter around it instead
                        // of updating the old one.
                        orderList = response.getData();
                        orderListAdapter = new UserOrderListAdapter(odlActivity, orderList);
                        orderListView.setAdapter(orderListAdapter);
                        orderListView.refreshComplete(new Date());
                    }
                    // A has_more of 0 turns load-more off, and any other value turns it back on.
                    if (response.getHas_more() == 0) {
                        orderListView.setCanLoadMore(false);
                    } else {
                        orderListView.setCanLoadMore(true);
                    }
                } else {
                    // A refused request ends any refresh or load-more that is running and leaves
                    // the list unchanged.
                    orderListView.refreshComplete(null);
                    orderListView.loadMoreComplete();
                    // Only codes above 1000 are turned into a message through CommonUtils; lower
                    // codes show nothing.
                    if(response.getCode()>1000){
                        CommonUtils.showResultString(response.getCode());
                    }
                }
            }
        });
    }

    private void initViews(View layout) {
        orderListView = (PullToRefreshListView) layout.findViewById(R.id.order_list_view);
        orderListView.setEmptyView(layout.findViewById(R.id.hint_view));
        orderListView.setCanRefresh(true);
        orderListView.setCanLoadMore(true);
        orderListView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                loadOrderListDatas(0);
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // The next page is keyed by the last entry's order_id; for example, if the list
                // ends with order 57, the request is sent with last_id 57.
                long id = orderList.get(orderList.size() - 1).getOrder_id();
                loadOrderListDatas(id);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_more_all:
            case R.id.look_more:
                // The view tag holds the row position set in reuseItemView and is used as the
                // index into orderList; type 50 opens OrderCommodityDetails and every other type
                // opens OrderServiceDetails, and both receive the order_id.
                if (type != 50) {
                    Intent intent = new Intent(context, OrderServiceDetails.class);
                    intent.putExtra("order_id", orderList.get((int) v.getTag()).getOrder_id());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(odlActivity, OrderCommodityDetails.class);
                    intent.putExtra("order_id", orderList.get((int) v.getTag()).getOrder_id());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Reads beginDate as epoch milliseconds in a string and formats it as a day in the device's
     * default time zone; null gives null, and a non-numeric string throws NumberFormatException.
     */
    private String getOrderDate(String beginDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sd = null;
        if (beginDate != null) {
            sd = sdf.format(new Date(Long.parseLong(beginDate)));
        }
        return sd;
    }

    class UserOrderListAdapter extends SimpleBaseAdapter<Order> {
        private Address delivery;
        private ArrayList<Item> items;

        public UserOrderListAdapter(Context context, List<Order> data) {
            super(context, data, R.layout.item_order_list);
        }

        @Override
        public void reuseItemView(int position, View convertView, ViewHolder holder) {
            // The first item of the order supplies the name and thumbnail shown for the whole row.
            Order orderItem = data.get(position);
            TextView itemName = (TextView) holder.getView(R.id.order_name);
            TextView kitchenerName = (TextView) holder.getView(R.id.order_kitchener_name);
            TextView totalPrice = (TextView) holder.getView(R.id.order_price);//total_price
            TextView orderTime = (TextView) holder.getView(R.id.order_date);//time
            ImageView itemThumb = (ImageView) holder.getView(R.id.order_iamge);
            RelativeLayout lookMore = (RelativeLayout) holder.getView(R.id.look_more_all);//查看更多
            TextShadowButton lookMoreText = (TextShadowButton) holder.getView(R.id.look_more);//查看更多
            items = orderItem.getItems();
            if (items != null && items.size() != 0) {
                kitchenerName.setText(items.get(0).getOrder_item_name());
                if (items.get(0).getThumb() != null) {
                    imageLoader.displayImage(items.get(0).getThumb(), itemThumb);
                }
            }
            // Orders of type ORDERSTATUS_NOPAY (10) or 50 hide the kitchener name line.
            if (orderItem.getType() == ORDERSTATUS_NOPAY || orderItem.getType() == 50) {
                kitchenerName.setVisibility(View.GONE);
            } else {
                kitchenerName.setVisibility(View.VISIBLE);
            }
            delivery = orderItem.getDelivery();
            if (delivery != null) {
                itemName.setText(delivery.getContact());
            }
            orderTime.setText(getOrderDate(orderItem.getCreate_time()));
            totalPrice.setText(orderItem.getTotal_price());
            // Both look-more views carry the row position and share the fragment's onClick, which
            // uses the position to find the order.
            lookMore.setTag(position);
            lookMore.setOnClickListener(OrderListFragment.this);
            lookMoreText.setTag(position);
            lookMoreText.setOnClickListener(OrderListFragment.this);
        }

    }

    /**
     * Width comes from a dimension resource and height keeps a 174:140 ratio; width 174 gives 140
     * and width 100 gives 14000 / 174 = 80 after truncation, because the multiplication runs
     * before the division.
     */
    public void setLayoutParams(View view) {
        int width = (int) context.getResources().getDimension(R.dimen.collect_article_img_width);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = 140 * width / 174;
        view.setLayoutParams(layoutParams);
    }
}
