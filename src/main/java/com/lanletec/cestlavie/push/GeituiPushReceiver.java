package com.lanletec.cestlavie.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;

import java.nio.charset.Charset;

import totem.content.Preferences;

/**
 * 个推透传消息接收：Getui sends this receiver the broadcast "com.igexin.sdk.action.&lt;appid&gt;"
 * with the extras "action" (10001 = message data) and "payload" (byte[], JSON).
 */
public class GeituiPushReceiver extends BroadcastReceiver {

	/** Extra "action" value of a message-data broadcast. */
	private static final int GET_MSG_DATA = 10001;

	/** JSON payload of the last push not yet shown; SplashActivity opens the messages and clears it. */
	public static String message;

	/** Starts Getui unless push is turned off in the settings (Preferences "getui"). */
	public static void init(Context context) {
		if (Preferences.getPreferences(context).getBoolean("getui", true)) {
			PushManager.getInstance().initialize(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getInt("action") == GET_MSG_DATA) {
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				message = new String(payload, Charset.forName("UTF-8"));
			}
		}
	}
}
