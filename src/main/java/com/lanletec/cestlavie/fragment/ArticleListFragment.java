/*
 * Lists the user's favorite articles in a pull-to-refresh list, fetched fifteen at a time from
 * /favorite/article_list and paged by the id of the last article held. onResume and
 * pull-to-refresh load the first page and replace the adapter, while load-more appends to the
 * shared articles list. isLoadMore tells the single response handler which of these to do. Tapping
 * a row, or a check_all view tagged with its index, opens the article in ReadAllActivity when its
 * category is 10 and in ReadOfLifeFlavour otherwise.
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
import com.lanletec.cestlavie.activity.ReadAllActivity;
import com.lanletec.cestlavie.activity.ReadOfLifeFlavour;
import com.lanletec.cestlavie.adapter.FavoriteArticalListAdapter;
import com.lanletec.cestlavie.model.Article;
import com.lanletec.cestlavie.response.ArticleResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

import totem.app.BaseFragment;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class ArticleListFragment extends BaseFragment implements View.OnClickListener {


    View view;
    private FavoriteArticalListAdapter adapter;
    /**
     * Holds every loaded page in order, since load-more appends to it; the adapter is built on
     * this same list, so notifyDataSetChanged shows appended rows.
     */
    private ArrayList<Article> articles;
    private PullToRefreshListView articleListView;
    private boolean isLoadMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_collection, null);
        initViews(view);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so returning from an article shows the current
        // favorites. Resets isLoadMore, so the first page replaces the rows instead of being appended.
        isLoadMore = false;
        loadArticleListDatas(0);
        // Reinstalls the item listener on each resume; the new listener replaces the earlier one.
        setOnItemClick();
    }

    private void initViews(View view) {

        articleListView = (PullToRefreshListView) view.findViewById(R.id.collection_list);
        articleListView.setEmptyView(view.findViewById(R.id.hint_view));
        articleListView.setCanLoadMore(true);
        articleListView.setCanRefresh(true);
        articleListView.setPullToRefreshListener(new PullToRefreshListView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                loadArticleListDatas(0);

            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // Uses the last article across all loaded pages, so each load-more continues after
                // the last row shown.
                long lastId = articles.get(articles.size() - 1).getArticle_id();
                loadArticleListDatas(lastId);
            }
        });
    }


    public void loadArticleListDatas(long lastId) {
        RequestParams params = new RequestParams();
        // Sent as strings; lastId 0 requests the first page.
        params.add("page_size", "15");
        params.add("last_id", String.valueOf(lastId));
        HttpClient.post("/favorite/article_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failure shows no message and only stops both indicators.
                hiddenLoadingView();
                articleListView.refreshComplete(new Date());
                articleListView.loadMoreComplete();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                ArticleResponse response = JSONParser.fromJson(s, ArticleResponse.class);
                if (response.isSuccess()) {
                    if (isLoadMore) {
                        // Appends into the same list the adapter reads, so the adapter is kept and
                        // only notified.
                        articles.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        articleListView.loadMoreComplete();
                    } else {
                        // The cast needs getData to hold an ArrayList at runtime; the new adapter
                        // then shares this list with later load-more appends.
                        articles = (ArrayList<Article>) response.getData();
                        adapter = new FavoriteArticalListAdapter(articles, ArticleListFragment.this, getActivity());
                        articleListView.setAdapter(adapter);
                        articleListView.refreshComplete(new Date());
                    }
                    // has_more of 0 turns load-more off; any other value turns it back on.
                    if (response.getHas_more() == 0) {
                        articleListView.setCanLoadMore(false);
                    } else {
                        articleListView.setCanLoadMore(true);
                    }
                } else {
                    if (response.getCode() > 1000)
                        CommonUtils.showResultString(response.getCode());
                    articleListView.refreshComplete(new Date());
                    articleListView.loadMoreComplete();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_all:
                // check_all views must carry their index in articles as an Integer tag.
                int position = (Integer) v.getTag();
                Intent intent = new Intent();
                Article article = articles.get(position);
                if (article.getCategory() == 10) {
                    intent.setClass(getActivity(), ReadAllActivity.class);
                } else {
                    intent.setClass(getActivity(), ReadOfLifeFlavour.class);
                }
                intent.putExtra("article", article);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void setOnItemClick() {
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The class given here is always replaced by one of the setClass calls below.
                Intent intent = new Intent(getActivity(), ReadAllActivity.class);
                // position runs one ahead of the index in articles, so position 1 opens
                // articles[0].
                Article article = articles.get(position - 1);
                if (article.getCategory() == 10) {
                    intent.setClass(getActivity(), ReadAllActivity.class);
                } else {
                    intent.setClass(getActivity(), ReadOfLifeFlavour.class);
                }
                intent.putExtra("article", article);
                startActivity(intent);
            }
        });
    }
}
