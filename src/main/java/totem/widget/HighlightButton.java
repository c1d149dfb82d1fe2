/*
 * A Button that follows each pressed-state change with an alpha change: 0.6 while pressed, 1 when
 * released.
 */
package totem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that dims while pressed.
 */
public class HighlightButton extends Button {

	public HighlightButton(Context context) {
		super(context);
	}

	public HighlightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Super still updates the view's pressed state.
		super.setPressed(pressed);
		// 按下时变暗
		setAlpha(pressed ? 0.6f : 1f);
	}
}
