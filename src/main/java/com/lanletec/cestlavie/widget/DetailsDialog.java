package com.lanletec.cestlavie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanletec.cestlavie.R;

/**
 * A dialog with a title, the content of a layout and a back and a confirm button, built by
 * {@link Builder}. The layout holds the ids details_title, details_back and details_confirm.
 */
public class DetailsDialog extends Dialog {

	public DetailsDialog(Context context) {
		super(context);
	}

	/**
	 * Builds a {@link DetailsDialog}.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private int layoutRes;
		/** Height of the screen the dialog is placed on; its top sits at a third of it. */
		private int screenHeight;
		private String backText;
		private DialogInterface.OnClickListener backListener;
		private String confirmText;
		private DialogInterface.OnClickListener confirmListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setLayout(int layoutRes) {
			this.layoutRes = layoutRes;
			return this;
		}

		/**
		 * @param screenHeight the screen height in px: the dialog's top sits at a third of it
		 */
		public Builder setWhere(int screenHeight) {
			this.screenHeight = screenHeight;
			return this;
		}

		public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
			this.backText = text;
			this.backListener = listener;
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		public DetailsDialog create() {
			final DetailsDialog dialog = new DetailsDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layoutRes);
			((TextView) dialog.findViewById(R.id.details_title)).setText(title);
			bind(dialog, (TextView) dialog.findViewById(R.id.details_back), backText, backListener,
					DialogInterface.BUTTON_NEGATIVE);
			bind(dialog, (TextView) dialog.findViewById(R.id.details_confirm), confirmText, confirmListener,
					DialogInterface.BUTTON_POSITIVE);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.y = screenHeight / 3;
			window.setAttributes(lp);
			return dialog;
		}

		private void bind(final DetailsDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
