package com.lanletec.cestlavie.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lanletec.cestlavie.R;

/**
 * 分享：系统分享面板（标题、简介和链接）。
 */
public class ShareUtils {

	/** Shown while the share sheet opens; the sharing screen hides it in onResume. */
	private static ProgressDialog loadingDialog;

	/**
	 * Opens the system share sheet with title, text and url. imageUrl is not sent: a
	 * plain-text share carries no image.
	 */
	public static void shareCestLaVie(Activity activity, String title, String url, String text,
			String imageUrl) {
		hiddenLoadingView();
		loadingDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.utils_share_opening), true, true);
		StringBuilder body = new StringBuilder(title == null ? "" : title);
		for (String part : new String[] { text, url }) {
			if (part != null && part.length() > 0) {
				body.append('\n').append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.utils_share_to)));
	}

	/** Hides the loading view shareCestLaVie showed, if it is still up. */
	public static void hiddenLoadingView() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
