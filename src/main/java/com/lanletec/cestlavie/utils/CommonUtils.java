package com.lanletec.cestlavie.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;

/**
 * 常用工具：错误码提示、屏幕、网络与文字判断。
 */
public class CommonUtils {

	/** getNetWorkType: no connection. */
	private static final int NETWORK_NONE = 0;
	/** getNetWorkType: Wi-Fi. */
	private static final int NETWORK_WIFI = 1;
	/** getNetWorkType: any other connection (mobile data). */
	private static final int NETWORK_MOBILE = 2;

	/**
	 * Toasts the text for a server error code (codes above 1000; 1000 is success).
	 * The stand-in server uses the same list:
	 * 1001 mobile already registered, 1002 wrong verification code, 1003 wrong password,
	 * 1004 unknown user, 1005 not logged in, 1006 already liked, 1007 no such object
	 * (order, address, item).
	 * Any other code shows a general text with the code.
	 */
	public static void showResultString(int code) {
		String text;
		switch (code) {
		case 1001:
			text = App.APP_CONTEXT.getString(R.string.result_1001);
			break;
		case 1002:
			text = App.APP_CONTEXT.getString(R.string.result_1002);
			break;
		case 1003:
			text = App.APP_CONTEXT.getString(R.string.result_1003);
			break;
		case 1004:
			text = App.APP_CONTEXT.getString(R.string.result_1004);
			break;
		case 1005:
			text = App.APP_CONTEXT.getString(R.string.result_1005);
			break;
		case 1006:
			text = App.APP_CONTEXT.getString(R.string.result_1006);
			break;
		case 1007:
			text = App.APP_CONTEXT.getString(R.string.result_1007);
			break;
		default:
			text = App.APP_CONTEXT.getString(R.string.result_unknown, code);
			break;
		}
		Toast.makeText(App.APP_CONTEXT, text, Toast.LENGTH_SHORT).show();
	}

	/** 是否竖屏 */
	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The current connection: NETWORK_WIFI (1), NETWORK_MOBILE or NETWORK_NONE.
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		return getNetWorkType(context) != NETWORK_NONE;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/** Lets receiver hear each connectivity change; pair with unRegisterNetworkReceiver. */
	public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unRegisterNetworkReceiver(Context context, BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	/** Whether text is made of Chinese characters only. */
	public static boolean isChinese(String text) {
		return text.matches("[\\u4e00-\\u9fa5]+");
	}

	/** Whether text is made of Latin letters (and spaces) only. */
	public static boolean isEnglish(String text) {
		return text.matches("[a-zA-Z ]+");
	}

	/** Whether text holds an emoji (a character outside the basic plane or a pictograph/dingbat). */
	public static boolean containsEmoji(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}

	/** An 11-digit mainland mobile number without spaces. */
	public static boolean isPhoneNumber(String text) {
		return text.matches("^1[3-9]\\d{9}$");
	}

	/** 屏幕宽度（px） */
	public static int getScreentWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（px） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
