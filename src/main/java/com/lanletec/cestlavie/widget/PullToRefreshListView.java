/*
 * Adds a pull-down refresh header and a load-more footer to a ListView, driven by a small state
 * machine in mState. Touch moves while the list is at its first item change the header's top
 * padding and move the state between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH. Releasing in
 * RELEASE_To_REFRESH enters REFRESHING and calls the listener, and a footer click or an idle
 * scroll at the bottom enters LOADING_MORE. The state stays there until the caller calls
 * refreshComplete or loadMoreComplete. Padding animations run through a Scroller whose values
 * computeScroll copies into the header padding on each frame.
 */
package com.lanletec.cestlavie.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.lanletec.cestlavie.R;

import java.util.Date;

import totem.util.LogUtils;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private final String TAG = PullToRefreshListView.class.getSimpleName();

	/**
	 * Values for mState; while it is REFRESHING, LOADING_MORE or LOADING, touch moves and releases
	 * leave the state unchanged.
	 */
	private final int RELEASE_To_REFRESH = 0;
	private final int PULL_To_REFRESH = 1;
	private final int REFRESHING = 2;
	private final int DONE = 3;
	private final int LOADING = 4;
	private final int LOADING_MORE = 5;
	/**
	 * Finger travel is divided by RATIO (integer division) before it moves the header, so the drag
	 * must be twice the header height to reach the release state.
	 */
	private final int RATIO = 2;

	private int mState = DONE;

	private LinearLayout mLoadView;
	/**
	 * True once mStartY holds this gesture's drag origin; it is only set while the first visible
	 * item is 0 and is cleared on up or cancel.
	 */
	private boolean mIsRecored;
	private boolean mIsRefreshable;

	/**
	 * Measured header height; a top padding of -mHeadContentHeight hides the header, and 0 shows
	 * it fully.
	 */
	private int mHeadContentHeight;

	private ImageView mLoadLogo;
	private int footerStartY;

	private ImageView mHeadArrowImageView;
	private ImageView mLoadMoreProgressBar;

	private TextView mHeadTipsTextview;
	private TextView mLoadMoreTipTextView;

	private View mHeadView;
	private RelativeLayout mLoadMoreView;

	/**
	 * Kept current by onScroll; a pull can only start when this is 0.
	 */
	private int mFirstItemIndex;
	private int mLoadMoreContentHeight;
	private boolean mShowFooterLogo;
	private boolean mCanLoadMore;
	private boolean mScrollAutoLoadMore = true;

	/**
	 * Animates header padding values rather than list content; computeScroll reads its current Y.
	 */
	private Scroller mScroller;
	private final int SCROLL_DURATION = 800;

	private PullToRefreshListener mListener;
	private AnimationDrawable mAnimationDrawable;
	private AnimationDrawable mLoardDrawable;

	/**
	 * Set on entering RELEASE_To_REFRESH and cleared on up or cancel or when the header is redrawn
	 * in PULL_To_REFRESH.
	 */
	private boolean mIsBack;
	private int mStartY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	/**
	 * Refresh stays disabled until setCanRefresh(true), and the footer stays collapsed until
	 * setCanLoadMore(true).
	 */
	private void init(Context context) {
		setCacheColorHint(Color.TRANSPARENT);// 防止刷新时闪黑
		LayoutInflater inflater = LayoutInflater.from(context);
		mScroller = new Scroller(context, new DecelerateInterpolator());

		mHeadView = inflater.inflate(R.layout.cestlavie_refresh_header,
				this, false);
		mHeadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mHeadArrowImageView = (ImageView) mHeadView
				.findViewById(R.id.drag_arrow);
		mHeadTipsTextview = (TextView) mHeadView
				.findViewById(R.id.pull_to_refresh);

		// The header is not laid out yet, so it must be measured here for getMeasuredHeight to
		// return its natural height.
		measureView(mHeadView);

		mHeadContentHeight = mHeadView.getMeasuredHeight();

		addHeaderView(mHeadView, null, true);
		// mState is already DONE, so this takes the default branch and hides the header at once
		// with negative top padding.
		changeHeaderViewByState(false);

		setOnScrollListener(this);

		mState = DONE;
		mIsRefreshable = false;

		// foot
		mLoadMoreView = (RelativeLayout) inflater.inflate(
				R.layout.cestlavie_load_more, this, false);
		mLoadMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		mLoadMoreProgressBar = (ImageView) mLoadMoreView
				.findViewById(R.id.progress_bar);
		mLoadMoreTipTextView = (TextView) mLoadMoreView
				.findViewById(R.id.load_more);

		// 包含加载更多后的布局
		mLoadView = (LinearLayout) mLoadMoreView
				.findViewById(R.id.foot_load_view);
		mLoadLogo = (ImageView) mLoadMoreView.findViewById(R.id.foot_load_logo);

		measureView(mLoadMoreView);

		mLoadMoreContentHeight = mLoadMoreView.getMeasuredHeight();

		addFooterView(mLoadMoreView, null, true);
		// mCanLoadMore is still false, so the footer starts collapsed by its negative top padding.
		changeLoadMoreViewByState();
	}

	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisiableItem;
	}

	/**
	 * getAdapter returns the list's wrapped adapter, whose count includes header and footer; with
	 * 10 items the count is 12, so the load fires when position 11, the footer, is visible.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollAutoLoadMore) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (mCanLoadMore
						&& getLastVisiblePosition() == (getAdapter().getCount() - 1)) {

					loadMore();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);

		}
		if (mIsRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				footerStartY = (int) event.getY();
				// The drag origin is taken only if the list is already at its top.
				if (mFirstItemIndex == 0 && !mIsRecored) {
					mIsRecored = true;
					mStartY = (int) event.getY();
					LogUtils.v(TAG, "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				if (mState != REFRESHING && mState != LOADING_MORE
						&& mState != LOADING) {

					// In DONE the header may still be partly shown, e.g. after an animation was
					// cut off above, so it slides back to hidden over 2 s.
					if (mState == DONE) {
						int startY = mHeadView.getPaddingTop();
						int dy = -mHeadContentHeight - startY;
						mScroller.forceFinished(true);
						// Slides the top padding back to the hidden -mHeadContentHeight over 2 s.
						// computeScroll applies each step.
						mScroller.startScroll(0, startY, 0, dy, 2000);
					}
					if (mState == PULL_To_REFRESH) {
						mState = DONE;
						int startY = mHeadView.getPaddingTop();
						int dy = -mHeadContentHeight - startY;
						mScroller.forceFinished(true);
						mScroller.startScroll(0, startY, 0, dy, 2000);
						LogUtils.v(TAG, "由下拉刷新状态，到done状态");

					}
					// Releasing past the threshold starts a refresh, which animates the padding to
					// 0 and keeps the header visible.
					if (mState == RELEASE_To_REFRESH) {
						refresh();
						LogUtils.v(TAG, "由松开刷新状态，到done状态");

					}
				}

				// Clearing these lets the next gesture record a fresh origin.
				mIsRecored = false;
				mIsBack = false;

				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				if (mShowFooterLogo) {
					Log.i("dev", "负数");
				}
				// If the list reaches its top during a move, the origin is taken from this event
				// instead of the down event.
				if (!mIsRecored && mFirstItemIndex == 0) {
					LogUtils.v(TAG, "在move时候记录下位置");
					mIsRecored = true;
					mStartY = tempY;
				}

				if (tempY > 0) {
					mLoadLogo.setVisibility(View.GONE);
				}
				if (mState != REFRESHING && mIsRecored && mState != LOADING_MORE
						&& mState != LOADING) {

					// Checks run RELEASE, then PULL, then DONE, so one event can move DONE to
					// PULL_To_REFRESH and still get its padding applied below.
					if (mState == RELEASE_To_REFRESH) {

						// Keeps the list pinned at its top while the header is being pulled.
						setSelection(0);
						// With a 60px header, a 100px drag gives 50 < 60 and drops back to
						// PULL_To_REFRESH; dragging up past the origin returns to DONE.
						if (((tempY - mStartY) / RATIO < mHeadContentHeight)
								&& (tempY - mStartY) > 0) {
							mState = PULL_To_REFRESH;
							changeHeaderViewByState(false);
							LogUtils.v(TAG, "由松开刷新状态转变到下拉刷新状态");
						} else if (tempY - mStartY <= 0) {
							mState = DONE;
							changeHeaderViewByState(false);
							LogUtils.v(TAG, "由松开刷新状态转变到done状态");
						}
					}
					if (mState == PULL_To_REFRESH) {
						setSelection(0);
						// With a 60px header, a 120px drag gives 120 / 2 = 60 >= 60, so the state
						// becomes RELEASE_To_REFRESH.
						if ((tempY - mStartY) / RATIO >= mHeadContentHeight) {
							mState = RELEASE_To_REFRESH;
							mIsBack = true;
							changeHeaderViewByState(false);
							mLoadLogo.setVisibility(View.GONE);
							LogUtils.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
						} else if (tempY - mStartY <= 0) {
							mState = DONE;
							changeHeaderViewByState(false);
							LogUtils.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}

					if (mState == DONE) {
						if (tempY - mStartY > 0) {
							mState = PULL_To_REFRESH;
							changeHeaderViewByState(false);
						}
					}
					// Padding is -height + drag / RATIO; with height 60 and a 40px drag it is -60
					// + 20 = -40, showing 20px of header.
					if (mState == PULL_To_REFRESH) {
						mHeadView.setPadding(
								0,
								-1 * mHeadContentHeight
										+ ((tempY - mStartY) / RATIO), 0, 0);
					}
					// Same formula; past the threshold the padding goes above 0, adding space over
					// the header.
					if (mState == RELEASE_To_REFRESH) {
						mHeadView.setPadding(
								0,
								((tempY - mStartY) / RATIO - mHeadContentHeight),
								0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * When animate is true, the REFRESHING and DONE branches animate the padding through mScroller.
	 * Otherwise they set it at once.
	 */
	private void changeHeaderViewByState(boolean animate) {

		// Target top padding when animating: 0 for REFRESHING, -mHeadContentHeight for every other
		// state that reaches the default branch.
		int scrollTo = 0;
		boolean needScroll = false;
		switch (mState) {
		case RELEASE_To_REFRESH:
			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mHeadTipsTextview.setVisibility(View.VISIBLE);
			
			// Stops the running animation, then clears and reloads the image resource so the arrow
			// holds a fresh, stopped drawable.
			mAnimationDrawable = (AnimationDrawable) mHeadArrowImageView
					.getDrawable();// 禁用动画
			mAnimationDrawable.stop();
			mHeadArrowImageView.setImageDrawable(null);
			mHeadArrowImageView
					.setImageResource(R.drawable.refresh_header_animation);
			
			mHeadTipsTextview.setText(getResources().getString(
					R.string.list_to_refresh));

			LogUtils.v(TAG, "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			mHeadTipsTextview.setVisibility(View.VISIBLE);

			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mAnimationDrawable = (AnimationDrawable) mHeadArrowImageView
					.getDrawable();// 禁用动画
			mAnimationDrawable.stop();

			mHeadArrowImageView.setImageDrawable(null);
			mHeadArrowImageView
					.setImageResource(R.drawable.refresh_header_animation);

			if (mIsBack) {
				mIsBack = false;
				
				mHeadTipsTextview.setText(getResources().getString(
						R.string.list_to_refresh));
			} else {
				mHeadTipsTextview.setText(getResources().getString(
						R.string.list_to_refresh));
			}
			LogUtils.v(TAG, "当前状态，下拉刷新");
			break;
		case REFRESHING:
			if (animate) {
				needScroll = true;
				scrollTo = 0;
			} else {
				mHeadView.setPadding(0, 0, 0, 0);
			}
			mHeadArrowImageView
					.setImageResource(R.drawable.refresh_header_animation);
			mAnimationDrawable = (AnimationDrawable) mHeadArrowImageView
					.getDrawable();// 开启动画
			mAnimationDrawable.start();

			mHeadTipsTextview.setText(getResources().getString(
					R.string.list_working_update));

			LogUtils.v(TAG, "当前状态,正在刷新...");
			break;
		// Covers DONE and LOADING_MORE, so starting a load more also hides the header.
		default:
			if (animate) {
				needScroll = true;
				scrollTo = -mHeadContentHeight;
			} else {
				mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			}
			
			mAnimationDrawable = (AnimationDrawable) mHeadArrowImageView
					.getDrawable();// 禁用动画
			mAnimationDrawable.stop();
			mHeadTipsTextview.setText(getResources().getString(
					R.string.list_to_refresh));
			LogUtils.v(TAG, "当前状态，done");
			break;
		}

		// The animation starts from the current padding; e.g. from 30 to -60 gives dy = -90 over
		// SCROLL_DURATION.
		if (animate && needScroll) {
			int startY = mHeadView.getPaddingTop();
			int dy = scrollTo - startY;
			mScroller.forceFinished(true);
			mScroller.startScroll(0, startY, 0, dy, SCROLL_DURATION);
		}

		Log.v("targetPadding", "" + scrollTo);
		mHeadView.invalidate();

	}

	/**
	 * In LOADING_MORE the header is hidden and the footer animation runs; otherwise the footer is
	 * expanded if more can be loaded and collapsed by negative top padding if not.
	 */
	private void changeLoadMoreViewByState() {
		LogUtils.d(TAG, "changeLoadMoreViewByState:" + mState);
		switch (mState) {
		case LOADING_MORE:

			mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
			mLoadMoreProgressBar.setVisibility(View.VISIBLE);

			mLoadMoreProgressBar
					.setImageResource(R.drawable.refresh_header_animation);
			mLoardDrawable = (AnimationDrawable) mLoadMoreProgressBar
					.getDrawable();// 开启动画
			mLoardDrawable.start();
			mLoadMoreTipTextView.setText(getResources().getString(
					R.string.list_hard_load));

			break;

		default:
			if (mCanLoadMore) {
				mLoadMoreView.setPadding(0, 0, 0, 0);
				mLoadMoreProgressBar.setVisibility(View.GONE);
				mLoardDrawable = (AnimationDrawable) mLoadMoreProgressBar
						.getDrawable();// 禁用动画
				mLoardDrawable.stop();
				mLoadMoreTipTextView.setText(getResources().getString(
						R.string.list_load_more));
			} else {
				mLoadMoreView.setPadding(0, -mLoadMoreContentHeight, 0, 0);

				if (mShowFooterLogo) {
					mLoadView.setVisibility(View.GONE);
				} else {
					mLoadMoreProgressBar.setVisibility(View.GONE);
				}
				mLoardDrawable = (AnimationDrawable) mLoadMoreProgressBar
						.getDrawable();// 禁用动画
				mLoardDrawable.stop();

			}
			break;
		}
		mLoadMoreView.invalidate();
	}

	public void setPullToRefreshListener(PullToRefreshListener l) {
		mListener = l;
	}

	/**
	 * Acts only in REFRESHING, returning to DONE and animating the header back to hidden; calls in
	 * other states are ignored.
	 */
	public void refreshComplete(Date refreshTime) {
		if (refreshTime != null) {
			setRefreshTime(refreshTime);
		}
		if (mState == REFRESHING) {
			mState = DONE;
			resetViews(true);
		}
	}

	public void setRefreshTime(Date refreshTime) {
	}

	/**
	 * Acts only in LOADING_MORE; resetViews(true) restores the footer and animates the header
	 * padding to hidden.
	 */
	public void loadMoreComplete() {
		if (mState == LOADING_MORE) {
			mState = DONE;
			resetViews(true);
		}
	}

	private void onRefresh() {
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * Height is measured exactly when the layout params give a positive value, otherwise
	 * unspecified, so the view reports its natural content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		setRefreshTime(null);

	}

	/**
	 * The footer is redrawn at once to match the new flag.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		changeLoadMoreViewByState();
	}

	public void showFooterLogo(boolean showLogo) {
		this.mShowFooterLogo = showLogo;
	}

	/*
	 * isRefreshable是否可刷新
	 */
	public void setCanRefresh(boolean isRefreshable) {
		this.mIsRefreshable = isRefreshable;
	}

	/**
	 * Only starts from DONE with a listener set; the state changes before onLoadMore so repeated
	 * clicks or idle scrolls don't fire again until loadMoreComplete.
	 */
	public void loadMore() {
		if (mCanLoadMore && this.mState == DONE) {
			if (mListener != null) {
				mState = LOADING_MORE;
				resetViews(false);

				mListener.onLoadMore();
			}
		}
	}

	/**
	 * resetAll chooses whether the header padding animates (true) or is set at once (false).
	 */
	private void resetViews(boolean resetAll) {

		changeLoadMoreViewByState();
		changeHeaderViewByState(resetAll);
	}

	public interface PullToRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * When immediately is true the busy-state check is skipped, so onRefresh can fire even during
	 * a load more.
	 */
	public void triggerRefresh(boolean immediately) {
		if (!immediately) {

			if (mState == REFRESHING || mState == LOADING_MORE
					|| mState == LOADING) {
				return;
			} else {

				refresh();
			}
		} else {
			refresh();
		}
	}

	/**
	 * The state is set before the header update so the REFRESHING branch animates the padding to
	 * 0; the listener is then called and the list returned to its top.
	 */
	private void refresh() {
		mState = REFRESHING;
		changeHeaderViewByState(true);
		onRefresh();
		setSelection(0);

	}

	/*
	 * 控制view的滚动
	 */
	public void computeScroll() {
		// While the Scroller runs, its current Y becomes the header top padding, and the footer
		// bottom padding too when the footer logo is shown; each setPadding causes another layout
		// and draw, which keeps the animation going.
		if (mScroller.computeScrollOffset()) {
			mHeadView.setPadding(0, mScroller.getCurrY(), 0, 0);

			if (mShowFooterLogo) {
				mLoadMoreView.setPadding(0, 0, 0, mScroller.getCurrY());
			}

		}
		super.computeScroll();
	}

	/**
	 * Turning this off only stops the idle-scroll trigger; footer clicks still call loadMore.
	 */
	public void setScrollAutoLoadMore(boolean scrollAutoLoadMore) {
		this.mScrollAutoLoadMore = scrollAutoLoadMore;
	}

}
