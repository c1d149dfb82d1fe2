/*
 * Registers a new account from a phone number, an SMS confirmation code, a password entered twice
 * and one of three roles. The confirmation-code button validates the phone number and posts it to
 * /user/send_code. On success the shared Constant.CURRENT_TIME is stamped and a 60-second
 * TimeCount locks the button, and showTimer resumes that lock when the screen is reopened within
 * the minute. The register button runs infoJudge, which stops at the first failing check with a
 * toast or, for a missing role, a positioned hint dialog. Only when every check passes does
 * loadData post to /user/register, store the returned user in App and open MainAvtivity.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import totem.content.Preferences;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	/** 标题 */
	private TextView titleTxt;

	/** 电话编辑框 */
	private EditText phoneEditText;

	/** 确认码按钮 */
	private HighlightButton confirButton;

	/** 登陆密码 */
	private EditText passwordEditText;

	/** 确认密码 */
	private EditText confirPasswordEditText;

	/** 确认码 */
	private EditText confirCodeEditText;

	/** 大师身份 */
	private TextView masterTextView;

	/** 吃货身份 */
	private TextView gourmetTextView;

	/** 品鉴师身份 */
	private TextView wineTastingTextView;

	/** 注册按钮 */
	private HighlightButton registerButton;

	/** 返回登陆 */
	private Button backLoginBtn;

	/** 返回主界面 */
	private Button backMainActivityBtn;

	/** 用户标示 */
	private int userType;

	/** 未选择角色 */
	private int AVERAGE_USER = 0;

	/** 大师标示 */
	private int MASTER = 1;

	/** 吃货标示 */
	private int GOURMET = 2;

	/** 品鉴师标示 */
	private int WINE_TASTING = 3;

	/** 是否获取了确认码 */
	private int GET_CINFIR_CODE;

	/** 获取确认码倒计时 */
	private TimeCount timeCount;

	private View view;

	/** 提示框 */
	private Dialog noSelectRoleDialog;

	/** 弹出布局 */
	private PopupWindow popupWindow;

	/** 隐藏View(用于定位提示框) */
	private View hideView;

	/** 提示框Layout */
	private View hintDialog;

	/** 提示导航条 */
	private FrameLayout noSelectRoleFrameLayout;

	/**
	 * Accepts a leading 1, a second digit of 3, 5, 7 or 8, then nine more digits, which is 11 in
	 * all; the callers also test the 11-character length separately.
	 */
	private static final String phoneNum_format = "^[1][3578]\\d{9}$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		initView();
		setListener();
		// Runs after initView, so confirButton exists when a resumed countdown starts ticking.
		showTimer();
	}

	private void showTimer() {
		long currentTime = System.currentTimeMillis();
		// Constant.CURRENT_TIME is static, so it outlives this activity. If the last successful
		// request was under 60000 ms ago, the lock resumes for the remainder; for example, a
		// request 15000 ms ago gives a 45000 ms countdown that ticks every 1000 ms.
		if (currentTime - Constant.CURRENT_TIME < 60000) {
			timeCount = new TimeCount(60000 - (currentTime - Constant.CURRENT_TIME), 1000);
			timeCount.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from running after the activity is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		noSelectRoleFrameLayout = (FrameLayout) findView(R.id.hint_no_role);
		hideView = findView(R.id.hide_view);
		hintDialog = findViewById(R.id.hint_dialog);

		titleTxt = (TextView) findView(R.id.navigation_title);
		titleTxt.setText(getResources().getString(R.string.register));

		phoneEditText = (EditText) findView(R.id.phone_edittext);
		confirButton = (HighlightButton) findView(R.id.confir_code_button);
		passwordEditText = (EditText) findView(R.id.password_edittext);
		confirCodeEditText = (EditText) findView(R.id.confir_code_edittext);
		confirPasswordEditText = (EditText) findView(R.id.confir_password_edittext);
		masterTextView = (TextView) findView(R.id.master_textview);
		gourmetTextView = (TextView) findView(R.id.gourmet_textview);
		wineTastingTextView = (TextView) findView(R.id.wine_tasting_textview);
		registerButton = (HighlightButton) findView(R.id.register_button);
		backLoginBtn = (Button) findView(R.id.navigation_left);
		backMainActivityBtn = (Button) findView(R.id.navigation_right);

		// AVERAGE_USER means no role has been picked, and infoJudge treats it as missing.
		userType = AVERAGE_USER;
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		confirButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		masterTextView.setOnClickListener(this);
		gourmetTextView.setOnClickListener(this);
		wineTastingTextView.setOnClickListener(this);
		backLoginBtn.setOnClickListener(this);
		backMainActivityBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confir_code_button:
			// A fresh 60-second timer is prepared on each tap, but only getConfirCode's success
			// handler starts it, so a failed request leaves the button usable.
			timeCount = new TimeCount(60000, 1000);
			getConfirCode();
			break;

		case R.id.register_button:
			if (infoJudge()) {
				loadData();
			}
			break;

		case R.id.master_textview:
			// A repeated tap on the current role is ignored; otherwise the three labels are
			// updated so that only the chosen one is selected.
			if (userType != MASTER) {
				userType = MASTER;
				masterTextView.setSelected(true);
				gourmetTextView.setSelected(false);
				wineTastingTextView.setSelected(false);
			}
			break;

		case R.id.gourmet_textview:
			if (userType != GOURMET) {
				userType = GOURMET;
				masterTextView.setSelected(false);
				gourmetTextView.setSelected(true);
				wineTastingTextView.setSelected(false);
			}
			break;

		case R.id.wine_tasting_textview:
			if (userType != WINE_TASTING) {
				userType = WINE_TASTING;
				masterTextView.setSelected(false);
				gourmetTextView.setSelected(false);
				wineTastingTextView.setSelected(true);
			}
			break;

		case R.id.navigation_left:
			finish();
			break;

		case R.id.navigation_right:
			// Unlike the left button, this one also finishes the register screen after opening the
			// main screen.
			startActivity(new Intent(RegisterActivity.this, MainAvtivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 注册信息判断
	 * 
	 * @return true合法输入,false非法输入
	 */
	private boolean infoJudge() {

		/** 合法性判断 */
		boolean isValid = false;

		/** 手机号非空判断 */
		if (phoneEditText.getText().toString().trim().length() == 0) {
			// Each branch of this chain reports one problem and stops there. The phone number is
			// checked for emptiness first, then for length and pattern.
			ImageToast.showToast(context, getResources().getString(R.string.please_enter_phone_number), 1000);
		}

		else if (!(phoneEditText.getText().toString().trim().length() == 11)
				|| !phoneEditText.getText().toString().trim().matches(phoneNum_format)) {
			ImageToast.showToast(context, getResources().getString(R.string.please_enter_correct_phone_number), 1000);
		}

		/** 是否已获取确认码判断 */
		else if (GET_CINFIR_CODE == 0) {
			// GET_CINFIR_CODE is 0 until a send succeeds, 1 afterwards and 2 once the countdown
			// ends; both 1 and 2 pass this check.
			ImageToast.showToast(context, getResources().getString(R.string.plase_get_confir_code), 1000);
		}

		/** 确认码是否输入判断 */
		else if (confirCodeEditText.getText().toString().trim().length() == 0) {
			ImageToast.showToast(context, getResources().getString(R.string.confir_code_can_not_null), 1000);
		}

		/** 确认码长度判断 */
		else if (!(confirCodeEditText.getText().toString().trim().length() == 6)) {
			// The code must be exactly six characters after trimming.
			ImageToast.showToast(context, getResources().getString(R.string.confir_code_format_erro), 1000);
		}

		/** 登陆密码非空判断 */
		else if (passwordEditText.getText().toString().trim().length() == 0) {
			ImageToast.showToast(context, getResources().getString(R.string.password_can_not_null), 1000);
		}

		/** 登陆密码位数判断 */
		else if (passwordEditText.getText().toString().trim().length() < 6) {
			// Passwords shorter than six trimmed characters are refused, and no upper limit is
			// applied here.
			ImageToast.showToast(context, getResources().getString(R.string.password_can_not_less_sex), 1000);
		}

		/** 确认密码非空判断 */
		else if (confirPasswordEditText.getText().toString().trim().length() == 0) {
			ImageToast.showToast(context, getResources().getString(R.string.confir_password_can_not_null), 1000);
		}

		/** 确认密码与登录密码相同 */
		else if (!passwordEditText.getText().toString().trim().equals(confirPasswordEditText.getText().toString().trim())) {
			// Both passwords are compared after trimming, and the trimmed password is what
			// loadData sends.
			ImageToast.showToast(context, getResources().getString(R.string.different_password), 1000);
		}

		/** 角色是否选择 */
		else if (userType == AVERAGE_USER) {

			// A missing role is reported through the positioned hint dialog rather than a toast.
			createNoSelectRoleDialog();
		}

		/** 非法判断均过 */
		else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * 创建提示框
	 */
	@SuppressWarnings("deprecation")
	private void createNoSelectRoleDialog() {

		// 获得显示尺寸
		WindowManager windowManager = this.getWindowManager();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Only the width is used below, to stretch the dialog across the full display.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		int location[] = new int[2];
		// The screen position of the hidden anchor view decides where the hint appears.
		hideView.getLocationOnScreen(location);
		noSelectRoleDialog = new Dialog(this, R.style.FullscreenLucencyDialog);

		View view = LayoutInflater.from(context).inflate(R.layout.register_no_select_role, null);
		ImageView pleaseSelectRole = (ImageView) view.findViewById(R.id.please_select_role);

		// With no stored value the Chinese image is used; any stored language other than zh_cn,
		// compared ignoring case, gets the English image.
		String language = Preferences.getPreferences(RegisterActivity.this).getString("language", "zh_cn");

		if (language.equalsIgnoreCase("zh_cn")) {
			pleaseSelectRole.setImageResource(R.drawable.no_select_role);
		} else {
			pleaseSelectRole.setImageResource(R.drawable.no_select_role_english);
		}

		int hintHeight = hintDialog.getHeight();
		int hintMeasuredHeight = hintDialog.getMeasuredHeight();
		// 设置弹出框布局
		noSelectRoleDialog.setContentView(view);

		Window window = noSelectRoleDialog.getWindow();

		LayoutParams lp = window.getAttributes();
		lp.width = screenWidth;
		// With TOP gravity, y is an offset from the top, so subtracting the hint_dialog height and
		// the status bar height places the hint above the anchor; for example, an anchor at 900, a
		// hint of 120 and a status bar of 60 give y = 720.
		lp.y = location[1] - hintHeight - ImageToast.getStatusBarHeight(context);

		window.setGravity(Gravity.TOP);
		window.setAttributes(lp);
		// 显示弹出框
		noSelectRoleDialog.show();
		// 设置点击外部可消失
		noSelectRoleDialog.setCanceledOnTouchOutside(true);

		// Tapping the hint itself closes it, as does touching outside it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				noSelectRoleDialog.dismiss();
			}
		});
	}

	/**
	 * 从服务器获取确认码
	 */
	private void getConfirCode() {
		if (phoneEditText.getText().length() == 0) {
			ImageToast.showToast(context, getResources().getString(R.string.please_enter_phone_number), 1000);
		} else if (!(phoneEditText.getText().toString().trim().length() == 11)
				|| !phoneEditText.getText().toString().trim().matches(phoneNum_format)) {
			ImageToast.showToast(context, getResources().getString(R.string.please_enter_correct_phone_number), 1000);
		} else {

			RequestParams params = new RequestParams();
			// The mobile number is sent with type 0, and loadData later sends the code the user
			// receives as verify_code.
			params.put("type", 0);
			String phoneNumber = phoneEditText.getText().toString().trim();
			params.put("mobile", phoneNumber);
			showLoading(getString(R.string.main_loading));
			HttpClient.post("/user/send_code", params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

					hiddenLoadingView();
					showToast(getString(R.string.network_or_server_error));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {

					hiddenLoadingView();
					BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);

					// Only on success are the countdown started, the code marked as obtained and
					// the shared timestamp set for showTimer. Codes above 1000 are passed to
					// CommonUtils for a message, and other failure codes show nothing.
					if (response.isSuccess()) {
						ImageToast.showToast(context, getResources().getString(R.string.confir_code_send_success), 1000);
						timeCount.start();
						GET_CINFIR_CODE = 1;
						Constant.CURRENT_TIME = System.currentTimeMillis();
					} else if (response.getCode() > 1000) {
						CommonUtils.showResultString(response.getCode());
					}
				}

			});

		}
	}

	/**
	 * 加载注册数据
	 */
	private void loadData() {
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		params.put("mobile", phoneEditText.getText().toString().trim());
		params.put("password", passwordEditText.getText().toString().trim());
		params.put("verify_code", confirCodeEditText.getText().toString().trim());
		// userType is MASTER, GOURMET or WINE_TASTING here, because infoJudge rejects AVERAGE_USER
		// before loadData runs.
		params.put("user_type", userType);

		HttpClient.post("/user/register", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

				hiddenLoadingView();
				showToast(getString(R.string.network_or_server_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				hiddenLoadingView();
				UserResponse response = JSONParser.fromJson(responseString, UserResponse.class);

				if (response.isSuccess()) {

					// The returned user becomes the app-wide current user before the main screen
					// opens and this screen finishes.
					App.getInstance().setUser(response.getData());
					ImageToast.showToast(context, getResources().getString(R.string.register_success), 1000);
					startActivity(new Intent(RegisterActivity.this, MainAvtivity.class));
					finish();
				} else if (response.getCode() > 1000) {
					CommonUtils.showResultString(response.getCode());
				}
			}

		});

	}

	/**
	 * 获取确认码计时常量
	 */
	private class TimeCount extends CountDownTimer {

		/**
		 * 构造器
		 * 
		 * @param millisInFuture
		 *            总的计时时间
		 * @param countDownInterval
		 *            时间间隔
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// Restores the button label and makes it clickable again once the interval runs out.
			confirButton.setText(R.string.get_confir_code);
			confirButton.setClickable(true);
			GET_CINFIR_CODE = 2;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Keeps the button unclickable for the whole countdown and shows the whole seconds
			// left, truncated, so 45999 ms displays as 45.
			confirButton.setClickable(false);
			confirButton.setText((millisUntilFinished / 1000) + getResources().getString(R.string.get_confir_code_again));
		}
	}
}
