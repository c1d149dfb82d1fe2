/*
 * Lets a user reset their password by phone number: one button requests a six-character
 * verification code and starts a 60-second countdown, and the OK button checks the form and posts
 * the new password. GET_CINFIR_CODE tracks the code request (0 never requested, 1 sent, 2
 * countdown ended), and verifyInfo refuses to submit while it is still 0. The static
 * Constant.CURRENT_TIME keeps the last send time, so reopening the screen resumes the countdown.
 * After a successful reset the user is stored in App, the phone number is saved as the username in
 * shared preferences, and MainAvtivity opens.
 */
package com.lanletec.cestlavie.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.Constant;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.response.UserResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.ImageToast;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEditText, passwordEditText;
	private EditText confirCodeEditText, confirPasswordEditText;
	private HighlightButton confirButton, oKButton;
	private HighlightButton comeBack, comeBackHome;
	/**
	 * Stays 0 until a send succeeds; the countdown sets it to 2, which verifyInfo still accepts.
	 */
	private int GET_CINFIR_CODE;
	private TimeCount timeCount;
	private static final String FILE_NAME = "saveUserNamePwd";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Set on every successful send response, whether or not the server reports success.
	 */
	private boolean is_have = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password_layout);
		phoneEditText = (EditText) findView(R.id.phone_edittext);
		confirButton = (HighlightButton) findView(R.id.confir_code_button);
		passwordEditText = (EditText) findView(R.id.password_edittext);
		confirCodeEditText = (EditText) findView(R.id.confir_code_edittext);
		confirPasswordEditText = (EditText) findView(R.id.confir_password_edittext);
		oKButton = (HighlightButton) findView(R.id.ok_button);

		comeBack = (HighlightButton) findView(R.id.login_back_btn);
		comeBackHome = (HighlightButton) findView(R.id.login_back_home_btn);
		confirButton.setOnClickListener(this);
		oKButton.setOnClickListener(this);
		comeBack.setOnClickListener(this);
		comeBackHome.setOnClickListener(this);
		// Resumes any countdown still running from an earlier visit, so the code button stays
		// locked.
		showTimer();
	}

	/**
	 * Starts a timer only for what is left of the 60 seconds since the last successful send. For
	 * example, a send 20000 ms ago gives a 40000 ms countdown, and a send 60000 ms or more ago
	 * starts nothing.
	 */
	private void showTimer() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - Constant.CURRENT_TIME < 60 * 1000) {
			timeCount = new TimeCount(60 * 1000
					- (currentTime - Constant.CURRENT_TIME), 1000);
			timeCount.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer holds references to this activity's views, so it is stopped here; it is null
		// if no countdown ever ran.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back_btn:
			finish();
			break;
		case R.id.login_back_home_btn:
			Intent intent = new Intent(this, MainAvtivity.class);
			startActivity(intent);
			break;
		case R.id.confir_code_button:

			if (phoneEditText.getText().length() == 0) {
				ImageToast.showToast(context, getResources().getString(R.string.please_enter_phone_number),
						1000);
			} else if (CommonUtils.isPhoneNumber(phoneEditText.getText()
					.toString().trim())) {
				// The timer is only built here; getConfirCode starts it once the server confirms
				// the code was sent.
				timeCount = new TimeCount(60 * 1000, 1000);
				getConfirCode();
			} else {
				ImageToast.showToast(context, getResources().getString(R.string.please_enter_correct_phone_number),
						1000);
			}
			break;
		case R.id.ok_button:
			if (verifyInfo()) {
				loadData();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Runs the checks in order, shows a toast for the first one that fails, and returns false. It
	 * returns true only when all of them pass. The code must be exactly 6 characters after
	 * trimming. The password must be at least 6 characters and match the confirmation, both
	 * compared after trimming.
	 */
	private boolean verifyInfo() {
		if (phoneEditText.getText().length() == 0) {
			ImageToast.showToast(context, getResources().getString(R.string.please_enter_phone_number),
					1000);
		} else if (!CommonUtils.isPhoneNumber(phoneEditText.getText().toString()
				.trim())) {
			ImageToast.showToast(context, getResources().getString(R.string.please_enter_correct_phone_number),
					1000);
		} else if (GET_CINFIR_CODE == 0) {
			ImageToast.showToast(context, getResources().getString(R.string.plase_get_confir_code),
					1000);
		}

		else if (confirCodeEditText.getText().toString().trim().length() == 0) {

			ImageToast.showToast(context, getResources().getString(R.string.confir_code_can_not_null),
					1000);
		} else if (confirCodeEditText.getText().toString().trim().length() != 6) {

			ImageToast.showToast(context, getResources().getString(R.string.confir_code_format_erro),
					1000);
		} else if (passwordEditText.getText().toString().trim().length() == 0) {

			ImageToast.showToast(context, getResources().getString(R.string.password_can_not_null),
					1000);
		} else if (confirPasswordEditText.getText().toString().trim().length() == 0) {

			ImageToast.showToast(context, getResources()
					.getString(R.string.confir_password_can_not_null), 1000);
		} else if (passwordEditText.getText().toString().trim().length() < 6) {

			ImageToast.showToast(context, getResources().getString(R.string.password_can_not_less_sex),
					1000);
		} else if (!passwordEditText.getText().toString().trim()
				.equals(confirPasswordEditText.getText().toString().trim())) {
			ImageToast.showToast(context, getResources().getString(R.string.different_password),
					1000);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 获取验证码
	 */
	private void getConfirCode() {
		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("mobile", phoneEditText.getText().toString());
		showLoading(getString(R.string.main_loading));
		HttpClient.post("/user/send_code", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hiddenLoadingView();
				showToast(getString(R.string.network_or_server_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hiddenLoadingView();
				is_have = true;
				BaseResponse response = JSONParser.fromJson(
						responseString, BaseResponse.class);
				// On failure, only codes above 1000 produce a message; any other unsuccessful code
				// fails silently.
				if (response.isSuccess()) {
					GET_CINFIR_CODE = 1;
					ImageToast.showToast(context, getResources().getString(R.string.confir_code_send_success),
							1000);
					timeCount.start();
					// Recording the send time is what lets showTimer resume the countdown if the
					// screen is reopened.
					Constant.CURRENT_TIME = System.currentTimeMillis();
				} else if (response.getCode() > 1000) {
					CommonUtils.showResultString(response.getCode());
				}
			}
		});

	}

	/**
	 * 提交信息
	 */
	private void loadData() {
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		// The Editable objects are put directly, not trimmed strings, so the server gets the raw
		// field contents.
		params.put("mobile", phoneEditText.getText());
		params.put("new_password", passwordEditText.getText());
		params.put("verify_code", confirCodeEditText.getText());
		HttpClient.post("/user/reset_password", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						hiddenLoadingView();
						showToast(getString(R.string.network_or_server_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						hiddenLoadingView();
						UserResponse response = JSONParser.fromJson(responseString,
								UserResponse.class);
						if (response.isSuccess()) {
							App.getInstance().setUser(response.getData());
							ImageToast.showToast(context, context.getString(R.string.modify_success),
									1000);
							// Saves the phone number as the username and removes any stored
							// password, so the old password cannot be reused. commit writes
							// synchronously before the next activity starts.
							sharedPreferences=getApplicationContext()
									.getSharedPreferences(FILE_NAME,
											Context.MODE_PRIVATE);
							editor = sharedPreferences.edit();
							editor.putString("username", phoneEditText.getText().toString());
							editor.remove("password");
							editor.commit();
							startActivity(new Intent(ChangePassWordActivity.this,
									MainAvtivity.class));
							finish();
						} else if (response.getCode() > 1000) {
							CommonUtils.showResultString(response.getCode());
						}
					}
				});
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// Unlocks the button and sets the state to 2, so an expired code still passes
			// verifyInfo.
			confirButton.setText(getResources().getString(R.string.get_confir_code));

			confirButton.setClickable(true);
			GET_CINFIR_CODE = 2;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Called every second. Integer division gives whole seconds, so 42999 ms shows as 42
			// followed by the "get again" text.
			confirButton.setClickable(false);
			String getCodeAgain = getResources().getString(
					R.string.get_confir_code_again);
			confirButton.setText(millisUntilFinished / 1000 + getCodeAgain);

		}
	}
}
