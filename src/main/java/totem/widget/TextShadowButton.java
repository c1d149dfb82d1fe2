/*
 * TextView that gives its text a white shadow while pressed and removes it when the touch ends or
 * is cancelled, leaving the rest of touch handling to TextView.
 */
package totem.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextShadowButton extends TextView{

	public TextShadowButton(Context context) {
		super(context, null);
	}

	public TextShadowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setShadowLayer(4, -1, 1, Color.WHITE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setShadowLayer(0, 0, 0, Color.WHITE);
			break;
		}
		// 改变显示，使shadow生效
		invalidate();
		// Returning TextView's own result keeps normal click handling working.
		return super.onTouchEvent(event);
	}
}
