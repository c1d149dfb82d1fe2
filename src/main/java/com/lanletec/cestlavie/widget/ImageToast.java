package com.lanletec.cestlavie.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanletec.cestlavie.R;

/**
 * Text and image toasts, and the short-lived hint images of the lists and settings.
 */
public class ImageToast {

	/** How long the floating heart of a like stays. */
	private static final int HEART_MS = 600;
	/** How long a hint image takes to go from one alpha to the other. */
	private static final int HINT_MS = 1500;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows a text toast for durationMs.
	 */
	public static void showToast(Context context, String text, int durationMs) {
		show(Toast.makeText(context, text, Toast.LENGTH_SHORT), durationMs);
	}

	/**
	 * Shows an image toast, offset by (x, y) from the centre of the screen, for durationMs.
	 */
	public static void showToast(Context context, int drawableRes, int x, int y, int durationMs) {
		Toast toast = imageToast(context, drawableRes);
		toast.setGravity(Gravity.CENTER, x, y);
		show(toast, durationMs);
	}

	/**
	 * Tells that the local events are not open yet.
	 */
	public static void showToast(Context context) {
		showToast(context, context.getString(R.string.local_activity_coming), 1000);
	}

	/**
	 * Floats a heart at window position (x, y) while a like is taken.
	 */
	public static void showToast(Context context, int x, int y) {
		Toast toast = imageToast(context, R.drawable.like_heart_on);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
		show(toast, HEART_MS);
	}

	/**
	 * Shows a hint image going from fromAlpha to toAlpha, then hides it again.
	 */
	public static void showImageVisible(final View view, float fromAlpha, float toAlpha) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(HINT_MS);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/**
	 * Height of the status bar in px.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Width of a laid-out image in px.
	 */
	public static int getWidth(ImageView view) {
		return view.getWidth();
	}

	private static Toast imageToast(Context context, int drawableRes) {
		ImageView image = new ImageView(context);
		image.setImageResource(drawableRes);
		Toast toast = new Toast(context);
		toast.setView(image);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	/** Shows the toast and takes it away after durationMs. */
	private static void show(final Toast toast, int durationMs) {
		toast.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, durationMs);
	}
}
