/*
 * Shows one category of articles in a pull-to-refresh list. Articles are fetched ten at a time
 * from /article/list, keyed by the id of the last article already shown. lazyLoad starts the first
 * page once the view is prepared and visible, onRefresh reloads it, and onLoadMore pages onward.
 * The shared isLoadMore flag tells the single response handler in loadData whether to replace the
 * adapter or append to it. Each row's heart marks the article liked at once and, for a logged-in
 * user, posts /like/add through addLike. Tapping a row or its image opens the article through
 * intoReadAll, and a CHANGE_DATA broadcast forces a refresh.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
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

/**
 * 谢侯Fragment
 */
public class ArticleFragment extends OnClickFragment implements View.OnClickListener, PullToRefreshListView.PullToRefreshListener {

    private PullToRefreshListView myListView;
    private ArticleAdapter adapter;
    /**
     * Read from the "category" argument in initView; it filters the list request and picks the
     * reading activity in intoReadAll, so the fragment must be created with that argument.
     */
    private int category;
    private View rootView;
    /**
     * Read once when the view is created; when null, tapping a heart still marks it liked locally
     * but sends no like request.
     */
    private User user;
    private List<Article> articleList;
    private RelativeLayout emptyView;
    /**
     * Set by onRefresh and onLoadMore just before each request and read in loadData's callback, so
     * the response knows which gesture started it; overlapping requests share this one flag.
     */
    private boolean isLoadMore;
    private int isTouristClick;// 0 代表 未点击 1代表点击 并显示心

    /**
     * Sent as the "type" parameter of each like request.
     */
    private int LIKE_ARTICLE = 10;
    /**
     * Added once in initView; loadData removes it when a loaded page holds one article or none.
     */
    private View mFootView;
    /**
     * Read once per view from the "language" preference, defaulting to "zh_cn"; "en_us" in any
     * letter case switches the already-liked image to its English drawable.
     */
    private String language;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, null);
        language = Preferences.getPreferences(getActivity()).getString("language", "zh_cn");
        initView();
        user = App.getInstance().getUser(User.class);
        // This receiver is registered on every view creation and unregistered in onDestroyView.
        registerBoradcastReceiver();
        return rootView;
    }

    private void initView() {
        myListView = ((PullToRefreshListView) rootView.findViewById(R.id.listview));
        emptyView = ((RelativeLayout) rootView.findViewById(R.id.hint_view));
        myListView.setCanRefresh(true);
        myListView.setCanLoadMore(true);
        myListView.setPullToRefreshListener(this);
        category = getArguments().getInt("category");
        showLoading(getString(R.string.main_loading));
        // Marks the views ready so lazyLoad may start the first request; the loading indicator
        // shown just before stays until a response hides it.
        isPrepared = true;
        mFootView = getLayoutInflater(null).inflate(R.layout.foot_view_layout, null);
        myListView.addFooterView(mFootView);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so position 1 opens the first
                // article; the end footer at count + 2 opens nothing. The image and row click
                // handlers pass stored indices unchanged.
                if (position != adapter.getCount() + 2)
                    intoReadAll(position-1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                intoReadAll((Integer) v.getTag());
                break;
            case R.id.article_item:
                intoReadAll((Integer) v.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * position is an adapter index. Category 10 opens ReadAllActivity and any other value opens
     * ReadOfLifeFlavour; both branches pass category under HAVETOP and the Article itself.
     */
    private void intoReadAll(int position) {
        int showTips;
        showTips = category;

        if (showTips == 10) {
            // 谢侯
            Intent intent = new Intent(getActivity(), ReadAllActivity.class);
            intent.putExtra(ReadAllActivity.HAVETOP, showTips);
            intent.putExtra("article", adapter.getItem(position));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ReadOfLifeFlavour.class);
            intent.putExtra(ReadAllActivity.HAVETOP, showTips);
            intent.putExtra("article", adapter.getItem(position));
            startActivity(intent);
        }
    }

    /**
     * The heart is shown as liked before this request runs. A failed request clears the local
     * tourist mark again, so the row can be liked anew.
     */
    private void addLike(final int likePosition) {
        // 给文章点赞
        RequestParams params = new RequestParams();
        params.put("type", LIKE_ARTICLE);
        params.put("object_id", adapter.getItem(likePosition).getArticle_id());
        showLoading(getString(R.string.main_loading));
        HttpClient.post("/like/add", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                adapter.getItem(likePosition).setTourist_click(0);
                adapter.notifyDataSetChanged();
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                AddLikeResponse response = JSONParser.fromJson(s, AddLikeResponse.class);
                if (response.isSuccess()) {
                    // Updates the row locally instead of reloading, e.g. a count of 41 now
                    // displays 42 and the heart stays on through like rather than the tourist
                    // mark.
                    adapter.getItem(likePosition).setLike(1);
                    int like_count = adapter.getItem(likePosition).getLike_count() + 1;
                    adapter.getItem(likePosition).setLike_count(like_count);
                    adapter.notifyDataSetChanged();
                } else {
                    // A server-side rejection leaves tourist_click set, so the heart stays on
                    // although like is not set; only codes above 1000 produce a message.
                    if (response.getCode() > 1000)
                        CommonUtils.showResultString(response.getCode());
                }

            }
        });
    }

    /**
     * lastId 0 asks for the first page; any other value asks for the page that follows that
     * article id.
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
                // Both completion calls run regardless of isLoadMore, so whichever indicator is
                // pending stops either way.
                myListView.refreshComplete(new Date());
                myListView.loadMoreComplete();
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                // Set on any response that arrives, even a rejected one, so lazyLoad will not
                // fetch again; a network failure leaves it false and the next visible lazyLoad
                // retries.
                mHasLoadedOnce = true;
                ArticleResponse response = JSONParser.fromJson(s, ArticleResponse.class);
                if (response.isSuccess()) {
                    // An empty load-more page keeps the rows shown and articleList as it is.
                    if (isLoadMore && (response.getData() == null || response.getData().size() == 0)) {
                        myListView.loadMoreComplete();
                        return;
                    }
                    // Apart from an empty load-more page, articleList is replaced by each page,
                    // including load-more pages, so it always holds the most recent page.
                    articleList = response.getData();
                    if (articleList == null || articleList.size() == 0) {
                        // An empty first page hides the list and shows the hint view; connectNet
                        // is what makes the list visible again before it refreshes.
                        myListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        myListView.refreshComplete(new Date());
                    } else {
                        // A page of zero or one article, e.g. a one-item refresh, takes the footer
                        // off the list.
                        if (articleList.size() <= 1) {
                            myListView.removeFooterView(mFootView);
                        }
                        myListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        if (isLoadMore) {
                            // Appends to the adapter's own data while articleList keeps only this
                            // page, so the next load-more takes its last_id from this page.
                            adapter.addAll(response.getData());
                            myListView.loadMoreComplete();
                        } else {
                            articleList = response.getData();
                            // Each refresh builds a new adapter, dropping earlier pages and any
                            // local tourist marks on them.
                            adapter = new ArticleAdapter(context, articleList);
                            myListView.setAdapter(adapter);
                            myListView.refreshComplete(new Date());
                        }
                        // has_more of 0 turns load-more off; any other value turns it back on, so
                        // a later refresh re-enables paging.
                        if (response.getHas_more() == 0) {
                            myListView.setCanLoadMore(false);
                        } else {
                            myListView.setCanLoadMore(true);
                        }
                    }
                } else {
                    // Both indicators are completed because either a refresh or a load-more may
                    // have led here.
                    if (response.getCode() > 1000)
                        CommonUtils.showResultString(response.getCode());
                    myListView.refreshComplete(new Date());
                    myListView.loadMoreComplete();

                }

            }
        });
    }

    /**
     * Binds an Article to each fragment_ariticle_item row and routes the row, its image and its
     * heart back to this fragment.
     */
    class ArticleAdapter extends SimpleBaseAdapter<Article> {

        public ArticleAdapter(Context context, List<Article> data) {
            super(context, data, R.layout.fragment_ariticle_item);
        }

        @Override
        public void reuseItemView(int position, View convertView, SimpleBaseAdapter<Article>.ViewHolder holder) {
            // Copied into a final so the heart listener and the view tags keep this row's index;
            // the tags are what onClick passes to intoReadAll.
            final int mPosition = position;
            final Article dataItem = data.get(mPosition);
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
            titleTextView.getPaint().setFakeBoldText(true); // 加粗
            final TextView likeCountTextview = (TextView) holder.getView(R.id.like_count_textview);
            TextView summaryTextView = (TextView) holder.getView(R.id.summary_textview);
            TextShadowButton view = (TextShadowButton) holder.getView(R.id.detail_textview);
            setLayoutParams(imageView);
            // 判断是否点过赞
            if (dataItem.getLike() == 1 || dataItem.getTourist_click() == 1) {
                likeImageView.setSelected(true);
            } else {
                likeImageView.setSelected(false);
            }

            likeAlloverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断是否点过赞
                    if (dataItem.getLike() == 1 || dataItem.getTourist_click() == 1) {
                        // An already-liked heart only flashes the already-liked image and sends
                        // nothing, so repeated taps cannot post a second like.
                        ImageToast.showImageVisible(haveLikeImageView, 1, 1);
                    } else {
                        // Recording tourist_click on the Article rather than on the view keeps the
                        // heart on when a recycled row is bound again.
                        dataItem.setTourist_click(1);
                        isTouristClick = dataItem.getTourist_click();
                        likeImageView.setSelected(true);
                        showAddLikeImage(likeImageView, mPosition);
                    }
                }
            });

            titleTextView.setText(dataItem.getTitle());
            summaryTextView.setText(dataItem.getSummary());
            likeCountTextview.setText(dataItem.getLike_count() + "");// 点赞数
            // Counts above 9999 are capped in the text: 10000 shows "9999+", while 9999 shows
            // "9999".
            if (dataItem.getLike_count() > 9999) {
                likeCountTextview.setText("9999+");
            } else {
                likeCountTextview.setText(dataItem.getLike_count() + "");// 点赞数
            }
            imageLoader.displayImage(dataItem.getImage(), imageView, new OptionsGet().getOps());
            articleItem.setTag(mPosition);
            articleItem.setOnClickListener(ArticleFragment.this);
            imageView.setTag(mPosition);
            imageView.setOnClickListener(ArticleFragment.this);
        }

        /**
         * Places the heart animation relative to the tapped heart in window coordinates, then
         * posts the like only when a user is set.
         */
        private void showAddLikeImage(ImageView likeImageView, int position) {
            final int[] location = new int[2];
            final int heart_height = likeImageView.getHeight();
            final int heart_width = ImageToast.getWidth(likeImageView);
            likeImageView.getLocationInWindow(location);
            // Shifted left by the heart width less 5 and up by three heart heights plus 10: a
            // 40x40 heart at (600, 1200) gives (565, 1070).
            ImageToast.showToast(context, location[0] - heart_width + 5, location[1] - heart_height * 3 - 10);
            if (user != null) {
                addLike(position);// 文章点赞
            }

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
        // 加载更多
        long id = articleList.get(articleList.size() - 1).getArticle_id();
        loadData(id);
    }

    @Override
    public void lazyLoad() {
        // Loads only when initView has run, the fragment is visible and no response has yet
        // arrived.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        loadData(0);
    }

    @Override
    public void disconnectNet() {
        // Both network callbacks reload the first page; only connectNet also clears the empty-hint
        // state first.
        onRefresh();
    }

    @Override
    public void connectNet() {
        emptyView.setVisibility(View.GONE);
        myListView.setVisibility(View.VISIBLE);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view registers the receiver
        // once and drops it when destroyed.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 设置谢侯图片的宽和高
     *
     * @param imageView
     */
    private void setLayoutParams(ImageView imageView) {
        // Scales the image to screen width at 1012:712; e.g. width 1080 gives height 1080*712/1012
        // = 759 after integer division.
        int width = CommonUtils.getScreentWidth(context);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 712 / 1012;// 712 1012
        imageView.setLayoutParams(layoutParams);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        //重写onReceive方法
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any CHANGE_DATA broadcast shows the loading indicator and reloads the first page,
            // replacing whatever pages were loaded.
            if (intent.getAction().equals("CHANGE_DATA")) {
                showLoading(getString(R.string.main_loading));
                onRefresh();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CHANGE_DATA");
//注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
