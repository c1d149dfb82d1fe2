/*
 * Shows the online store in a web view wrapped by the store SDK's bridge. On creation it sets up
 * the views, attaches the bridge with a custom web client and share handler, then registers the
 * app user; only a successful registration loads a page.
 */
package com.lanletec.cestlavie.youzan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.utils.ShareUtils;
import com.youzan.sdk.YouzanBridge;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.web.plugin.YouzanWebClient;

public class StoreActivity extends Activity implements View.OnClickListener {

	/**
	 * Store home page, loaded unless the screen was opened for an order detail, and matched
	 * exactly when a page finishes loading.
	 */
	final public static String SIGN_URL = "https://shop.example/v2/showcase/homepage?alias=store";

	private YouzanBridge bridge;

	private WebView web;

	private TextView title, close;

	private boolean is_OrderDetail;

	private String webUrl;
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: iniView finds the web view that initBridge wraps, and registration comes
		// last because its success callback loads a page into that view.
		iniView();
		initBridge();
		registerYouzanUser();
	}

	private void registerYouzanUser() {
		// Expects a user to be stored in the app; its id, as a string, fills the user id, nickname
		// and user name.
		mUser = App.getInstance().getUser(User.class);
		YouzanUser youzanUser = new YouzanUser();
		youzanUser.setUserId(mUser.getUser_id() + "");
		youzanUser.setAvatar(mUser.getAvatar_thumb());
		youzanUser.setGender(mUser.getGender());

		youzanUser.setNickName(mUser.getUser_id() + "");
		youzanUser.setTelephone(mUser.getMobile());
		youzanUser.setUserName(mUser.getUser_id() + "");

		// Registration reports back through callbacks; on failure only the error message is
		// toasted and no page is loaded.
		YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
			@Override
			public void onFailed(QueryError error) {
				Toast.makeText(StoreActivity.this, error.getMsg(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				openWebview();
			}
		});
	}

	private void iniView() {
		setContentView(R.layout.activity_wei_youzan);
		title = (TextView) findViewById(R.id.navigation_title);

		web = (WebView) findViewById(R.id.webview);
		close = (TextView) findViewById(R.id.close);

		is_OrderDetail = getIntent().getBooleanExtra("is_OrderDetail", false);

		webUrl = getIntent().getStringExtra("url");
		String goodsName = getIntent().getStringExtra("goodsName");

		if (goodsName != null) {
			title.setText(goodsName);
		} else {
			title.setText("美食商城");
		}

		close.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 打开页面
	 */
	private void openWebview() {
		if (is_OrderDetail) {
			loadPage(webUrl);
		} else {
			loadPage(SIGN_URL);
		}
	}

	private void initBridge() {
		bridge = YouzanBridge.build(this, web).setWebClient(new WebClient()).create();

		bridge.add(new ShareEvent());
	}

	private void loadPage(String url) {
		// Empty or null URLs are skipped; for example, an is_OrderDetail launch with no url extra
		// loads nothing.
		if (web != null && !TextUtils.isEmpty(url)) {
			web.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first asks the bridge to go back in the page history; the activity closes only when
		// the bridge reports it could not.
		if (bridge == null || !bridge.pageGoBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareUtils.hiddenLoadingView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouzanSDK.userLogout(this);
	}

	public void goBack(View v) {
		onBackPressed();
	}

	/**
	 * 点击分享按钮
	 * 
	 */
	public void share(View v) {

		if (bridge != null) {
			bridge.sharePage();
		}
	}

	private final class WebClient extends YouzanWebClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Exact comparison: only the bare home URL hides the close button, while any other
			// address shows it along with the page's own title.
			if (url.equals(SIGN_URL)) {
				close.setVisibility(View.GONE);
				title.setText("美食商城");
			} else {
				close.setVisibility(View.VISIBLE);
				title.setText(web.getTitle());
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only links the SDK client left unhandled are checked; tel: and mailto: links, in any
			// letter case, are blocked with a toast.
			boolean deal = super.shouldOverrideUrlLoading(view, url);
			if (!deal && !TextUtils.isEmpty(url)) {
				if (url.toLowerCase().startsWith("tel:")) {
					deal = true;
					Toast.makeText(getActivity(), "禁止打电话",
							Toast.LENGTH_SHORT).show();
				}
				else if (url.toLowerCase().startsWith("mailto:")) {
					deal = true;
					Toast.makeText(getActivity(), "禁止发邮件",
							Toast.LENGTH_SHORT).show();
				}
			}
			return deal;
		}
	}
}
