/*
 * Shows an article's detail page in a web view under a header with the author's image, name and
 * summary, and lets a logged-in reader pay the article's reward through WeChat Pay or Alipay.
 * onCreate reads the Article from the intent, and initView sets up the web view. Loading a
 * resource whose URL ends in /like sends a CHANGE_DATA_TWO broadcast once, and scrolling to the
 * bottom shrinks the web view and reveals the reward area. The reward button opens a bottom
 * dialog, and the chosen method runs createOrder, which posts to /service/reserve. The matching
 * prepare method then posts to /payment/prepare and hands the result either to the WeChat API or
 * to an Alipay PayTask on a worker thread. That thread reports back through mHandler on the main
 * thread.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.AliPayPayResult;
import com.lanletec.cestlavie.model.Article;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.PrepareAliPayResponse;
import com.lanletec.cestlavie.response.PrepareWeChatPayResponse;
import com.lanletec.cestlavie.response.ReserveOrderOfAlipayResponse;
import com.lanletec.cestlavie.response.ReserveOrderOfWxPayResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.ShareUtils;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.widget.wheel.widget.ScrollWebView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

/**
 * 阅读全文
 *
 */
public class ReadAllActivity extends BaseActivity implements View.OnClickListener {

    public static String HAVETOP = "havaTop";
    private Button backButton; // 返回
    private HighlightButton rewardButton; // 赞赏
    private ScrollWebView webView; // webview
    private Article mArticle; // 接收的Article对象
    private TextView introduceTextView; // 简介
    private TextView nameTextView; // 名字
    private ImageView mineHeadImageView;// 作者头像
    private PopupWindow popupWindow; // 赞赏弹出层
    private View view; // popupWindow 弹出后要展示的view
    private Dialog rewardDialog; // 赞赏弹出层
    private Dialog shareDialog; // 分享
    private Button shareButton; // 分享按钮
    /**
     * Sent as the "type" parameter of every order that createOrder posts to /service/reserve.
     */
    private final int type = 40;
    private final int CARD_PAY = 10; // 信用卡支付
    /**
     * These pay-type codes go out as pay_type in createOrder and pick the response class in its
     * onSuccess switch; a payType other than WECHAT_PAY or ALIPAY_PAY parses nothing there.
     */
    private final int WECHAT_PAY = 20; // 微信支付
    private final int ALIPAY_PAY = 30; // 支付宝支付
    private TextView tipsPrice;// 打赏价格，例如 ￥520
    /**
     * Filled by prepareWiChatPay from the prepare response and read right after by callWeixinPay,
     * so it holds the most recent WeChat pay request.
     */
    PayReq weixinPayRequest;
    /**
     * Built during construction with a null app id; an id is registered later, first in the
     * dialog's WeChat handler and again in callWeixinPay with the appId from the server's PayReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private Boolean flag = false;
    /**
     * Once a /like resource has been seen this becomes true, so the broadcast is sent at most once
     * per activity instance; nothing in this class sets it back to false.
     */
    protected boolean isClickLike = false;// 记录是否喜欢过
    private LinearLayout read_title;
    /**
     * Holds the URL of the last resource the page loaded, overwritten on every onLoadResource
     * call.
     */
    private String clickRedHeartUrl;
    private int webViewHeight;
    /**
     * Reward area below the web view: it is hidden in initView, handed to ScrollWebView, and shown
     * by the scroll listener once the page bottom is reached.
     */
    private FrameLayout haveTipsLayout;
    /**
     * Read in onCreate and again in onResume, so a login done in LoginActivity is seen by the
     * reward check in onClick when the reader returns.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_all_layout);
        user = App.getInstance().getUser(User.class);
        // The launching intent must carry a Serializable Article under "article"; initView calls
        // its getters at once, so a missing extra fails there.
        mArticle = (Article) getIntent().getSerializableExtra("article");
        initView();
    }

    /**
     * What code the Alipay worker thread in gotoAlipayToPay tags its result message with; mHandler
     * acts on this code only.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may show toasts, which the Alipay worker thread can't do directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // The raw string returned by PayTask.pay is wrapped here, and its status alone
                    // picks the toast: 9000 shows pay_success, and every other status, 8000
                    // included, shows pay_fail for 1000 ms.
                    AliPayPayResult alipayResult = new AliPayPayResult(
                            (String) msg.obj);
                    String resultInfo = alipayResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = alipayResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ImageToast.showToast(context, getResources().getString(
                                R.string.pay_success), 1000);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ImageToast.showToast(context, getResources()
                                    .getString(R.string.pay_fail), 1000);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                            ImageToast.showToast(context, getResources()
                                    .getString(R.string.pay_fail), 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        // One dialog is kept for the whole activity; showRewardDialog gives it new content each
        // time it opens.
        rewardDialog = new Dialog(context, R.style.Dialog_FS);
        haveTipsLayout = (FrameLayout) findView(R.id.have_tips);
        haveTipsLayout.setVisibility(View.GONE);
        read_title = (LinearLayout) findViewById(R.id.read_title);

        webView = (ScrollWebView) findView(R.id.webview);
        webView.loadUrl(mArticle.getDetail_url());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFrameLayout(haveTipsLayout);
        webView.setWebView(webView, this);
        webView.setWebChromeClient(new WebChromeClient());
        shareDialog = new Dialog(context, R.style.Dialog_FS);
        shareDialog.setCanceledOnTouchOutside(true); // 点击Dialog外部可关闭
        backButton = (Button) findView(R.id.back_btn);
        shareButton = (Button) findView(R.id.share_button);
        mineHeadImageView = (ImageView) findView(R.id.mine_head_image);
        introduceTextView = (TextView) findView(R.id.introduce_textview);
        introduceTextView.setText(mArticle.getAuthor_summary());
        // The base activity's imageLoader displays the author image from the article's
        // author_image URL in the header.
        imageLoader.displayImage(mArticle.getAuthor_image(),
                mineHeadImageView);
        nameTextView = (TextView) findView(R.id.name_textview);
        // The label is the article_author string followed directly by the author's name.
        nameTextView.setText(getResources().getString(R.string.article_author)
                + mArticle.getAuthor_name());
        introduceTextView = (TextView) findView(R.id.introduce_textview);
        rewardButton = (HighlightButton) findView(R.id.reward_button);
        rewardButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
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
                // Any resource request whose URL ends in /like counts as the reader liking the
                // article; the first one sends CHANGE_DATA_TWO to any registered receiver, and
                // later ones are skipped through isClickLike.
                if (clickRedHeartUrl.endsWith("/like")) {
                    if (!isClickLike) {
                        // 如果用户点击url不再执行
                        Intent intent = new Intent("CHANGE_DATA_TWO");
                        ReadAllActivity.this.sendBroadcast(intent);
                        isClickLike = true;
                    }
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        // Called on every scroll change; the bottom check runs each time, so further scroll events
        // at the bottom apply the same height and visibility again.
        webView.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // getContentHeight is in CSS pixels, so it is multiplied by the scale to get
                // screen pixels. Example: content 1000 at scale 2.0 is 2000 px, and a 1600 px view
                // scrolled by 400 also reaches 2000. The difference is 0, so the bottom is
                // reached. A scale with a fraction leaves a fraction of a pixel, which counts too.
                float webViewContentHeight = webView.getContentHeight()
                        * webView.getScale();// webview的高度
                float webViewCurrentHeight = (webView.getHeight()
                        + webView.getScrollY());// 当前webview的高度
                Log.e("webViewContentHeight", webViewContentHeight + "----------"
                        + webViewCurrentHeight);
                webView.getContentHeight();
                Log.e("asdfdf", webView.getHeight() + "-----"
                        + read_title.getHeight() + "---"
                        + ImageToast.getStatusBarHeight(context) + "--"
                        + CommonUtils.getScreenHeight(context));
                if (Math.abs(webViewContentHeight - webViewCurrentHeight) < 1) {
                    // 滚动到底部时缩小webview，显示赞赏区域
                    int tipsHeight = haveTipsLayout.getHeight();
                    int titleHeight = read_title.getHeight();
                    Log.e("",
                            getResources().getDimension(
                                    R.dimen.daohang_title_height) + "");
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    ViewGroup.LayoutParams lp = webView
                            .getLayoutParams();
                    // The new height is the display height minus the current heights of the reward
                    // area, the title bar and the status bar, and 15 more pixels. Example: a 1920
                    // px display, a 300 px reward area, a 150 px title and a 75 px status bar give
                    // 1920 - 300 - 150 - 75 - 15 = 1380 px.
                    lp.height = wm.getDefaultDisplay().getHeight() - tipsHeight
                            - titleHeight
                            - ImageToast.getStatusBarHeight(context) - 15;
                    webView.setLayoutParams(lp);
                    // The reward area becomes visible only after the web view has been given its
                    // smaller height.
                    haveTipsLayout.setVisibility(View.VISIBLE);
                    Log.e("sfdsfddfdf", wm.getDefaultDisplay().getHeight()
                            + "--");
                }
            }
        });
    }

    /**
     * Fades in only a view that is INVISIBLE with footer_appear; a view that is VISIBLE or GONE is
     * left as it is.
     */
    public static void showwidgetAnimation(View mView, Context context) {
        if (View.INVISIBLE == mView.getVisibility()) {
            mView.setVisibility(View.VISIBLE);
            mView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.footer_appear));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:// 返回
                finish();
                break;
            case R.id.share_button: // 开始分享
                // Shares with the article's title, share URL, summary and image through
                // ShareUtils.
                ShareUtils.shareCestLaVie(this, mArticle.getTitle(),
                        mArticle.getShare_url(), mArticle.getSummary(),
                        mArticle.getImage());
                break;
            case R.id.reward_button:// 赞赏弹出层
                // A missing user or a user id of 0 counts as logged out, and the reader is sent to
                // LoginActivity instead of seeing the dialog; since onResume reloads user, the
                // next tap after logging in opens it.
                if (null == user || 0 == user.getUser_id()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                showRewardDialog();
                break;
            default:
                break;
        }
    }

    private void showRewardDialog() {
        rewardDialog.setCanceledOnTouchOutside(true);
        // Fresh content is inflated on every open, so the price label and both click listeners are
        // rebuilt each time, and tipsPrice points at the newest label.
        View view = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_reward_layout, null);
        tipsPrice = (TextView) view.findViewById(R.id.tips_price);
        tipsPrice.setText("￥" + mArticle.getReward_price());
        rewardDialog.setContentView(view);
        rewardDialog.show();
        // The dialog window is placed at the bottom with no decor padding, spans the full width
        // and wraps its content in height.
        Window window = rewardDialog.getWindow();
        // 显示在底部
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.tips_wechat).setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The app id is registered with the WeChat API before isWXAppInstalled is
						// checked; if WeChat is missing, the dialog stays open and only a toast
						// appears.
						msgApi.registerApp("YOUR_WECHAT_APP_ID");
						if (msgApi.isWXAppInstalled()) {
							rewardDialog.dismiss();
							showLoading(getResources().getString(
									R.string.main_loading));
							createOrder(WECHAT_PAY);
						} else {
							showToast(getResources().getString(
									R.string.no_install_we_chat));
						}
					}
				});
        view.findViewById(R.id.tips_zhifubao).setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Alipay choice has no install check: the dialog closes and the order
						// is created right away.
						rewardDialog.dismiss();
						showLoading(getResources().getString(
								R.string.main_loading));
						createOrder(ALIPAY_PAY);
					}
				});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any loading view still on screen is hidden when the activity returns to the foreground,
        // including the one callWeixinPay leaves up after handing off to WeChat.
        hiddenLoadingView();
        ShareUtils.hiddenLoadingView();
        user = App.getInstance().getUser(User.class);
    }

    /*
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the key event is still passed on to the base class
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 赞赏弹出层
     *
     * @param parent
     */
    private void showWindow(View parent) {
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(
                    R.layout.popupwindow_reward_layout, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowInit(view);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.alpha));
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                popupWindow.getWidth(), location[1] + location[1]);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void popupWindowInit(View view) {
        tipsPrice = (TextView) view.findViewById(R.id.tips_price);
        tipsPrice.setText("￥" + mArticle.getReward_price());

        final Button tipsWechat = (Button) view.findViewById(R.id.tips_wechat);
        final Button tipsZhifubao = (Button) view
                .findViewById(R.id.tips_zhifubao);
        tipsWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsWechat.setBackgroundColor(getResources().getColor(
                        R.color.text_style_color));
                tipsWechat.setTextColor(getResources().getColor(R.color.white));
                tipsZhifubao.setBackgroundColor(getResources().getColor(
                        R.color.white));
                tipsZhifubao.setTextColor(getResources().getColor(
                        R.color.popup_window_text_color));

                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                if (msgApi.isWXAppInstalled()) {
                    createOrder(WECHAT_PAY);
                    popupWindow.dismiss();
                } else {
                    showToast(getResources()
                            .getString(R.string.no_install_we_chat));
                }
            }
        });
        tipsZhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsZhifubao.setBackgroundColor(getResources().getColor(
                        R.color.text_style_color));
                tipsZhifubao.setTextColor(getResources().getColor(R.color.white));
                tipsWechat.setBackgroundColor(getResources().getColor(
                        R.color.white));
                tipsWechat.setTextColor(getResources().getColor(
                        R.color.popup_window_text_color));
                createOrder(ALIPAY_PAY);
                popupWindow.dismiss();
            }
        });

    }

    /*
     * 创建订单 type 打赏
     */
    private void createOrder(final int payType) {
        // First of two requests: it reserves an order for this article at its reward price with
        // the chosen pay_type, address_id 0 and want_time "reward". The payType captured here
        // later decides which response class onSuccess parses.
        RequestParams params = new RequestParams();
        params.put("object_id", mArticle.getArticle_id());
        params.put("type", type);
        params.put("address_id", 0);
        params.put("want_time", "reward");
        params.put("pay_type", payType);
        params.put("price", mArticle.getReward_price()); // 赞赏价格
        showLoading(getString(R.string.main_loading));
        HttpClient.post("/service/reserve", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // A network or HTTP failure hides the loading view and shows the
                        // network_or_server_error toast, with no further step.
                        hiddenLoadingView();
                        showToast(getString(R.string.network_or_server_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        hiddenLoadingView();
                        switch (payType) {
                            case WECHAT_PAY:
                                ReserveOrderOfWxPayResponse responseWx = JSONParser
                                        .fromJson(responseString,
                                                ReserveOrderOfWxPayResponse.class);
                                // A reserved WeChat order moves on to the prepare step. On failure
                                // the server's code is shown only when it is above 1000, so codes
                                // up to 1000 end with no message after the loading view is hidden.
                                if (responseWx.isSuccess()) {
                                    prepareWiChatPay(responseWx);
                                } else {
                                    // 打印错误码
                                    if (responseWx.getCode() > 1000) {
                                        hiddenLoadingView();
                                        CommonUtils.showResultString(responseWx.getCode());
                                    }
                                }
                                break;
                            case ALIPAY_PAY:
                                ReserveOrderOfAlipayResponse responseAl = JSONParser
                                        .fromJson(responseString,
                                                ReserveOrderOfAlipayResponse.class);
                                // The Alipay branch follows the same rule: success goes to
                                // prepareAlipayPay, and only codes above 1000 are shown.
                                if (responseAl.isSuccess()) {
                                    prepareAlipayPay(responseAl);
                                } else {
                                    // 打印错误码
                                    if (responseAl.getCode() > 1000) {
                                        hiddenLoadingView();
                                        CommonUtils.showResultString(responseAl.getCode());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 微信支付prepare
     */
    private void prepareWiChatPay(
            final ReserveOrderOfWxPayResponse orderInfo) {
        // Second request to /payment/prepare: type and order_id come from the reserve response's
        // data, while pay_type comes from the response's top level.
        RequestParams params = new RequestParams();
        params.put("type", orderInfo.getData().getPay_type());
        params.put("order_id", orderInfo.getData().getOrder_id());
        params.put("pay_type", orderInfo.getPay_type());
        HttpClient.post("/payment/prepare", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        hiddenLoadingView();
                        showToast(R.string.totem_server_error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        PrepareWeChatPayResponse response = JSONParser
                                .fromJson(responseString,
                                        PrepareWeChatPayResponse.class);

                        // The server-built PayReq must be stored in weixinPayRequest before
                        // callWeixinPay runs, because callWeixinPay reads the request only from
                        // that field.
                        if (response.isSuccess()) {
                            // 获取的微信信息
                            weixinPayRequest = response.getData().getPayReq();
                            // 调用微信支付
                            callWeixinPay();
                        } else {
                            // 打印错误码
                            if (response.getCode() > 1000) {
                                CommonUtils.showResultString(response.getCode());
                            }
                        }
                    }
                });
    }

    /**
     * 微信支付
     */
    private void callWeixinPay() {

        // Registers with the appId the server put in the PayReq. If registration fails, no request
        // is sent and the payment fails.
        Boolean registerResult = msgApi.registerApp(weixinPayRequest.appId);
        // If registration with the server's appId fails, nothing is sent to WeChat and the
        // pay_fail toast is shown.
        if (registerResult) {
            // 调用微信支付
            msgApi.sendReq(weixinPayRequest);
            // The loading view shown after sendReq stays up until onResume hides it when the
            // reader comes back from WeChat.
            showLoading(getString(R.string.main_loading));
        } else {
            showToast(getString(R.string.pay_fail));
        }
    }

    /**
     * 支付宝支付prepare
     */
    private void prepareAlipayPay(
            final ReserveOrderOfAlipayResponse orderInfo) {
        // A loading view covers the prepare request; both the failure and the success handler hide
        // it before anything else happens.
        showLoading(getString(R.string.main_loading));
        RequestParams params = new RequestParams();
        params.put("type", orderInfo.getData().getPay_type());
        params.put("order_id", orderInfo.getData().getOrder_id());
        params.put("pay_type", orderInfo.getPay_type());
        HttpClient.post("/payment/prepare", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        hiddenLoadingView();
                        showToast(R.string.totem_server_error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hiddenLoadingView();
                        PrepareAliPayResponse response = JSONParser.fromJson(
                                responseString, PrepareAliPayResponse.class);

                        // pay_info from the prepare response is passed unchanged to PayTask.pay;
                        // when the call fails, only codes above 1000 are shown.
                        if (response.isSuccess()) {
                            // 跳转到支付宝支付
                            gotoAlipayToPay(response.getData().getPay_info());
                        } else {
                            // 打印错误码
                            if (response.getCode() > 1000) {
                                CommonUtils.showResultString(response.getCode());
                            }
                        }
                    }
                });
    }

    /*
     * 调起支付宝支付
     */
    private void gotoAlipayToPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay returns only when the Alipay flow ends, so it runs on this new
                // thread, and its result string goes to mHandler under SDK_PAY_FLAG so the toast
                // appears on the main thread.
                PayTask alipay = new PayTask(ReadAllActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
