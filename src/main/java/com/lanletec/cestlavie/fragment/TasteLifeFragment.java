/*
 * Shows a pull-to-refresh list of articles and lets the user like an article or open it in a
 * reader screen. loadData is the one path for the first load, refresh and load more: isLoadMore
 * decides whether a reply replaces the adapter or is appended to it, and the last id in
 * articleList is the paging cursor. Tapping a row records openedPosition before the reader opens,
 * so a later "CHANGE_DATA_TWO" broadcast can mark that row liked, while "CHANGE_DATA" reloads
 * everything. A like marks the row at once, flies a heart, selects the heart icon through mhandler
 * and posts "/like/add" for a logged-in user.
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
import android.util.Log;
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
import com.lanletec.cestlavie.activity.ReadAllActivity;
import com.lanletec.cestlavie.activity.ReadOfLifeFlavour;
import com.lanletec.cestlavie.model.Article;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.AddLikeResponse;
import com.lanletec.cestlavie.response.ArticleResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.OptionsGet;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightRelativeLayout;
import totem.widget.SimpleBaseAdapter;
import totem.widget.TextShadowButton;

public class TasteLifeFragment extends OnClickFragment implements View.OnClickListener, PullToRefreshListView.PullToRefreshListener {
    private View rootView;
    private PullToRefreshListView myListView;
    private List<Article> articleList;
    private View mFootView;
    private RelativeLayout emptyView;
    private ArticleAdapter adapter;
    /**
     * True while a load-more request is in flight and false for a first load or refresh; the
     * onSuccess and onFailure handlers of loadData read it to choose between appending rows and
     * replacing the adapter.
     */
    private boolean isLoadMore;
    private int isTouristClick;
    /**
     * Sent as the "category" request parameter and compared with 10 in intoReadAll; 20 makes
     * intoReadAll open ReadOfLifeFlavour.
     */
    private int category = 20;
    private User user;
    private String language;
    /**
     * Sent as the "type" parameter of "/like/add".
     */
    private int LIKE_ARTICLE = 10;
    /**
     * Adapter index of the article last opened; the receiver uses it to update that row when the
     * reader reports a like.
     */
    private int openedPosition;
    /**
     * The message code shared by showAddLikeImage, which sends it, and addLike's failure path,
     * which removes it; its value 1 matches the case in mhandler.
     */
    private int change_color = 1;
    /**
     * Selects the heart ImageView carried in msg.obj. The message is posted 600 ms after the
     * flying heart starts, so the icon changes when the animation ends.
     */
    protected Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ((ImageView) msg.obj).setSelected(true);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, null);
        // Defaults to "zh_cn"; the adapter only checks for "en_us" to choose the English "you have
        // liked it" image.
        language = Preferences.getPreferences(getActivity()).getString("language", "zh_cn");
        initView();
        registerBoradcastReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a login finished in LoginActivity takes effect when the user
        // comes back to this list.
        user = App.getInstance().getUser(User.class);
    }

    private void initView() {
        myListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.hint_view);
        myListView.setCanRefresh(true);
        myListView.setCanLoadMore(true);
        myListView.setPullToRefreshListener(this);
        getArguments();
        // The loading view stays up until a loadData callback hides it.
        showLoading(getString(R.string.main_loading));
        isPrepared = true;
        // The footer is added once, here, and stays hidden until a reply reports no more pages.
        mFootView = getLayoutInflater(null).inflate(R.layout.foot_view_layout, null);
        mFootView.setVisibility(View.INVISIBLE);
        myListView.addFooterView(mFootView);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from adapter indexes, so tapping list position
                // 1 opens adapter item 0.
                if (position != adapter.getCount() + 2) {
                    intoReadAll(position - 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // The tag is the adapter index set in reuseItemView, so no offset is applied here.
                intoReadAll((Integer) v.getTag());
                break;
            case R.id.article_item:
                intoReadAll((Integer) v.getTag());
                break;

        }
    }

    /**
     * Stores the position first so the broadcast receiver can find the row later. Both targets
     * receive the category under HAVETOP and the adapter's Article under "article"; only category
     * 10 selects ReadAllActivity.
     */
    private void intoReadAll(int position) {
        openedPosition = position;
        int showTips = category;
        if (showTips == 10) {
            Intent intent = new Intent(getActivity(), ReadAllActivity.class);
            intent.putExtra(ReadAllActivity.HAVETOP, showTips);
            intent.putExtra("article", adapter.getItem(position));
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getActivity(), ReadOfLifeFlavour.class);
            intent.putExtra(ReadAllActivity.HAVETOP, showTips);
            intent.putExtra("article", adapter.getItem(position));
            startActivity(intent);
        }
    }

    /**
     * 点赞。
     *
     * @param likePosition 哪条数据被点赞了。
     */
    private void addLike(final int likePosition) {
        RequestParams params = new RequestParams();
        params.put("type", LIKE_ARTICLE);
        // The article id comes from the adapter, so likePosition must be a current adapter index.
        params.put("object_id", adapter.getItem(likePosition).getArticle_id());
        showLoading(getString(R.string.main_loading));
        HttpClient.post("/like/add", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                // The like was not stored: the row's mark and its pending heart are undone.
                adapter.getItem(likePosition).setTourist_click(0);
                mhandler.removeMessages(change_color);
                adapter.notifyDataSetChanged();
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                AddLikeResponse response = JSONParser.fromJson(s, AddLikeResponse.class);
                // On success, the server's like count replaces the local one and the row is marked
                // liked. On an error reply, only codes above 1000 show a message, and the row's
                // tourist mark is left as it is.
                if (response.isSuccess()) {
                    adapter.getItem(likePosition).setLike(1);
                    adapter.getItem(likePosition).setLike_count(response.getData().getLike_count());
                    adapter.notifyDataSetChanged();
                } else {
                    if (response.getCode() > 1000) {
                        CommonUtils.showResultString(response.getCode());
                    }
                }
            }
        });
    }

    /**
     * lastId 0 asks for the first page; any other value asks for the page after that article id,
     * ten at a time, filtered by App.cityCode.
     */
    private void loadData(long lastId) {
        RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("page_size", 10);
        params.put("last_id", lastId);
        params.put("city_code", App.cityCode);
        HttpClient.post("/article/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                myListView.refreshComplete(new Date());
                myListView.loadMoreComplete();
                //网络错误
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                // Set on any reply that arrives, even one whose body reports failure.
                mHasLoadedOnce = true;
                ArticleResponse response = JSONParser.fromJson(s, ArticleResponse.class);
                if (response.isSuccess()) {
                    // A null or empty load-more page keeps the rows shown and articleList as it is.
                    if (isLoadMore && (response.getData() == null || response.getData().size() == 0)) {
                        myListView.loadMoreComplete();
                        return;
                    }
                    // The reply is assigned here and again below, so articleList is always the
                    // latest page alone (an empty load-more page leaves it); the accumulated rows
                    // live in the adapter.
                    articleList = response.getData();
                    // A null or empty page from a refresh hides the list and shows the hint view;
                    // connectNet shows the list again.
                    if (articleList == null || articleList.size() == 0) {
                        myListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        myListView.refreshComplete(new Date());
                    } else {
                        // On the very first page (adapter still null), one article or none removes
                        // the footer from the list entirely.
                        if (articleList.size() <= 1 && adapter == null) {
                            myListView.removeFooterView(mFootView);
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        mFootView.setVisibility(View.INVISIBLE);
                        myListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Load more appends to the adapter that already exists; a first load or
                        // refresh builds a new adapter, so earlier pages are dropped.
                        if (isLoadMore) {
                            adapter.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                            myListView.loadMoreComplete();
                        } else {
                            articleList = response.getData();
                            adapter = new ArticleAdapter(context, articleList);
                            myListView.setAdapter(adapter);
                            mHasLoadedOnce = true;
                            myListView.refreshComplete(new Date());
                        }
                        // has_more 0 turns off load more and shows the footer; any other value
                        // re-enables paging, for example after a refresh.
                        if (response.getHas_more() == 0) {
                            myListView.setCanLoadMore(false);
                            mFootView.setVisibility(View.VISIBLE);
                        } else {
                            myListView.setCanLoadMore(true);
                        }
                    }
                } else {
                    // A failed load-more keeps the rows shown.
                    if (!isLoadMore) {
                        myListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    myListView.refreshComplete(new Date());
                    myListView.loadMoreComplete();
                    // Both refresh and load-more indicators are completed here because the failure
                    // may come from either.
                    CommonUtils.showResultString(response.getCode());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the flag before the request makes onSuccess replace the adapter rather than
        // append to it.
        isLoadMore = false;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // articleList holds only the most recent page (it is replaced on every successful load but
        // an empty load-more), so the cursor is the id of the last article of that page, not of the
        // whole adapter.
        long id = articleList.get(articleList.size() - 1).getArticle_id();
        loadData(id);
        // Logs the load-more event under a fixed tag.
        Log.e("fjklsfjdsjfld", "loading_more");

    }

    @Override
    public void lazyLoad() {

        Log.e("fjklsfjdsjfld", "lazyload");
        isLoadMore = false;
        loadData(0);
    }

    @Override
    public void disconnectNet() {
        // Reloads the first page; if the network is down, the failure callback shows the network
        // error toast.
        onRefresh();
    }

    @Override
    public void connectNet() {
        // Undoes the hidden list left by an empty or failed refresh before reloading.
        emptyView.setVisibility(View.GONE);
        myListView.setVisibility(View.VISIBLE);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in registerBoradcastReceiver, so the receiver stops updating
        // a view that is gone.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Binds each Article to a fragment_ariticle_item row; data is the adapter's list, and the
     * fragment's addAll and getItem calls work on it.
     */
    class ArticleAdapter extends SimpleBaseAdapter<Article> {

        public ArticleAdapter(Context context, List<Article> data) {
            super(context, data, R.layout.fragment_ariticle_item);
        }

        @Override
        public void reuseItemView(final int position, View convertView, ViewHolder holder) {
            final Article dataItem = data.get(position);
            ImageView imageView = (ImageView) holder.getView(R.id.image);
            final ImageView likeImageView = (ImageView) holder.getView(R.id.like_imageview);
            final ImageView haveLikeImageView = (ImageView) holder.getView(R.id.you_have_like_it);
            if (language.equalsIgnoreCase("en_us")) {
                haveLikeImageView.setImageResource(R.drawable.you_haved_like_it_en);
            } else {
                haveLikeImageView.setImageResource(R.drawable.you_haved_like_it);
            }
            RelativeLayout articleItem = (RelativeLayout) holder.getView(R.id.article_item);
            HighlightRelativeLayout likeAlloverView = (HighlightRelativeLayout) holder.getView(R.id.like_allover_view);
            TextView titleTextView = (TextView) holder.getView(R.id.title_textview);
            titleTextView.getPaint().setFakeBoldText(true);
            TextView likeCountTextview = (TextView) holder.getView(R.id.like_count_textview);
            TextView summaryTextView = (TextView) holder.getView(R.id.summary_textview);
            TextShadowButton view = (TextShadowButton) holder.getView(R.id.detail_textview);
            setLayoutParams(imageView);
            // The heart shows as selected if the server reports a like or the user tapped it in
            // this session.
            if ((dataItem.getLike() == 1) || (dataItem.getTourist_click() == 1)) {
                likeImageView.setSelected(true);
            } else {
                likeImageView.setSelected(false);
            }

            likeAlloverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An article that is already liked only shows the "you have liked it" image,
                    // so a second tap never sends a second request.
                    if ((dataItem.getLike() == 1) || (dataItem.getTourist_click() == 1)) {
                        ImageToast.showImageVisible(haveLikeImageView, 1.0F, 1.0F);

                    } else {
                        if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {

                            if (user != null && user.isLogin()) {
                                dataItem.setTourist_click(1);
                                isTouristClick = dataItem.getTourist_click();
                                showAddLikeImage(likeImageView, position);
                            } else {
                                //请登录
                                startActivity(new Intent(context, LoginActivity.class));
                            }

                        } else {
                            // Marking tourist_click keeps the heart selected when the row is
                            // rebound, even if no request is sent.
                            dataItem.setTourist_click(1);
                            isTouristClick = dataItem.getTourist_click();
                            showAddLikeImage(likeImageView, position);
                        }
                    }
                }
            });


            titleTextView.setText(dataItem.getTitle());
            summaryTextView.setText(dataItem.getSummary());
            likeCountTextview.setText(dataItem.getLike_count() + "");
            // Counts are capped for display: 12000 is shown as "9999+", and 9999 is shown as is.
            if (dataItem.getLike_count() > 9999) {
                likeCountTextview.setText("9999+");
            } else {
                likeCountTextview.setText(dataItem.getLike_count() + "");
            }
            imageLoader.displayImage(dataItem.getImage(), imageView, new OptionsGet().getOps());
            // The same index is put on both clickable views, so the fragment's onClick opens the
            // right article.
            articleItem.setTag(position);
            articleItem.setOnClickListener(TasteLifeFragment.this);
            imageView.setTag(position);
            imageView.setOnClickListener(TasteLifeFragment.this);
        }

        /**
         * 点赞和显示点赞飞行图
         */
        private void showAddLikeImage(ImageView likeImageView, int position) {
            // The heart toast is placed above and to the left of the icon: for an icon 40 by 40 at
            // window position (300, 800), x = 300 - 40 + 5 = 265 and y = 800 - 120 - 10 = 670.
            int[] location = new int[2];
            int heart_height = likeImageView.getHeight();
            int heart_width = ImageToast.getWidth(likeImageView);
            likeImageView.getLocationInWindow(location);
            ImageToast.showToast(context, location[0] - heart_width + 5, location[1] - heart_height * 3 - 10);
            // The selection is posted through mhandler with a delay; addLike's failure path can
            // cancel it before it runs.
            Message message = new Message();
            message.what = change_color;
            message.obj = likeImageView;
            mhandler.sendMessageDelayed(message, 600L);
            // Without a logged-in user, the like stays local to tourist_click and nothing reaches
            // the server.
            if (user != null && user.isLogin()) {

                addLike(position);
            }
        }
    }

    // 图片宽度铺满屏幕,高度按 1012:712 的比例计算
    private void setLayoutParams(ImageView imageView) {
        // Worked example: a screen 1080 pixels wide gives a height of 1080 * 712 / 1012 = 759 in
        // integer division; the multiplication comes first so precision is not lost.
        int width = CommonUtils.getScreentWidth(context);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 712 / 1012;
        imageView.setLayoutParams(layoutParams);

    }

    //注册广播
    public void registerBoradcastReceiver() {
        //动作监听
        IntentFilter myIntentFilter = new IntentFilter();
        // "CHANGE_DATA" reloads the list and "CHANGE_DATA_TWO" reports a like made in the reader.
        myIntentFilter.addAction("CHANGE_DATA");
        myIntentFilter.addAction("CHANGE_DATA_TWO");
        // Registered once per onCreateView and unregistered in onDestroyView; both use the hosting
        // activity's context.
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //注册通知
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //点赞 like,like_count
            // Only the page shown, the one the article was opened from, takes the like.
            if (action.equals("CHANGE_DATA_TWO")) {
                if (adapter != null && isVisible) {
                    adapter.getItem(openedPosition).setLike(1);
                    // The count is raised by one locally instead of being fetched again, so it can
                    // differ from the server until the next refresh.
                    adapter.getItem(openedPosition).setLike_count(adapter.getItem(openedPosition).getLike_count() + 1);
                    adapter.notifyDataSetChanged();
                }
            }
            if (action.equals("CHANGE_DATA")) {
                //刷新列表
                showLoading(getString(R.string.main_loading));
                onRefresh();
            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
