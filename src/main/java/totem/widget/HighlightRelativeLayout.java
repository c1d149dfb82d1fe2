/*
 * A RelativeLayout that dims itself and all its children while pressed, by setting its own alpha
 * to 0.6 and back to 1 on release.
 */
package totem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims while pressed.
 */
public class HighlightRelativeLayout extends RelativeLayout {

	public HighlightRelativeLayout(Context context) {
		super(context);
	}

	public HighlightRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// 按下时变暗
		setAlpha(pressed ? 0.6f : 1f);
	}
}
