/*
 * Landing screen for payment callbacks: onCreate and onNewIntent both hand the incoming intent to
 * the SDK client, which reports the outcome through onResp. The result code then selects a toast
 * and a broadcast, after which the screen closes.
 */
package com.lanletec.cestlavie.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.widget.ImageToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import totem.app.BaseActivity;

/**
 * Receives the payment SDK response and rebroadcasts its errCode as the "resultCode" extra of the
 * "com.lanletec.cestlavie.payresult" action.
 */
public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
			api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER_VANGUARD");
		} else {
			api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
		}
		// Parses the launch intent and calls back onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent first so that later getIntent calls return this callback, not the
		// one that created the screen.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes 0, -2, -4 and -1 each broadcast the code, show a toast and finish; any other code
		// does nothing.
		switch (resp.errCode) {
		case 0:
			sendPayResultReceiver(0);
			ImageToast.showToast(context,getResources().getString(R.string.pay_success), 1000);
			this.finish();
			break;

		case -2:
			sendPayResultReceiver(-2);
			ImageToast.showToast(context,getResources().getString(R.string.pay_cancle), 1000);
			this.finish();

			break;
		case -4:
			sendPayResultReceiver(-4);
			ImageToast.showToast(context,getResources().getString(R.string.pay_fail), 1000);
			this.finish();

			break;
		case -1:
			sendPayResultReceiver(-1);
			ImageToast.showToast(context,getResources().getString(R.string.pay_fail), 1000);
			this.finish();

		default:

			break;
		}

	}

	/**
	 * Sends the code as an int extra to any receiver registered for the action, then finishes this
	 * activity.
	 */
	private void sendPayResultReceiver(int resultCode) {
		Intent intent = new Intent();
		intent.setAction("com.lanletec.cestlavie.payresult");
		intent.putExtra("resultCode", resultCode);
		this.sendBroadcast(intent);
		this.finish();
	}
}
