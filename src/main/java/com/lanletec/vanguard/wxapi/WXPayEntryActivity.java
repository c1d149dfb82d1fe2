/*
 * Receives the WeChat SDK's payment result for this app: each launching intent goes to an IWXAPI,
 * which calls back onResp, and onResp turns the result code into a broadcast within this package,
 * a toast and closing the activity. The api field is set in onCreate and must exist before
 * onNewIntent uses it.
 */
package com.lanletec.vanguard.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.vanguard.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import totem.app.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		
		if("com.lanletec.vanguard".equals("com.lanletec.cestlavie")){
			api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_CESTLAVIE");
		}else{
			api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_VANGUARD");
		}
		
		// Hands the launching intent to the SDK, which calls back onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Stores the new intent so later getIntent calls return it instead of the one from
		// onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only these four codes send a broadcast, show a toast and finish; any other code sends
		// nothing and leaves the activity open.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_COMM: 
			sendPayResultReceiver(BaseResp.ErrCode.ERR_COMM);
			ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			sendPayResultReceiver(BaseResp.ErrCode.ERR_OK);
			ImageToast.showToast(context, getResources().getString(R.string.pay_success), 1000);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			sendPayResultReceiver(BaseResp.ErrCode.ERR_USER_CANCEL);
			ImageToast.showToast(context, getResources().getString(R.string.pay_cancle), 1000);
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			sendPayResultReceiver(BaseResp.ErrCode.ERR_AUTH_DENIED);
			ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
			finish();
			break;
		}
	}
	
	private void sendPayResultReceiver(int errCode){
		Intent intent = new Intent();
		intent.setAction("com.lanletec.cestlavie.payresult");
		// Restricting the broadcast to this app's package keeps other apps' receivers from getting
		// the result code.
		intent.setPackage(getPackageName());
		intent.putExtra("resultCode", errCode);
		sendBroadcast(intent);
		finish();
	}
}
