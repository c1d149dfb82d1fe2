/*
 * Shows a reservable item's detail page in a WebView and turns the reserve button into a server
 * lookup of open times. onCreate copies the launching intent's extras into fields, then initView
 * loads the page and sets the button text and price row from the type and status codes. A tap on
 * the reserve button either opens LoginActivity, whose result re-enters startAppointment, or calls
 * startAppointment directly. That posts to a time-list endpoint chosen by type, and
 * gotoAppointment then opens AppointmentActivity when times exist or shows a fully-booked image
 * toast otherwise. The WebView's load-error flag and the fetched TimeList are the state these
 * steps share.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.TimeList;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.TimeListResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.ShareUtils;
import com.lanletec.cestlavie.widget.ImageToast;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class ReserveActivity extends BaseActivity implements View.OnClickListener {

	private Button back_btn, shareButton;
	// 预约按钮
	private HighlightButton appointmentButton;
	// 价格
	private TextView txtPrice;
	// 预约对象类型
	private int TYPE;
	// 预约对象id
	private long objectId;
	// 预约对象名称
	private String title;
	// 预约对象专长
	private String speciality;

	/**
	 * Open times from the last successful time-list response with a non-empty data list; set only
	 * in getTime and handed to AppointmentActivity as the time extra.
	 */
	private TimeList time;
	// 是否获取到预约时间
	private boolean isHaveTime = false;

	// 网页是否加载失败
	private boolean isLoadErro = false;
	/**
	 * Holds the last resource URL the WebView reported; it is only checked for a /like suffix in
	 * onLoadResource.
	 */
	private String clickRedHeartUrl;

	// 当前用户
	private User user;

	// 详情
	private String detailUrl = "";
	// 分享
	private String shareUrl = "";
	/**
	 * Image URL from the imgUrl extra, passed to the share helper together with title, share URL
	 * and speciality.
	 */
	private String imgUrl = "";
	private WebView webView;

	/**
	 * Request code for the LoginActivity launch; onActivityResult dispatches on the result code,
	 * so this value is not compared there.
	 */
	private int loginRequestCode = 10;

	private Dialog shareDialog;

	/**
	 * Status code from the intent, 0 when absent; 20 and 30 switch the page to its sold-out state
	 * in initView.
	 */
	private int status;

	private RelativeLayout hintLayout;

	/**
	 * Becomes true after the first /like resource, so the CHANGE_DATA_ONE broadcast is sent at
	 * most once per activity instance.
	 */
	protected boolean isClickLike = false;

	private RelativeLayout soldOutLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_layout);
		detailUrl = getIntent().getStringExtra("detail_url");
		shareUrl = getIntent().getStringExtra("share_url");
		imgUrl = getIntent().getStringExtra("imgUrl");
		TYPE = this.getIntent().getIntExtra("type", 0);
		objectId = this.getIntent().getLongExtra("object_id", 0);
		title = this.getIntent().getStringExtra("title");
		speciality = this.getIntent().getStringExtra("speciality");
		status = this.getIntent().getIntExtra("status", 0);
		// The extras must be read first, because initView uses detailUrl, TYPE and status to load
		// the page and pick the button text.
		initView();

		// Listeners are attached after initView because the buttons are only looked up there;
		// earlier they would still be null.
		back_btn.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		appointmentButton.setOnClickListener(this);
	}

	// 加载控件，并初始化数据
	private void initView() {
		hintLayout = (RelativeLayout) findView(R.id.hint_view);
		// 售罄
		soldOutLayout = (RelativeLayout) findView(R.id.sold_out_layout);

		shareDialog = new Dialog(context, R.style.Dialog_FS);
		shareDialog.setCanceledOnTouchOutside(true);
		appointmentButton = (HighlightButton) findView(R.id.appointment_button);
		back_btn = (Button) findView(R.id.back_btn);
		shareButton = (Button) findView(R.id.share_button);
		String price = this.getIntent().getStringExtra("price");
		txtPrice = (TextView) findView(R.id.price);
		// Appends the price extra to the label's existing text; a missing extra appends the text
		// null through Java string concatenation.
		txtPrice.setText(txtPrice.getText() + price);
		webView = (WebView) findView(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(detailUrl);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link followed inside the page loads in this same WebView, and returning
				// true tells the WebView the URL has been handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On any load error the page is replaced by the hint view and isLoadErro is set,
				// which later makes startAppointment show the fully-booked toast instead of
				// fetching times.
				webView.setVisibility(View.GONE);
				hintLayout.setVisibility(View.VISIBLE);
				isLoadErro = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			/**
			 * 加载到点赞地址时发送一次数据变更广播
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.v("resouse", url);
				clickRedHeartUrl = url;
				// Each resource URL is checked; the first one ending in /like sends the broadcast,
				// and later ones are ignored because isClickLike stays true.
				if (clickRedHeartUrl.endsWith("/like") && !isClickLike) {
					Intent intent = new Intent("CHANGE_DATA_ONE");
					sendBroadcast(intent);
					isClickLike = true;
				}
				super.onLoadResource(view, url);
			}

		});

		// vanguard 版本中类型 10 和 20 的预约页不显示价格
		if ("com.lanletec.vanguard".equals("com.lanletec.vanguard")) {
			// The two literals are equal, so this check always passes: types 10 and 20 hide the
			// price row here, and type 30 hides it below.
			if (TYPE == 10 || TYPE == 20) {
				findView(R.id.price_linear_layout).setVisibility(View.GONE);
			}
		} 
		// Types 10 and 20 share one button label, type 30 gets another and also hides the price
		// row, type 60 gets a third; any other type keeps the layout's label.
		if (TYPE == 10) {
			appointmentButton.setText(getResources().getString(
					R.string.now_reserver));
		}

		if (TYPE == 20) {
			appointmentButton.setText(getResources().getString(
					R.string.now_reserver));
		}
		
		if (TYPE == 30) {
			appointmentButton.setText(getResources().getString(
					R.string.i_want_reserver_her));
			findView(R.id.price_linear_layout).setVisibility(View.GONE);
		}
		
		//课程
		if(TYPE == 60){
			appointmentButton.setText(getResources().getString(
					R.string.want_join));
		}

		// 判断是否完结、售罄
		if (status == 30 || status == 20) {
			// With the reserve button gone, no time request can start from this screen.
			appointmentButton.setVisibility(View.GONE);
			soldOutLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here and the key is still passed on to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_button:
			ShareUtils.shareCestLaVie(ReserveActivity.this, title, shareUrl, speciality, imgUrl);
			break;
		case R.id.appointment_button:
			// The user is read fresh on each tap rather than taken from the field set in onResume;
			// a null user counts as logged out.
			User user = App.getInstance().getUser(User.class);
			if (user == null || !user.isLogin()) {
				login();
			} else {
				startAppointment();
			}
			break;
		}
	}

	private void startAppointment() {
		// A page that failed to load is treated like a fully booked one, so no request is sent.
		if (!isLoadErro) {
			getTime();
		} else {
			// The drawable follows the stored language preference, defaulting to zh_cn; any other
			// value picks the English image. The y offset is half of person_width, rounded: 181px
			// gives (int)(90.5 + 0.5) = 91.
			if (Preferences.getPreferences(this).getString("language", "zh_cn")
					.equalsIgnoreCase("zh_cn")) {
				ImageToast.showToast(
						context,
						R.drawable.already_reserve_fully,
						CommonUtils.dp2px(context, 16),
						(int) (getResources()
								.getDimension(R.dimen.person_width) / 2 + 0.5),
						1000);
			} else {
				ImageToast.showToast(
						context,
						R.drawable.already_reserve_fully_en,
						CommonUtils.dp2px(context, 16),
						(int) (getResources()
								.getDimension(R.dimen.person_width) / 2 + 0.5),
						1000);

			}
		}
	}

	// 获取预约时间
	private void getTime() {
		// The loading view is hidden again in both response callbacks and in onResume.
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		// Types other than 10, 20, 30 and 60 keep the chef endpoint and send no parameters; types
		// 20 and 30 share the feast endpoint and differ only in the type they send.
		String url = "/chef/time_list";
		if (TYPE == 10) {
			url = "/chef/time_list";
			params.put("chef_id", objectId);
		} else if (TYPE == 20) {
			url = "/feast/time_list";
			params.put("feast_id", objectId);
			params.put("type", TYPE);
		} else if (TYPE == 30) {
			url = "/feast/time_list";
			params.put("feast_id", objectId);
			params.put("type", TYPE);
		} else if (TYPE == 60) { // 课程预约类型
			url = "/courses/time_list";
			params.put("course_id", objectId);
		}
		HttpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A transport or HTTP failure only shows a generic error toast; isHaveTime and
				// time keep their previous values.
				hiddenLoadingView();
				showToast(getResources().getString(
						R.string.network_or_server_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hiddenLoadingView();
				TimeListResponse response = JSONParser.fromJson(
						responseString, TimeListResponse.class);
				// An unparseable body and a successful empty list both end as no times, which
				// gotoAppointment shows as the fully-booked toast.
				if (response != null) {
					if (response.isSuccess()) {
						if (response.getData() != null && response.getData().size() > 0) {
							time = new TimeList();
							time.setTimeList(response.getData());
							isHaveTime = true;
							gotoAppointment();
						} else {
							isHaveTime = false;
							gotoAppointment();
						}
					} else {
						// A failed response shows a coded message only when its code exceeds 1000;
						// for lower codes nothing is shown.
						if (response.getCode() > 1000) {
							CommonUtils.showResultString(response.getCode());
						}
					}
				} else {
					isHaveTime = false;
					gotoAppointment();
				}
			}
		});

	}

	private void login() {
		// Started for a result so that a successful login can continue straight into
		// startAppointment.
		Intent intent = new Intent(context, LoginActivity.class);
		startActivityForResult(intent, loginRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code LoginActivity sets; only a true isLogin extra resumes the
		// reservation.
		switch (resultCode) {
		// 登录
		case LoginActivity.reserveResultCode:
			Boolean isLoginSuccess = false;
			isLoginSuccess = data.getBooleanExtra("isLogin", false);
			if (isLoginSuccess) {
				startAppointment();
			}
			break;
		default:
			break;
		}
	}

	// 跳转到预约
	private void gotoAppointment() {
		// All four known types build the same intent from the launching intent's extras plus the
		// fetched times; a type outside 10, 20, 30 and 60 opens nothing even when times exist.
		if (isHaveTime) {
			if (TYPE == 10) {
				Intent intent = new Intent(this, AppointmentActivity.class);
				intent.putExtra("type",
						this.getIntent().getIntExtra("type", 0));
				intent.putExtra("object_id",
						this.getIntent().getLongExtra("object_id", 0));
				intent.putExtra("price", getIntent().getStringExtra("price"));
				intent.putExtra("time", time);
				startActivity(intent);
			} else if (TYPE == 20) {
				Intent intent = new Intent(this, AppointmentActivity.class);
				intent.putExtra("type",
						this.getIntent().getIntExtra("type", 0));
				intent.putExtra("object_id",
						this.getIntent().getLongExtra("object_id", 0));
				intent.putExtra("price", getIntent().getStringExtra("price"));
				intent.putExtra("time", time);
				startActivity(intent);
			} else if (TYPE == 30) {
				Intent intent = new Intent(this, AppointmentActivity.class);
				intent.putExtra("type",
						this.getIntent().getIntExtra("type", 0));
				intent.putExtra("object_id",
						this.getIntent().getLongExtra("object_id", 0));
				intent.putExtra("price", getIntent().getStringExtra("price"));
				intent.putExtra("time", time);
				startActivity(intent);
			} else if (TYPE == 60) {
				Intent intent = new Intent(this, AppointmentActivity.class);
				intent.putExtra("type",
						this.getIntent().getIntExtra("type", 0));
				intent.putExtra("object_id",
						this.getIntent().getLongExtra("object_id", 0));
				intent.putExtra("price", getIntent().getStringExtra("price"));
				intent.putExtra("time", time);
				startActivity(intent);
			}
		} else {
			// Shows the same language-dependent fully-booked image toast as startAppointment.
			if (Preferences.getPreferences(this).getString("language", "zh_cn")
					.equalsIgnoreCase("zh_cn")) {
				ImageToast.showToast(
						context,
						R.drawable.already_reserve_fully,
						CommonUtils.dp2px(context, 16),
						(int) (getResources()
								.getDimension(R.dimen.person_width) / 2 + 0.5),
						1000);
			} else {
				ImageToast.showToast(
						context,
						R.drawable.already_reserve_fully_en,
						CommonUtils.dp2px(context, 16),
						(int) (getResources()
								.getDimension(R.dimen.person_width) / 2 + 0.5),
						1000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cached user and clears any loading views left by the time request or the
		// share helper when the screen comes back.
		user = App.getInstance().getUser(User.class);
		hiddenLoadingView();
		ShareUtils.hiddenLoadingView();
	}
}
