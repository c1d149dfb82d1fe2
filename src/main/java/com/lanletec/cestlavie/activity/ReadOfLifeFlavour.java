/*
 * Shows an article's detail page in a web view with back and share buttons, and has no author
 * header or reward flow. onCreate reads the Article from the intent and loads its detail URL. It
 * also installs a client that keeps links inside the web view and sends a CHANGE_DATA_TWO
 * broadcast the first time a resource ending in /like loads. onResume hides leftover loading views
 * and reloads the user.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Article;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.utils.ShareUtils;

import totem.app.BaseActivity;

/**
 * 阅读全文
 *
 */
public class ReadOfLifeFlavour extends BaseActivity implements View.OnClickListener {
	private Button backBtn;
	private Button shareBtn;
	private WebView webView;
	private Article mArticle; // 接收的Article对象
	private String clickRedHeartUrl;
	private Dialog shareDialog; // 分享
	/**
	 * Becomes true after the first /like resource, which limits the broadcast to once per activity
	 * instance.
	 */
	private boolean isClickLike = false;// 记录是否喜欢过
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_of_life_flavour);
		shareDialog = new Dialog(context, R.style.Dialog_FS);
		shareDialog.setCanceledOnTouchOutside(true); // 点击Dialog外部可关闭
		// The intent must carry a Serializable Article under "article", whose getters are called a
		// few lines below.
		mArticle = (Article) getIntent().getSerializableExtra("article");
		webView = (WebView) findView(R.id.webview);
		backBtn = (Button) findView(R.id.back_btn);
		shareBtn = (Button) findView(R.id.share_button);
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		webView.loadUrl(mArticle.getDetail_url());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			/*
			 * 页面加载资源时回调，用于检测点赞请求
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.v("resouse", url);// 页面中加载资源信息
				clickRedHeartUrl = url;
				// Only URLs ending in /like count; the first one sends CHANGE_DATA_TWO, and the
				// flag check skips every later one.
				if (clickRedHeartUrl.endsWith("/like")) {
					if (!isClickLike) {
						// 如果用户点击url不再执行
						Intent intent=new Intent("CHANGE_DATA_TWO");
						sendBroadcast(intent);
						isClickLike = true;
					}
				}
				super.onLoadResource(view, url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回
			finish();
			break;
		case R.id.share_button: // 开始分享
			ShareUtils.shareCestLaVie(this, mArticle.getTitle(),
					mArticle.getShare_url(), mArticle.getSummary(),mArticle.getImage());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hiddenLoadingView();
		ShareUtils.hiddenLoadingView();
		user = App.getInstance().getUser(User.class);
	}

	/*
	 * 捕获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
