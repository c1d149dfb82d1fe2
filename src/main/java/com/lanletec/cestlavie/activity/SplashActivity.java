/*
 * Shows a splash screen, applies a saved or locale-based language, and then routes onward after a
 * delay. onCreate hides the navigation bar and chains two image animations. The end of the second
 * animation calls showSplash, whose delayed post reaches splashFinish. That step sends users
 * without the first_go flag set to 1 to GuideActivity. Everyone else goes to checkPushMessage,
 * which opens the system messages screen when the push receiver holds a message and MainAvtivity
 * otherwise. Every delayed step goes through the shared handler.
 */
package com.lanletec.cestlavie.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.push.GeituiPushReceiver;
import com.lanletec.cestlavie.response.PushResponse;

import java.util.Locale;

import totem.app.BaseActivity;
import totem.content.Preferences;
import totem.util.JSONParser;

public class SplashActivity extends BaseActivity{
	/**
	 * Pause after the animations, in seconds; showSplash multiplies it by 1000, so 1 gives a 1000
	 * ms delay.
	 */
	private final int SPLASH_DISPLAY_SECONDS = 1;
	private ImageView splashImage;
	private ImageView splashImage2;
	
	/**
	 * Overwritten in setLanguage by the stored choice, which also defaults to zh_cn when nothing
	 * is stored.
	 */
	private String language = "zh_cn";
	private SharedPreferences sharedPreferences;
	/**
	 * Read from the saveUserNamePwd preferences file; true means a language was picked before, and
	 * that choice then wins over the system locale.
	 */
	private boolean is_change_language = false;
	private static final String FILE_NAME = "saveUserNamePwd";
	
	public static final int VERSION = 1;
	public String localCity;
	/** Runs the delayed steps; onDestroy drops those still pending, so a splash left opens nothing. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		setLanguage();
		splashImage = (ImageView) findViewById(R.id.splash_img);
		splashImage2 = (ImageView) findViewById(R.id.splash2_img);
		//隐藏导航栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// LOW_PROFILE dims the system bars, on top of the hide-navigation flag set on the decor
		// view above.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(params);
		// The two literals differ, so the animated branch below runs.
		if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
			showSplash(SPLASH_DISPLAY_SECONDS);
		} else {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.splash_anim);
			final Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.splash2_anim);
			splashImage.startAnimation(animation);
			// Fill-after keeps the first image at its final animated state instead of snapping
			// back when the animation ends.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					// The second image is only shown after the first animation ends, so the two
					// play one after the other.
					splashImage2.setVisibility(View.VISIBLE);
					splashImage2.startAnimation(animation2);
					animation2.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) { }

						@Override
						public void onAnimationEnd(Animation animation) {
							// The wait starts only after both animations finish, so the splash
							// lasts both animation lengths plus one second.
							showSplash(SPLASH_DISPLAY_SECONDS);
						}

						@Override
						public void onAnimationRepeat(Animation animation) { }

					});
				}
			});
		}
	}

	protected void showSplash(int seconds){
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				splashFinish();
			}

		}, seconds * 1000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void splashFinish() {
		// first_go reads 0 when it was never stored, so a first launch goes to the guide; only a
		// stored 1 skips it.
		int saveGo = Preferences.getPreferences(this).getInt("first_go", 0);
		if (saveGo != 1) {
			startActivity(new Intent(this, GuideActivity.class));
			// Finishing removes the splash, so Back from the next screen does not return here.
			finish();
		} else {
			checkPushMessage();
		}
	}

	/**
	 * Passes a language code to switchLanguage: the stored one if the user changed it before,
	 * otherwise zh_cn for every system locale, since the en branch also resolves to zh_cn below.
	 */
	private void setLanguage() {//保存之前设置的语言
		sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		is_change_language = sharedPreferences.getBoolean("is_change_language", false);
		language = Preferences.getPreferences(this).getString("language", "zh_cn");
		if (is_change_language) {
			switchLanguage(language);
		} else {
			final String systemLanguage = Locale.getDefault().getLanguage();
			if (systemLanguage.equalsIgnoreCase("en")) {
				// The two literals are equal, so this branch runs and en_us is not chosen here.
				if ("com.lanletec.vanguard".equals("com.lanletec.vanguard")) {
					switchLanguage("zh_cn");
				} else {
					switchLanguage("en_us");
				}
			} else {
				switchLanguage("zh_cn");
			}
		}
	}

	/**
	 * Maps one of five Chinese city names to its localized string resource; any other name is
	 * returned unchanged. city must not be null, because a switch on a String calls hashCode.
	 */
	private String getLanguageCity(String city) {
		String mCtiy = city;
		switch (city) {
			case "上海":
				mCtiy = getResources().getString(R.string.shanghai);
				break;
			case "北京":
				mCtiy = getResources().getString(R.string.beijing);
				break;
			case "重庆":
				mCtiy = getResources().getString(R.string.chongqing);
				break;
			case "深圳":
				mCtiy = getResources().getString(R.string.shenzhen);
				break;
			case "广州":
				mCtiy = getResources().getString(R.string.guangzhou);
				break;
		}
		return mCtiy;
	}

	private void checkPushMessage() {
		// A static message left by the push receiver marks a launch from a notification.
		if (GeituiPushReceiver.message != null) {
			showLoading(getString(R.string.main_loading));
			// Keeps the loading view up for 1.5 seconds before opening the message screen.
			handler.postDelayed(new Runnable() {
				public void run() {
					showMessage();
				}
			}, 1500);
		} else {
			Intent intent = new Intent(this, MainAvtivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);//不使用切换动画
			startActivity(intent);
			finish();
		}
	}

	public void showMessage() {//通知栏消息跳转系统消息界面
		hiddenLoadingView();
		PushResponse pushResponse = JSONParser.fromJson(GeituiPushReceiver.message, PushResponse.class);
		Intent i = new Intent(SplashActivity.this, SystemMessageActivity.class);
		startActivity(i);
		// Clearing the static message makes a later splash go to the main screen instead of
		// reopening messages.
		GeituiPushReceiver.message = null;
		finish();
	}
}
