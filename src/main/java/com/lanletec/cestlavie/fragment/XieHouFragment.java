/*
 * Shows a paged list of chefs for the current city, lets the user like a chef and opens a
 * reservation screen for a tapped row. The first page comes from lazyLoad or onRefresh, which call
 * loadData with 0. onLoadMore passes the last chef id as a cursor. The shared isLoadMore flag
 * tells the response handler whether to append rows or build a new adapter. The inner adapter
 * binds each row and routes image and detail taps back to onClick, then intoReserve. Like taps
 * start a heart animation through mhandler and may call addLike. Two broadcasts, registered while
 * the view exists, either reload the list or mark the last opened row as liked.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.model.XieHou;
import com.lanletec.cestlavie.response.AddLikeResponse;
import com.lanletec.cestlavie.response.XieHouResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.OptionsGet;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightRelativeLayout;
import totem.widget.SimpleBaseAdapter;
import totem.widget.TextShadowButton;

public class XieHouFragment extends OnClickFragment implements View.OnClickListener, PullToRefreshListView.PullToRefreshListener {

    private PullToRefreshListView myListView;
    private XieHouAdapter xieHouAdapter;
    private List<XieHou> xieHouList;
    /**
     * Set before each loadData call and read later by its asynchronous callbacks. A second request
     * started before the first answers changes how the first answer is handled.
     */
    private boolean isLoadMore;
    private View mFootView;
    private RelativeLayout emptyView;
    private User user;
    /**
     * Sent as the "type" parameter of /like/add, while TYPE_CHEF is the "type" extra passed to
     * ReserveActivity.
     */
    private int LIKE_CHEF = 20;
    private int TYPE_CHEF = 10;
    /**
     * Used as the Message.what for the delayed heart selection; it equals the case 1 handled in
     * mhandler.
     */
    private int change_color = 1;
    /**
     * Adapter index of the row last opened through intoReserve, which the CHANGE_DATA_ONE
     * broadcast updates.
     */
    private int openedPosition;
    private String language;
    private View rootView;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CHANGE_DATA_ONE")) {
                if (xieHouAdapter != null) {
                    // openedPosition is the item last opened through intoReserve, so this broadcast
                    // marks that row as liked. like_count is a numeric string, so "12" becomes
                    // "13".
                    xieHouAdapter.getItem(openedPosition).setLike(1);
                    int count = Integer.parseInt(xieHouAdapter.getItem(openedPosition).getLike_count());
                    xieHouAdapter.getItem(openedPosition).setLike_count((count + 1) + "");
                    xieHouAdapter.notifyDataSetChanged();
                }
            }
            if (action.equals("CHANGE_DATA")) {
                // A full reload. It restarts paging from the first page, and shows the loading view
                // until that page answers (onRefresh hides any shown before).
                onRefresh();
                showLoading(getString(R.string.main_loading));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, container, false);
        // Defaults to "zh_cn"; the adapter checks it to pick the English or the default "already
        // liked" image.
        language = Preferences.getPreferences(getActivity()).getString("language", "zh_cn");
        initView();
        // Registered on the activity each time the view is created. The matching unregister is in
        // onDestroyView.
        registerBoradcastReceiver();
        isPrepared = true;
        return rootView;
    }

    private void initView() {
        initPullToRefreshListView();
        xieHouList = new ArrayList<>();
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions run one above adapter indexes, so list position 1 opens adapter
                // item 0; a click at position count + 2 is ignored.
                if (xieHouAdapter.getCount() + 2 != position) {
                    intoReserve(position - 1);
                }
            }
        });

    }

    private void initPullToRefreshListView() {
        myListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        myListView.setPullToRefreshListener(this);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.hint_view);
        myListView.setCanRefresh(true);
        // The footer starts invisible; loadData shows it once the server reports no more pages.
        mFootView = getLayoutInflater(null).inflate(
                R.layout.foot_view_layout, null);
        mFootView.setVisibility(View.INVISIBLE);
        myListView.addFooterView(mFootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_textview:
                // The tag is the adapter position stored by reuseItemView, so the image and the
                // detail button both open the same row.
                intoReserve((Integer) v.getTag());
                break;
            case R.id.xiehou_image:
                intoReserve((Integer) v.getTag());
                break;
        }
    }

    private void intoReserve(int position) {
        // Stored before the activity starts so a later CHANGE_DATA_ONE broadcast knows which row
        // to update.
        openedPosition = position;
        Intent intent = new Intent(getActivity(), ReserveActivity.class);
        intent.putExtra("type", TYPE_CHEF);
        intent.putExtra("object_id", xieHouAdapter.getItem(position).getChef_id());
        intent.putExtra("imgUrl", xieHouAdapter.getItem(position).getImage());
        intent.putExtra("detail_url", xieHouAdapter.getItem(position).getDetail_url());
        intent.putExtra("price", xieHouAdapter.getItem(position).getPrice());
        intent.putExtra("title", xieHouAdapter.getItem(position).getTitle());
        intent.putExtra("speciality", xieHouAdapter.getItem(position).getSpeciality());
        intent.putExtra("share_url", xieHouAdapter.getItem(position).getShare_url());
        startActivity(intent);
    }

    /**
     * lastId 0 asks for the first page; any other value is the chef id of the last row already
     * shown, and the server returns rows after it.
     */
    private void loadData(long lastId) {
        RequestParams params = new RequestParams();
        params.put("last_id", lastId);
        params.put("city_code", App.cityCode);
        HttpClient.post("/chef/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hiddenLoadingView();
                showToast(context.getString(R.string.network_or_server_error));
                myListView.refreshComplete(new Date());
                myListView.loadMoreComplete();
                // A failed next page keeps the rows shown.
                if (!isLoadMore) {
                    myListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hiddenLoadingView();
                XieHouResponse response = JSONParser.fromJson(responseString, XieHouResponse.class);
                if (response.isSuccess()) {
                    // The field is replaced by each page, so after a load-more it holds only the
                    // newest page. Its last item is still the last row on screen, which is what
                    // onLoadMore needs.
                    xieHouList = response.getData();
                    if (xieHouList == null || xieHouList.size() == 0) {
                        // An empty next page ends paging and keeps the rows shown.
                        if (!isLoadMore) {
                            myListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        myListView.refreshComplete(new Date());
                        myListView.loadMoreComplete();
                        myListView.setCanLoadMore(false);
                    } else {
                        if (xieHouList.size() <= 1 && xieHouAdapter == null) {
                            myListView.removeFooterView(mFootView);
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        mFootView.setVisibility(View.INVISIBLE);
                        myListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // A next page is appended to the existing adapter. A first page replaces
                        // the whole list with a new adapter, which drops any rows shown before.
                        if (isLoadMore) {
                            xieHouAdapter.addAll(response.getData());
                            xieHouAdapter.notifyDataSetChanged();
                            myListView.loadMoreComplete();
                        } else {
                            xieHouList = response.getData();
                            xieHouAdapter = new XieHouAdapter(context, xieHouList);
                            myListView.setAdapter(xieHouAdapter);
                            myListView.refreshComplete(new Date());
                        }
                        // has_more of 0 turns paging off and shows the footer; any other value
                        // keeps paging on.
                        if (response.getHas_more() == 0) {
                            myListView.setCanLoadMore(false);
                            mFootView.setVisibility(View.VISIBLE);
                        } else {
                            myListView.setCanLoadMore(true);
                        }
                    }
                } else {
                    // A non-success answer shows the message for its code. A failed first page
                    // swaps the list for the empty view, like a network failure does.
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

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the fragment.
     * It selects the heart 600 ms after a like tap, once the floating toast has played.
     */
    protected Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ((ImageView) msg.obj).setSelected(true);
                    xieHouAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a like for the chef at the given adapter index. On success the row takes the server's
     * like count rather than a local +1, e.g. a reply count of 57 shows "57".
     */
    private void addLike(int likePosition) {
        RequestParams params = new RequestParams();
        params.put("type", LIKE_CHEF);
        params.put("object_id", xieHouAdapter.getItem(likePosition).getChef_id());
        showLoading(getString(R.string.main_loading));
        HttpClient.post("/like/add", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hiddenLoadingView();
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hiddenLoadingView();
                AddLikeResponse response = JSONParser.fromJson(responseString, AddLikeResponse.class);
                if (response.isSuccess()) {
                    xieHouAdapter.getItem(likePosition).setLike(1);
                    xieHouAdapter.getItem(likePosition).setLike_count(response.getData().getLike_count() + "");
                    xieHouAdapter.notifyDataSetChanged();
                } else {
                    // Codes of 1000 or less show nothing, so the heart selected by the tap stays
                    // selected.
                    if (response.getCode() > 1000) {
                        CommonUtils.showResultString(response.getCode());
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a login made in another screen counts for the next like
        // tap.
        user = App.getInstance().getUser(User.class);
    }


    @Override
    public void onRefresh() {
        isLoadMore = false;
        loadData(0);
        hiddenLoadingView();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Uses the last chef id as the cursor: if the last shown chef has id 345, the request
        // sends last_id 345.
        long id = xieHouList.get(xieHouList.size() - 1).getChef_id();
        loadData(id);
    }

    @Override
    public void lazyLoad() {
        // Unlike onRefresh, this does not hide the loading view, so one shown by the caller stays
        // until the answer arrives.
        isLoadMore = false;
        loadData(0);
    }

    @Override
    public void disconnectNet() {
        // Losing the network still reloads. The request then fails, and the failure branch swaps
        // the list for the empty view.
        onRefresh();
    }

    @Override
    public void connectNet() {
        // Restores the list before reloading so rows become visible again once the first page
        // arrives.
        emptyView.setVisibility(View.GONE);
        myListView.setVisibility(View.VISIBLE);
        onRefresh();

    }

    class XieHouAdapter extends SimpleBaseAdapter<XieHou> {

        public XieHouAdapter(Context context, List<XieHou> data) {
            super(context, data, R.layout.fragment_xie_hou_item);
        }

        @Override
        public void reuseItemView(final int position, View convertView, ViewHolder holder) {
            // data is the list handed to the constructor. After a load-more it also holds appended
            // pages, so position indexes all loaded rows.
            final XieHou dataItem = data.get(position);
            ImageView xieHouImageView = holder.getView(R.id.xiehou_image);
            final ImageView likeImageView = holder.getView(R.id.like_imageview);
            HighlightRelativeLayout likeAllOverView = holder.getView(R.id.like_image_overall_view);
            final ImageView haveLikeImageView = holder.getView(R.id.you_have_like_it);
            if(language.equalsIgnoreCase("en_us")){
                haveLikeImageView.setImageResource(R.drawable.you_haved_like_it_en);
            }else {
                haveLikeImageView.setImageResource(R.drawable.you_haved_like_it);
            }
            TextView chefNameTextView = holder.getView(R.id.chef_name_textview);
            TextView likeCountTextview = holder.getView(R.id.like_count_textview);
            TextView locationTextView = holder.getView(R.id.location_textview);
            TextShadowButton detailTextView = holder.getView(R.id.detail_textview);
            setLayoutParams(xieHouImageView);

            // A row counts as liked if the server says so or the user tapped it in this session,
            // so the heart stays selected after rebinding.
            if (dataItem.getLike() == 1 || dataItem.getTourist_click() == 1) {
                likeImageView.setSelected(true);
            } else {
                likeImageView.setSelected(false);
            }
            likeAllOverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // tourist_click is set at tap time, before the server answers, so a second tap
                    // on the same row only shows the "already liked" image.
                    if (dataItem.getLike() == 1 || dataItem.getTourist_click() == 1) {
                        //提示，你已经喜欢过了
                        ImageToast.showImageVisible(haveLikeImageView, 1.0f, 1.0f);
                    } else {
                        if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
                            if (user != null && user.isLogin()) {
                                dataItem.setTourist_click(1);
                                int[] location = new int[2];
                                int heart_height = likeImageView.getHeight();
                                int heart_width = ImageToast.getWidth(likeImageView);
                                likeImageView.getLocationInWindow(location);
                                // Places the floating toast up and to the left of the heart. For a
                                // heart at (200, 800) that is 40 wide and 30 high, it appears at
                                // (165, 700).
                                ImageToast.showToast(context, location[0] - heart_width + 5, location[1] - heart_height * 3 - 10);
                                Message message = new Message();
                                message.what = change_color;
                                message.obj = likeImageView;
                                mhandler.sendMessageDelayed(message, 600);
                                addLike(position);
                            } else {
                                Intent loginIntent = new Intent(context, LoginActivity.class);
                                startActivity(loginIntent);
                            }
                        } else {
                            // The animation and the local tourist flag apply to anyone. The server
                            // request in addLike is sent only for a logged-in user.
                            dataItem.setTourist_click(1);
                            int[] location = new int[2];
                            int heart_height = likeImageView.getHeight();
                            int heart_width = ImageToast.getWidth(likeImageView);
                            likeImageView.getLocationInWindow(location);
                            ImageToast.showToast(context, location[0] - heart_width + 5, location[1] - heart_height * 3 - 10);
                            Message message = new Message();
                            message.what = change_color;
                            message.obj = likeImageView;
                            mhandler.sendMessageDelayed(message, 600);
                            if (user != null && user.isLogin()) {
                                addLike(position);
                            }
                        }
                    }
                }
            });
            if (dataItem.getLocation() == null) {
                // Written into the item itself, so later binds and other readers of this item see
                // the placeholder instead of null.
                dataItem.setLocation("坐标为空");
            }
            locationTextView.setText(dataItem.getLocation());
            chefNameTextView.setText(dataItem.getReal_name());

            // like_count must be a numeric string. 10000 shows as "9999+", while 9999 shows as is.
            if (Integer.parseInt(dataItem.getLike_count()) > 9999) {
                likeCountTextview.setText("9999+");
            } else {
                likeCountTextview.setText(dataItem.getLike_count());
            }
            imageLoader.displayImage(dataItem.getImage(), xieHouImageView, new OptionsGet().getOps());
            // The position tag is read back in the fragment's onClick, which the image and the
            // detail button share.
            xieHouImageView.setTag(position);
            xieHouImageView.setOnClickListener(XieHouFragment.this);
            detailTextView.setTag(position);
            detailTextView.setOnClickListener(XieHouFragment.this);
        }
    }

    /**
     * Sizes the image to the screen width less 10 dp, with a 632:444 width-to-height ratio. On a
     * 1080 px screen at density 3 the width is 1050 and the height is 1050 * 444 / 632 = 737.
     * Integer division truncates, and multiplying first keeps the precision.
     */
    private void setLayoutParams(ImageView imageView) {
        int width = CommonUtils.getScreentWidth(context);
        width = width - CommonUtils.dp2px(context, 10);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 444 / 632;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Listens for both actions on the hosting activity; onReceive tells them apart by action
     * string.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CHANGE_DATA");
        myIntentFilter.addAction("CHANGE_DATA_ONE");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each recreated view registers the
        // receiver once.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
}
