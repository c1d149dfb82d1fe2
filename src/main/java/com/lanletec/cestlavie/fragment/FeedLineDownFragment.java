/*
 * Shows a pull-to-refresh list of articles of one category, fetched ten at a time from
 * /article/list, and lets the reader open or like each one. Refresh, lazy loading, network changes
 * and the CHANGE_DATA broadcast all call loadData with a cursor of 0, which replaces the adapter;
 * load-more passes the last article's id and appends to it. A tap on a row stores its index in
 * openedPosition before a reader screen opens, so a later CHANGE_DATA_TWO broadcast can mark that
 * row liked. A like tap marks the row at once, floats a heart toast, schedules the heart's
 * selection through mhandler and, for a logged-in user, posts to /like/add; if that post fails,
 * the mark is undone.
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
 * 撸下去页面
 */
public class FeedLineDownFragment extends OnClickFragment implements View.OnClickListener, PullToRefreshListView.PullToRefreshListener {
    private PullToRefreshListView myListView;
    private FeedLineAdapter adapter;
    private boolean isLoadMore;
    private List<Article> articleList;
    /**
     * Sent as the "category" request field and used by intoReadAll to pick the reader screen; 30
     * opens ReadOfLifeFlavour.
     */
    private int category = 30;
    private RelativeLayout emptyView;
    private View mFootView;
    /**
     * Read once per onCreateView from preferences, defaulting to "zh_cn"; the adapter uses it to
     * choose the hint image.
     */
    private String language;

    private View rootView;

    /**
     * Called from each onCreateView and paired with the unregister in onDestroyView, so the
     * receiver is registered only while the view exists.
     */
    public void  registerBoradcastReceiver(){

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CHANGE_DATA");
        myIntentFilter.addAction("CHANGE_DATA_TWO");
        //注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * Adapter index of the row last opened; the CHANGE_DATA_TWO branch of the receiver updates
     * that row.
     */
    private int openedPosition;
    private BroadcastReceiver mBroadcastReceiver = new  BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals("CHANGE_DATA_TWO")){
                if(adapter!=null&&isVisible){
                    // Marks the row last opened through intoReadAll as liked and adds one to its
                    // count locally, with no server call; openedPosition must still point at that
                    // row. Only the page shown, the one the article was opened from, takes it.
                    adapter.getItem(openedPosition).setLike(1);
                    adapter.getItem(openedPosition).setLike_count(adapter.getItem(openedPosition).getLike_count()+1);
                    adapter.notifyDataSetChanged();
                }
            }
            if(action.equals("CHANGE_DATA")){
                // CHANGE_DATA reloads from the first page, so the whole list is rebuilt from the
                // server.
                showLoading(getString(R.string.main_loading));
                onRefresh();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, null);
        language = Preferences.getPreferences(getActivity()).getString("language", "zh_cn");
        initView();
        registerBoradcastReceiver();
        return rootView;
    }
    private User user;
    @Override
    public void onResume() {
        super.onResume();
        // Reread on each resume so that a login made in LoginActivity counts on return, both for
        // the like tap and for the server call in showAddLikeImage.
        user = App.getInstance().getUser(User.class);
    }

    private void initView() {
        myListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.hint_view);
        myListView.setCanRefresh(true);
        myListView.setCanLoadMore(true);
        myListView.setPullToRefreshListener(this);
        getArguments();
        // The spinner stays until the first loadData answer calls hiddenLoadingView.
        showLoading(getString(R.string.main_loading));
        isPrepared = true;
        // The footer starts invisible and is shown by loadData only when the server reports
        // has_more as 0.
        mFootView = getLayoutInflater(null).inflate(R.layout.foot_view_layout,null);
        mFootView.setVisibility(View.INVISIBLE);
        myListView.addFooterView(mFootView);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // intoReadAll takes an adapter index, so one is subtracted from the list position;
                // the position equal to the row count plus two is not opened.
                if(!(position==adapter.getCount()+2)){
                    intoReadAll(position-1);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image:
            case R.id.article_item:
                // The tag is the row index set in reuseItemView, so taps on the image and on the
                // body open the same article.
                intoReadAll((Integer) v.getTag());
                break;
        }
    }
    /**
     * Sent as the like "type"; unrelated to the category value 10 tested in intoReadAll.
     */
    private static final int LIKE_ARTICLE = 10;

    private void intoReadAll(int position) {
        openedPosition = position;
        int showTips ;
             showTips = category;

        // Category 10 opens ReadAllActivity and any other value opens ReadOfLifeFlavour; both get
        // the category under HAVETOP and the tapped Article as "article".
        if(showTips==10){
            Intent intent = new Intent(getActivity(),
                    ReadAllActivity.class);
            intent.putExtra(ReadAllActivity.HAVETOP, showTips);
            intent.putExtra("article", adapter.getItem(position));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(),
                    ReadOfLifeFlavour.class);
            intent.putExtra(ReadAllActivity.HAVETOP, showTips);
            intent.putExtra("article", adapter.getItem(position));
            startActivity(intent);
        }
    }


    /**
     * Posts a like for the row at likePosition; on success the count is taken from the server
     * reply instead of being raised locally, so it reflects likes from others too.
     */
    private void addLike(final int likePosition) {
        RequestParams params = new RequestParams();
        params.put("type", LIKE_ARTICLE);
        params.put("object_id", adapter.getItem(likePosition).getArticle_id());
        showLoading(getString(R.string.main_loading));
        HttpClient.post("/like/add", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                // The like was not stored: the row's mark and its pending heart are undone.
                adapter.getItem(likePosition).setTourist_click(0);
                // Cancels the delayed heart selection if the failure comes within the 600 ms delay
                // of showAddLikeImage.
                mhandler.removeMessages(change_color);
                adapter.notifyDataSetChanged();
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                AddLikeResponse response = JSONParser.fromJson(s, AddLikeResponse.class);
                if (response.isSuccess()) {
                    adapter.getItem(likePosition).setLike(1);
                    adapter.getItem(likePosition).setLike_count(response.getData().getLike_count());
                    adapter.notifyDataSetChanged();
                }else {
                    // Only codes above 1000 produce a message; other failure codes are dropped
                    // without notice.
                    if(response.getCode()>1000){
                        CommonUtils.showResultString(response.getCode());
                    }
                }
            }
        });

    }
    /**
     * Requests one page of ten for the current category and city; lastId 0 asks for the first
     * page, any other value asks for the page after that article. isLoadMore, set by the caller,
     * decides whether the answer replaces or extends the list.
     */
    private void loadData(long lastId) {
        RequestParams params = new RequestParams();
        params.put("category", category);

        params.put("page_size", 10);
        params.put("last_id",lastId);
        params.put("city_code", App.cityCode);

        HttpClient.post("/article/list", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                // Both completion calls run because failure does not know which gesture started
                // the load.
                myListView.refreshComplete(new Date());
                myListView.loadMoreComplete();
                showToast(context.getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                mHasLoadedOnce = true;
                ArticleResponse response = JSONParser.fromJson(s, ArticleResponse.class);
                if (response.isSuccess()) {
                    // An empty or null load-more page keeps the rows shown and articleList as it is.
                    if(isLoadMore&&(response.getData()==null||response.getData().size()==0)){
                        myListView.loadMoreComplete();
                        return;
                    }
                    // articleList holds only the newest page (an empty load-more page leaves it), but
                    // its last element is still the last row shown, which onLoadMore uses as the
                    // paging cursor.
                    articleList = response.getData();
                    // An empty or null page from a refresh hides the whole list and shows the hint
                    // view.
                    if(articleList==null||articleList.size()==0){
                        myListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        myListView.refreshComplete(new Date());
                        return;

                    }

                    if(articleList.size()<=1&&adapter==null){
                        myListView.removeFooterView(mFootView);
                        mFootView.setVisibility(View.VISIBLE);

                    }
                    mFootView.setVisibility(View.INVISIBLE);
                    myListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // Load-more appends to the existing adapter; a refresh builds a new adapter,
                    // dropping rows already shown.
                    if (isLoadMore) {

                        adapter.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        myListView.loadMoreComplete();
                    } else {
                        articleList = response.getData();
                        adapter = new FeedLineAdapter(context, articleList);
                        myListView.setAdapter(adapter);
                        mHasLoadedOnce = true;
                        myListView.refreshComplete(new Date());
                    }
                    // has_more 0 stops further load-more and shows the footer as an end marker;
                    // any other value reenables load-more, even after an earlier stop.
                    if(response.getHas_more()==0){
                        myListView.setCanLoadMore(false);
                        mFootView.setVisibility(View.VISIBLE);
                    }else{
                        myListView.setCanLoadMore(true);
                    }

                }else {
                    // A failed load-more keeps the rows shown.
                    if(!isLoadMore){
                        myListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    myListView.refreshComplete(new Date());
                    myListView.loadMoreComplete();
                    // The server code picks the message through CommonUtils, with no threshold
                    // here unlike addLike.
                    CommonUtils.showResultString(response.getCode());
                }

            }
        });
    }
    @Override
    public void onRefresh() {
        // Cleared before the request so the answer is treated as a first page.
        isLoadMore = false;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Needs a successful earlier page: articleList is null until then, and its last element is
        // the paging cursor.
        long id = articleList.get(articleList.size()-1).getArticle_id();//根据上次返回的最后数据
        loadData(id);
    }


    class FeedLineAdapter extends SimpleBaseAdapter<Article>{
        public FeedLineAdapter(Context context, List<Article> data) {
            super(context, data, R.layout.fragment_ariticle_item);
        }
        @Override
        public void reuseItemView(final int position, View convertView,final ViewHolder holder) {
            // Runs for every row bound, including recycled views, so listeners, tags and the heart
            // state are set anew each time rather than kept from the row the view held before.
            final Article dataItem = data.get(position);

            final ImageView imageView = holder.getView(R.id.image);
            final ImageView likeImageView = holder.getView(R.id.like_imageview);
            final ImageView haveLikeImageView = holder.getView(R.id.you_have_like_it);
            // Compared without case, so "EN_US" also picks the English image; any other language
            // gets the default one.
            if (language.equalsIgnoreCase("en_us")) {
                haveLikeImageView.setImageResource(R.drawable.you_haved_like_it_en);
            }else{
                haveLikeImageView.setImageResource(R.drawable.you_haved_like_it);
            }

            final RelativeLayout articleItem = holder.getView(R.id.article_item);
            HighlightRelativeLayout likeAlloverView = holder.getView(R.id.like_allover_view);
            final TextView titleTextView = holder.getView(R.id.title_textview);
            titleTextView.getPaint().setFakeBoldText(true);
            final TextView likeCountTextview = holder.getView(R.id.like_count_textview);
            final TextView summaryTextView = holder.getView(R.id.summary_textview);
            TextShadowButton view = holder.getView(R.id.detail_textview);

            setLayoutParams(imageView);
            // The heart is shown selected if the server says the article is liked or the reader
            // tapped it in this list.
            if(dataItem.getLike()==1||dataItem.getTourist_click()==1){
                likeImageView.setSelected(true);
            }else{
                likeImageView.setSelected(false);
            }
            likeAlloverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on a liked row only flashes the "you have liked it" image, so
                    // no duplicate like reaches the server.
                    if(dataItem.getLike()==1||dataItem.getTourist_click()==1){
                        ImageToast.showImageVisible(haveLikeImageView,1,1);
                    }else {
                        if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
                            if (user != null && user.isLogin()) {
                                dataItem.setTourist_click(1);
                                isTouristClick = dataItem.getTourist_click();
                                showAddLikeImage(likeImageView, position);
                            } else {

                                startActivity(new Intent(context, LoginActivity.class));

                            }
                        }else {

                            // The row is marked at once, logged in or not; showAddLikeImage posts
                            // to the server only for a logged-in user.
                            dataItem.setTourist_click(1);
                            isTouristClick = dataItem.getTourist_click();
                            showAddLikeImage(likeImageView, position);
                        }
                    }

                }
            });
            titleTextView.setText(dataItem.getTitle());
            summaryTextView.setText(dataItem.getSummary());
            likeCountTextview.setText(dataItem.getLike_count()+"");
            // Counts above 9999 are capped in the text: 10000 shows "9999+", while 9999 shows
            // "9999".
            if (dataItem.getLike_count()>9999){
                likeCountTextview.setText("9999+");

            }else {
                likeCountTextview.setText(dataItem.getLike_count()+"");

            }
            imageLoader.displayImage(dataItem.getImage(), imageView, new OptionsGet().getOps());

            // Tags carry the row index to onClick, which passes it to intoReadAll.
            articleItem.setTag(position);
            articleItem.setOnClickListener(FeedLineDownFragment.this);
            imageView.setTag(position);
            imageView.setOnClickListener(FeedLineDownFragment.this);

        }

        /**
         * 作用:显示一个添加喜欢的图片,在刚点击喜欢 时调用
         */

        private void showAddLikeImage(final ImageView likeImageView, final int position) {
            // Floats the heart toast above the tapped heart, delays selecting the heart by 600 ms
            // through mhandler, and posts the like only when a logged-in user is present.
            int location[] = new int[2];

            int heart_height = likeImageView.getHeight();
            int heart_width = ImageToast.getWidth(likeImageView);
            likeImageView.getLocationInWindow(location);
            // The toast is placed left by the heart's width less 5 and up by three heart heights
            // plus 10: a heart at (600, 1200) of width 40 and height 40 gives (565, 1070).
            ImageToast.showToast(context, location[0] - heart_width+5, location[1] - heart_height*3-10);

            Message message = new Message();

            message.what = change_color;
            message.obj = likeImageView;

            // The delay lets the toast play before the heart turns selected; the failure handler
            // of addLike removes this message if it is still waiting.
            mhandler.sendMessageDelayed(message, 600);
            if(user!=null&&user.isLogin()){
                addLike(position);
            }

        }
    }
    /**
     * Its value 1 matches the case handled in mhandler.
     */
    private int change_color = 1;
    protected Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The message carries the heart ImageView from showAddLikeImage in obj.
                    ImageView image = (ImageView) msg.obj;
                    image.setSelected(true);
                    break;
            }
        }
    };

    @Override
    public void lazyLoad() {
        // Same first-page load as onRefresh, started when lazy loading calls for data.
        isLoadMore = false;
        loadData(0);
    }

    @Override
    public void disconnectNet() {
        onRefresh();
    }

    @Override
    public void connectNet() {
        // The list is shown again before reloading, undoing an earlier empty or error state.
        emptyView.setVisibility(View.GONE);
        myListView.setVisibility(View.VISIBLE);
        onRefresh();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
    /**
     * Sizes the image to the full screen width and a height in the ratio 712 to 1012.
     */
    private void setLayoutParams(ImageView imageView) {
        int width = CommonUtils.getScreentWidth(context);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        // Multiplying before dividing keeps precision in integer math: a 1080-pixel width gives
        // 1080 * 712 / 1012 = 759.
        params.height = width * 712/1012;
        imageView.setLayoutParams(params);
    }

    private int isTouristClick;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
