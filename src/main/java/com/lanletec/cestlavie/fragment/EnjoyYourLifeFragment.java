/*
 * Shows a pull-to-refresh list of articles for one category and lets the user open an article or
 * like it. Pages come from "/article/list" using a last-id cursor. Refresh, lazy load and network
 * changes call loadData with cursor 0, which builds a new adapter, while load-more passes the last
 * article's id and appends to the existing adapter. A like shows a heart toast, queues a delayed
 * handler message that selects the heart icon and, for a logged-in user, posts to "/like/add". A
 * broadcast receiver registered in onCreateView and unregistered in onDestroyView either updates
 * the opened row or reloads the list.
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

public class EnjoyYourLifeFragment extends OnClickFragment implements View.OnClickListener, PullToRefreshListView.PullToRefreshListener {

	/**
	 * Replaced by each successful non-empty response, so after load-more pages are appended it
	 * holds only the latest page, not every row the adapter shows.
	 */
	private List<Article> articleList;
	private View mFootView;
	private int isTouristClick;
	private User user;
	/**
	 * Sent as the "category" request parameter; intoReadAll also compares it against 10 to choose
	 * which activity opens an article.
	 */
	private int category = 10;
	private RelativeLayout emptyView;
	private PullToRefreshListView myListView;
	private ArticleAdapter adapter;
	private View rootView;
	/**
	 * Set by onRefresh, onLoadMore and lazyLoad just before loadData; the response callbacks read
	 * it when they run to decide whether to append or replace.
	 */
	private boolean isLoadMore;

	private int LIKE_ARTICLE = 10;
	/**
	 * The "what" of the delayed heart message; addLike's failure path removes pending messages by
	 * this value, and the handler matches it as case 1.
	 */
	private int change_color = 1;
	/**
	 * Adapter index of the last opened article, which the CHANGE_DATA_TWO broadcast uses to update
	 * that row.
	 */
	private int openedPosition;
	/**
	 * Read once per view creation; "en_us", compared case-insensitively, picks the English "you
	 * have liked it" image in each row.
	 */
	private String language;

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_xie_hou_layout, null);
		language = Preferences.getPreferences(getActivity()).getString("language", "zh_cn");
		// initView needs rootView, so the inflate must come first.
		initView();
		registerBoradcastReceiver();
		return rootView;
	}

	@Override public void onResume() {
		super.onResume();
		// Re-read on every resume, so a login made in another activity is seen by the like
		// handlers and by addLike's login check.
		user = App.getInstance().getUser(User.class);
	}

	private void initView() {
		myListView = (PullToRefreshListView)rootView.findViewById(R.id.listview);
		emptyView = (RelativeLayout)rootView.findViewById(R.id.hint_view);
		myListView.setCanRefresh(true);
		myListView.setCanLoadMore(true);
		myListView.setPullToRefreshListener(this);
		getArguments();
		showLoading(getString(R.string.main_loading));
		isPrepared = true;
		// The footer is added before any adapter is set; it starts invisible and is shown only as
		// an end marker when has_more is 0.
		mFootView = getLayoutInflater(null).inflate(R.layout.foot_view_layout, null);
		mFootView.setVisibility(View.INVISIBLE);
		myListView.addFooterView(mFootView);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one before use, so position 1 opens adapter
				// item 0; a click at adapter count plus 2 is ignored, e.g. position 12 with 10
				// articles.
				if (position != adapter.getCount() + 2) {
					intoReadAll(position - 1);

				}
			}
		});
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// The tag already holds the adapter position set in reuseItemView, so no offset is
			// applied here, unlike the item-click listener.
			intoReadAll((int)v.getTag());
			break;
		case R.id.article_item:
			intoReadAll((int)v.getTag());
			break;
		default:
			break;
		}

	}

	private void intoReadAll(int position) {
		openedPosition = position;
		// 跳转到浏览界面
		int showTips = category;
		// Category 10 opens ReadAllActivity and any other category opens ReadOfLifeFlavour; both
		// receive the category under HAVETOP and the clicked Article.
		if (showTips == 10) {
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

	class ArticleAdapter extends SimpleBaseAdapter<Article> {
		public ArticleAdapter(Context context, List<Article> data) {
			super(context, data, R.layout.fragment_ariticle_item);
		}

		/**
		 * Each bind attaches new listeners that capture this row's Article and position, so a
		 * recycled view always acts on the row it currently shows.
		 */
		@Override public void reuseItemView(final int position, View convertView, final ViewHolder holder) {
			final Article dataItem = data.get(position);
			ImageView imageView = holder.getView(R.id.image);
			ImageView likeImageView = holder.getView(R.id.like_imageview);
			ImageView haveLikeImageView = holder.getView(R.id.you_have_like_it);
			if (language.equalsIgnoreCase("en_us")) {
				haveLikeImageView.setImageResource(R.drawable.you_haved_like_it_en);
			} else {
				haveLikeImageView.setImageResource(R.drawable.you_haved_like_it);
			}
			RelativeLayout articleItem = holder.getView(R.id.article_item);
			HighlightRelativeLayout likeAlloverView = holder.getView(R.id.like_allover_view);
			TextView titleTextView = holder.getView(R.id.title_textview);
			titleTextView.getPaint().setFakeBoldText(true);
			TextView likeCountTextview = holder.getView(R.id.like_count_textview);
			TextView summaryTextView = holder.getView(R.id.summary_textview);

			TextShadowButton view = holder.getView(R.id.detail_textview);
			setLayoutParams(imageView);
			// The heart is selected when the server reports a like (like == 1) or when the user
			// has tapped it locally (tourist_click == 1).
			if (dataItem.getLike() == 1 || dataItem.getTourist_click() == 1) {
				likeImageView.setSelected(true);
			} else {
				likeImageView.setSelected(false);
			}
			likeAlloverView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (dataItem.getLike() == 1 || dataItem.getTourist_click() == 1) {
						// An already-liked row shows the "you have liked it" image and sends no
						// new request.
						ImageToast.showImageVisible(haveLikeImageView, 1, 1);
					} else {
						if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
							if (user == null || !user.isLogin()) {
								startActivity(new Intent(context, LoginActivity.class));
							} else {
								dataItem.setTourist_click(1);
								isTouristClick = dataItem.getTourist_click();
								showAddLikeImage(likeImageView, position);
							}
						} else {
							// The row is marked as tapped before any request, so the heart stays
							// selected when the row is rebound; addLike's failure path sets the
							// mark back to 0.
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
			// Counts above 9999 are capped for display, e.g. 12345 shows as "9999+", while 9999
			// shows as is.
			if (dataItem.getLike_count() > 9999) {
				likeCountTextview.setText("9999+");
			} else {
				likeCountTextview.setText(dataItem.getLike_count() + "");
			}
			imageLoader.displayImage(dataItem.getImage(), imageView, new OptionsGet().getOps());

			// The position tags let the fragment-level onClick find the article without holding a
			// reference to the row.
			articleItem.setTag(position);
			articleItem.setOnClickListener(EnjoyYourLifeFragment.this);
			imageView.setTag(position);
			imageView.setOnClickListener(EnjoyYourLifeFragment.this);

		}

		/**
		 * The toast is placed left of and above the heart: with the heart at (300, 800), 40 px
		 * wide and 40 px tall, it appears at (265, 670). The heart is selected 600 ms later, and
		 * only a logged-in user's like is sent to the server.
		 */
		private void showAddLikeImage(ImageView likeImageView, int position) {
			int[] location = new int[2];
			int heart_height = likeImageView.getHeight();
			int heart_width = ImageToast.getWidth(likeImageView);
			//获取点赞图标在界面的坐标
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

	private void addLike(int likePosition) {
		RequestParams params = new RequestParams();
		params.put("type", LIKE_ARTICLE);
		params.put("object_id", adapter.getItem(likePosition).getArticle_id());
		// Both response callbacks hide this loading view.
		showLoading(getString(R.string.main_loading));
		HttpClient.post("/like/add", params, new TextHttpResponseHandler() {
			@Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hiddenLoadingView();
				// The like was not stored: the row's mark and its pending heart are undone.
				adapter.getItem(likePosition).setTourist_click(0);
				mhandler.removeMessages(change_color);
				adapter.notifyDataSetChanged();
				showToast(context.getString(R.string.network_or_server_error));
			}

			@Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				AddLikeResponse response = JSONParser.fromJson(responseString, AddLikeResponse.class);
				// On success the row is marked liked, and its count is replaced by the server's
				// count rather than incremented locally.
				if (response.isSuccess()) {
					adapter.getItem(likePosition).setLike(1);
					adapter.getItem(likePosition).setLike_count(response.getData().getLike_count());
					adapter.notifyDataSetChanged();
				} else {
					// Only result codes above 1000 show a message; any other failing code leaves
					// the row as it is with no feedback.
					if (response.getCode() > 1000) {
						CommonUtils.showResultString(response.getCode());
					}
				}
			}
		});
	}

	/**
	 * Requests 10 articles per page for the current category and App.cityCode; a last_id of 0 asks
	 * for the first page.
	 */
	private void loadData(long lastId) {
		RequestParams params = new RequestParams();
		params.put("category", category);
		params.put("page_size", 10);
		params.put("last_id", lastId);
		params.put("city_code", App.cityCode);
		HttpClient.post("/article/list", params, new TextHttpResponseHandler() {
			@Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hiddenLoadingView();
				myListView.refreshComplete(new Date());
				myListView.loadMoreComplete();
				showToast(context.getString(R.string.network_or_server_error));
			}

			@Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				// Set as soon as any response parses, before its success flag is checked.
				mHasLoadedOnce = true;
				ArticleResponse response = JSONParser.fromJson(responseString, ArticleResponse.class);
				if (response.isSuccess()) {
					// A null or empty load-more page keeps the rows shown and articleList as it is.
					if (isLoadMore && (response.getData() == null || response.getData().size() == 0)) {
						myListView.loadMoreComplete();
						return;
					}
					articleList = response.getData();
					// A null or empty page from a refresh hides the list and shows the hint view;
					// the refresh indicator is still cleared.
					if (articleList == null || articleList.size() == 0) {
						myListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						myListView.refreshComplete(new Date());
					} else {
						// For a first page with at most one article and no adapter yet, the footer
						// is taken out of the list; the next line hides it in every case.
						if (articleList.size() <= 1) {
							if (adapter == null) {
								myListView.removeFooterView(mFootView);
								mFootView.setVisibility(View.VISIBLE);
							}
						}
						mFootView.setVisibility(View.INVISIBLE);
						myListView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						// Load-more appends to the current adapter; any other load builds a new
						// adapter from the page, which discards earlier pages and resets
						// scrolling.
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
						// A has_more of 0 turns off load-more and shows the footer as the
						// end-of-list marker.
						if (response.getHas_more() == 0) {
							myListView.setCanLoadMore(false);
							mFootView.setVisibility(View.VISIBLE);
						} else {
							myListView.setCanLoadMore(true);
						}
					}
				} else {
					CommonUtils.showResultString(response.getCode());
					// A failed load-more keeps the rows shown.
					if (!isLoadMore) {
						myListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					myListView.refreshComplete(new Date());
					myListView.loadMoreComplete();
				}
			}
		});
	}

	@Override public void onRefresh() {
		isLoadMore = false;
		loadData(0);
	}

	@Override public void onLoadMore() {
		isLoadMore = true;
		// articleList holds only the most recently fetched page (an empty load-more page leaves it),
		// so the cursor is the id of that page's last article.
		long id = articleList.get(articleList.size() - 1).getArticle_id();
		loadData(id);
	}

	@Override public void lazyLoad() {
		isLoadMore = false;
		loadData(0);
	}

	@Override public void disconnectNet() {
		// Losing the network reloads the first page, so a failed request ends up showing the error
		// toast.
		onRefresh();
	}

	@Override public void connectNet() {
		// The list is made visible again before reloading, since an earlier empty or failed load
		// may have hidden it.
		emptyView.setVisibility(View.GONE);
		myListView.setVisibility(View.VISIBLE);
		onRefresh();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onCreateView, so each view creation registers the
		// receiver exactly once.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private void setLayoutParams(ImageView imageView) {
		int width = CommonUtils.getScreentWidth(context);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = width;
		// Keeps the image at a 1012:712 ratio of the screen width, e.g. width 1080 gives height
		// 1080 * 712 / 1012 = 759 after integer division.
		layoutParams.height = width * 712 / 1012;
		imageView.setLayoutParams(layoutParams);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Marks the opened article liked and adds one to its count locally, with no server
			// call; only the page shown, the one the article was opened from, takes it.
			if (action.equals("CHANGE_DATA_TWO") && adapter != null && isVisible) {
				adapter.getItem(openedPosition).setLike(1);
				adapter.getItem(openedPosition).setLike_count(adapter.getItem(openedPosition).getLike_count() + 1);
				adapter.notifyDataSetChanged();
			}
			if (action.equals("CHANGE_DATA")) {
				// Any CHANGE_DATA broadcast reloads from the first page, whether or not this page
				// is visible.
				showLoading(getString(R.string.main_loading));
				onRefresh();
			}
		}
	};

	/*
	 * 延迟将点赞图标设为选中状态
	 */
	protected Handler mhandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case 1 is the change_color value sent by showAddLikeImage; the message carries the
			// heart ImageView to select.
			case 1:
				ImageView imageView = (ImageView)msg.obj;
				imageView.setSelected(true);
				break;
			default:
				break;
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("CHANGE_DATA");
		myIntentFilter.addAction("CHANGE_DATA_TWO");
		// Registered on the fragment's context for both actions; onDestroyView removes it through
		// getActivity().
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

}
