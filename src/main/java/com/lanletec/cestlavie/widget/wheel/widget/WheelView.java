package com.lanletec.cestlavie.widget.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lanletec.cestlavie.widget.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: draws the adapter's items in rows, the current one in the highlighted
 * middle row; a drag or a fling moves the current item, and every change is told to the
 * changing listeners.
 */
public class WheelView extends View {

	/** Height of one row in dp. */
	private static final int ITEM_HEIGHT_DP = 44;
	/** Alpha of the rows other than the current one. */
	private static final int DIM_ALPHA = 110;
	/** How long a row takes to settle in the middle, in ms. */
	private static final int JUSTIFY_MS = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** Rows shown, the current one with them. */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final int itemHeight;
	/** How far the rows are moved from their resting place, in px (down is positive). */
	private int scrollingOffset;
	/** The view the adapter fills for each row while measuring and drawing. */
	private View itemView;

	private final Paint bandPaint = new Paint();
	private final Paint linePaint = new Paint();

	private final Scroller scroller;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int lastScrollerY;
	/** Moves the rows along the scroller, one frame at a time, then settles them. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollerY);
				lastScrollerY = y;
				if (scroller.isFinished()) {
					justify();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		bandPaint.setColor(0x14000000);
		linePaint.setColor(0xFFDDDDDD);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemView = null;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at index (kept within the items) at once.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private View itemView(int index) {
		itemView = viewAdapter.getItem(index, itemView, null);
		return itemView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null) {
			int rowSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				View view = itemView(i);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), rowSpec);
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int top = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, top, width, top + itemHeight, bandPaint);
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2 + 1;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
		for (int i = first; i <= last; i++) {
			View view = itemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			int saved = canvas.save();
			canvas.translate(0, top + (i - currentItem) * itemHeight + scrollingOffset);
			if (i != currentItem) {
				canvas.saveLayerAlpha(0, 0, width, itemHeight, DIM_ALPHA);
			}
			view.draw(canvas);
			canvas.restoreToCount(saved);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (event.getY() - lastTouchY);
				lastTouchY += delta;
				doScroll(delta);
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollerY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					startScrolling();
				} else {
					justify();
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				justify();
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	/**
	 * Moves the rows by delta px; the row nearest the middle becomes the current item. The rows
	 * stop at the first and the last item.
	 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int index = Math.max(0, Math.min(currentItem - steps, count - 1));
		scrollingOffset -= (currentItem - index) * itemHeight;
		if (index == 0 && scrollingOffset > 0 || index == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		changeCurrentItem(index);
		invalidate();
	}

	/** Brings the current row back to the middle. */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_MS);
			startScrolling();
		}
	}

	private void startScrolling() {
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}
}
