/*
 * Web view that forwards each scroll offset change to an optional listener and, on a downward
 * touch drag, hides a header layout and stretches a target view to the display height. The header,
 * target view and context come from setters and must be set before such a drag.
 */
package com.lanletec.cestlavie.widget.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ScrollWebView extends WebView {
	private ScrollWebView scrollWebView;
	private FrameLayout frameLayout;

	private Context context;
	private Boolean hideHeader = true;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFrameLayout(FrameLayout layout) {
		frameLayout = layout;
	}

	public void setWebView(ScrollWebView webView, Context context) {
		this.scrollWebView = webView;
		this.context = context;
	}

	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}

	public ScrollInterface mScrollInterface;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * With false, downward drags still stretch the target view but leave the header visible.
	 */
	public void setFlag(Boolean flag) {
		this.hideHeader = flag;
	}

	public void setOnCustomScroolChangeListener(ScrollInterface listener) {
		this.mScrollInterface = listener;
	}

	/**
	 * Coordinates shared across touch events: x1 and y1 hold the last ACTION_DOWN point, and x2
	 * and y2 hold the latest move or release point.
	 */
	float x1 = 0;

	float x2 = 0;

	float y1 = 0;

	float y2 = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();

			// Upward travel above 50 px is tested first and blocks the rest. Otherwise, downward
			// travel above 15 px on release expands the view; for example, y1=100 and y2=120 give
			// 20, so it expands.
			if (y1 - y2 > 50) {

			} else if (y2 - y1 > 15) {
				// Swipe down: hide the header and let the web view fill the screen
				if (hideHeader)
					frameLayout.setVisibility(View.GONE);
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				ViewGroup.LayoutParams para = scrollWebView.getLayoutParams();
				para.height = wm.getDefaultDisplay().getHeight();
				scrollWebView.setLayoutParams(para);
			}

			else if (x1 - x2 > 50) {

			}
			// 右滑
			else if (x2 - x1 > 50) {

			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			x2 = event.getX();
			y2 = event.getY();
			// While dragging, the downward threshold is 30 px, so that same 20 px drag expands
			// only once released.
			if (y1 - y2 > 50) {
			} else if (y2 - y1 > 30) {
				if (hideHeader)
					frameLayout.setVisibility(View.GONE);
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				ViewGroup.LayoutParams para = scrollWebView.getLayoutParams();
				para.height = wm.getDefaultDisplay().getHeight();
				scrollWebView.setLayoutParams(para);
			}

			else if (x1 - x2 > 50) {
			}
			// 右滑
			else if (x2 - x1 > 50) {
			}
		}
		// The event always reaches the base class, so normal web scrolling continues.
		return super.onTouchEvent(event);
	}
}
