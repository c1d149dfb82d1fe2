/*
 * Builds a dialog whose whole content is made in the constructor: a spinner above a message on a
 * semi-transparent black panel with rounded corners. setMessage changes the text and hides it when
 * empty.
 */
package totem.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading view of the base activities and fragments: a spinner and a message on a dark
 * rounded panel, built in code.
 */
class LoadingDialog extends Dialog {

	private final TextView messageView;

	LoadingDialog(Context context) {
		super(context);
		// Must run before setContentView below, since the framework rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels, truncated by the cast; at density 2.0 this is 32 px.
		int pad = (int) (16 * density);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		panel.setBackgroundDrawable(bg);

		panel.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad / 2, 0, 0);
		panel.addView(messageView);

		setContentView(panel);
		// Clears the default window background so only the rounded panel shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	/** Shows msg (nothing when empty) under the spinner. */
	void setMessage(CharSequence msg) {
		messageView.setText(msg);
		// GONE also drops the text's space, so with null or "" the spinner sits alone in the
		// panel's center.
		messageView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
