/*
 * Screen with a reserve action: subscriptionClick posts an empty request to /periodical/reserve
 * and reports the result in a toast. In the navigation bar, the left button finishes the activity
 * and the right one is hidden.
 */
package com.lanletec.cestlavie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.utils.CommonUtils;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

public class SubscriptionActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		initViews();
	}

	private void initViews() {
		final TextView titleTextView = (TextView) findView(R.id.navigation_title);
		titleTextView.setText(R.string.subscription);
		findViewById(R.id.navigation_left).setOnClickListener(this);
		findViewById(R.id.navigation_right).setVisibility(View.GONE);
	}

	/**
	 * No parameters are sent. The loading view shown here stays up until one of the two callbacks
	 * hides it.
	 */
	public void subscriptionClick(View view) {
		showLoading();
		RequestParams params = new RequestParams();
		HttpClient.post("/periodical/reserve", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hiddenLoadingView();
				showToast(getResources().getString(R.string.network_or_server_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
				if (response.isSuccess()) {
					showToast("预订成功，等待客服联系");
				} else if (response.getCode() > 1000) {
					CommonUtils.showResultString(response.getCode());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_left:
				finish();
				break;
		}
	}
}
