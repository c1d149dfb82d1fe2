/*
 * Subscription screen. On creation it asks /subscribe/list for a magazine and loads that
 * magazine's detail URL into a JavaScript-enabled WebView, keeping later links inside that view.
 * The subscribe button acts only for a signed-in user: it posts to /periodical/reserve behind a
 * loading view, and on success a background thread drives the handler to show the magazine hint
 * and hide it again. Error codes above 1000 are shown through CommonUtils, and request failures as
 * a toast.
 */
package com.lanletec.cestlavie.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Magazine;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.MagazineUrlResponse;
import com.lanletec.cestlavie.utils.CommonUtils;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private Button navigationLeft;
	private Button navigationRight;
	private WebView subscriptionWebView;
	private HighlightButton subscriptionButton;
	private ImageView magazineHitToast;

	/**
	 * Message codes that the handler maps to showing and hiding magazineHitToast.
	 */
	private final int VISIBLE = 1;
	private final int GONE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		getSubscribeMagazineUrl();
		shareInit();
	}

	private void shareInit() {
		navigationLeft = (Button) findView(R.id.navigation_left);
		navigationRight = (Button) findView(R.id.navigation_right);
		TextView title = (TextView) findView(R.id.navigation_title);
		magazineHitToast = (ImageView) findView(R.id.magazine_hit_toast);
		title.setText(getResources().getString(R.string.subscription));
		subscriptionButton = (HighlightButton) findView(R.id.user_subscription);
		subscriptionWebView = (WebView) findView(R.id.subscription_web);
		subscriptionWebView.getSettings().setJavaScriptEnabled(true);
		navigationLeft.setOnClickListener(this);
		navigationRight.setOnClickListener(this);
		subscriptionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_subscription:
			// Without a stored user the tap does nothing, and no login prompt is shown.
			User user = App.getInstance().getUser(User.class);
			if (user != null) {
				subscriptionMagazine();
			}
			break;

		case R.id.navigation_left:
			finish();
			break;

		// Opens the main screen without finishing this one, so back returns here.
		case R.id.navigation_right:
			startActivity(new Intent(ShareActivity.this, MainAvtivity.class));
			break;
		default:
			break;
		}

	}

	private void getSubscribeMagazineUrl() {
		HttpClient.post("/subscribe/list", new RequestParams(),
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						showToast(R.string.request_ailure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						MagazineUrlResponse response = JSONParser.fromJson(responseString,
								MagazineUrlResponse.class);
						if (response.isSuccess()) {
							Magazine magazine = response.getData();
							subscriptionWebView
									.loadUrl(magazine.getDetail_url());
							// The client is attached after loadUrl. Returning true tells the
							// WebView that the link is already handled, so no other app is asked
							// to open it.
							subscriptionWebView
									.setWebViewClient(new WebViewClient() {
										@Override
										public boolean shouldOverrideUrlLoading(
												WebView view, String url) {
											view.loadUrl(url);// 在当前的webview中跳转到新的url
											return true;
										}
									});
						} else if (response.getCode() > 1000) {
							CommonUtils.showResultString(response.getCode());
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VISIBLE:
				magazineHitToast.setVisibility(View.VISIBLE);
				break;
			case GONE:
				magazineHitToast.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void subscriptionMagazine() {
		// Both callbacks hide the loading view before anything else.
		showLoading(getString(R.string.main_loading));
		HttpClient.post("/periodical/reserve", new RequestParams(),
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] header,
							String response, Throwable throwable) {
						hiddenLoadingView();
						showToast(R.string.request_ailure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] header,
							String response) {
						hiddenLoadingView();
						// Only a reservation the server accepted shows the hint.
						BaseResponse result = JSONParser.fromJson(response, BaseResponse.class);
						if (!result.isSuccess()) {
							if (result.getCode() > 1000) {
								CommonUtils.showResultString(result.getCode());
							}
							return;
						}
						// Shows the hint for five seconds
						new Thread(new Runnable() {

							@Override
							public void run() {
								handler.sendEmptyMessage(VISIBLE);
								try {
									// If the thread is interrupted during the sleep, GONE is never
									// sent and the hint stays visible.
									Thread.sleep(5000);
									handler.sendEmptyMessage(GONE);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
	}
}
