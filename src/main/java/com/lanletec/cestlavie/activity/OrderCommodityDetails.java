/*
 * Shows one order fetched from the server by the id in the launching intent, and lets the user pay
 * it through WeChat or Alipay while its status is 10. onCreate wires views and listeners,
 * registers a broadcast receiver and calls loadDate. A successful load stores the order and calls
 * fillData, which sets the status field that both showOrderStatus and the pay button read. Paying
 * goes through prepareToPay, which posts the order id and a pay type to the server and hands the
 * reply to callWeixinPay or gotoAlipayToPay. After a payment, either the pay-result broadcast or
 * an Alipay status of 9000 calls loadDate again, so the screen shows the new status.
 */
package com.lanletec.cestlavie.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.AliPayPayResult;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.pay.WeixinPayInfo;
import com.lanletec.cestlavie.response.OrderDetailsResponse;
import com.lanletec.cestlavie.response.PrepareAliPayResponse;
import com.lanletec.cestlavie.response.PrepareWeChatPayResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.youzan.WeiActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class OrderCommodityDetails extends BaseActivity implements OnClickListener {

	private Button navigationLeft;

	private Button navigationRight;
	private TextView navigationTitle;

	private ImageView IconImg;
	private TextView chefName;
	private TextView orderPrice;

	private TextView orderNumber;
	private TextView orderSubmitTime;

	private TextView receiveName;
	private TextView receivePhone;
	private TextView receiveAddress;

	private TextView orderStatus;

	private RelativeLayout orderItemRelative;

	private HighlightButton gotoPaybtn;

	/**
	 * Read from the "order_id" extra, 0 when the extra is absent, and sent unchanged in every
	 * detail request.
	 */
	private long orderId;

	/**
	 * Null until the first successful detail response, then replaced on each reload.
	 */
	private Order order;
	/**
	 * Copied from the order in fillData and 0 until then, so before data arrives the pay button
	 * only shows the cannot-pay toast.
	 */
	private int status;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.head_def)
			.showImageForEmptyUri(R.drawable.head_def).build();

	WeixinPayInfo weixinPayInfo;

	IWXAPI api;

	/**
	 * Pay-type codes sent to the server as "pay_type" and switched on again when the prepare reply
	 * arrives.
	 */
	private final int WECHAT_PAY = 20;
	private final int ALIPAY_PAY = 30;

	/**
	 * Tags the message that carries the Alipay result string from the payment thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	PayReq payReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_commodity_details);
		orderId = getIntent().getLongExtra("order_id", 0);
		initViews();
		setListener();
		// Registered before the first load and unregistered in onDestroy, so the receiver lives
		// exactly as long as the activity.
		registerReceicer();
		loadDate();
	}

	private void initViews() {
		navigationTitle = (TextView) findView(R.id.navigation_title);
		navigationTitle.setText(getResources().getString(R.string.order_details));
		navigationLeft = (Button) findView(R.id.navigation_left);
		navigationRight = (Button) findView(R.id.navigation_right);
		navigationTitle = (TextView) findView(R.id.navigation_title);
		IconImg = (ImageView) findView(R.id.img_order_details);
		chefName = (TextView) findView(R.id.chef_name);
		orderPrice = (TextView) findView(R.id.txt_price);
		orderNumber = (TextView) findView(R.id.order_number);
		orderSubmitTime = (TextView) findView(R.id.submit_time);
		receiveName = (TextView) findView(R.id.receive_name);
		receivePhone = (TextView) findView(R.id.receive_phone);
		receiveAddress = (TextView) findView(R.id.receive_address);
		orderStatus = (TextView) findView(R.id.txt_order_status);
		orderItemRelative = (RelativeLayout) findView(R.id.relative_order_item);

		gotoPaybtn = (HighlightButton) findView(R.id.go_pay_btn);

	}

	private void setListener() {
		navigationLeft.setOnClickListener(this);
		navigationRight.setOnClickListener(this);
		orderItemRelative.setOnClickListener(this);
		gotoPaybtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_left :
				finish();
				break;
			case R.id.navigation_right :
				startActivity(new Intent(OrderCommodityDetails.this, MainAvtivity.class));
				finish();
				break;
			case R.id.relative_order_item :
				/************************************************* 跳转到商品详情 **********************************************************************/
				if (order == null) {
					break;
				}
				// The order's want_time value is used as the page URL; when it is null or empty
				// the item is reported as sold out and nothing opens.
				String url = order.getWant_time();
				if (order.getWant_time() == null || order.getWant_time().equalsIgnoreCase("")) {
					showToast(getResources().getString(R.string.already_sale_out));
				} else {
					// The delivery contact is passed to the page as the goods name.
					String goodsName = order.getDelivery().getContact();
					Intent intent = new Intent(OrderCommodityDetails.this, WeiActivity.class);
					intent.putExtra("is_OrderDetail", true);
					intent.putExtra("url", url);
					intent.putExtra("goodsName", goodsName);
					startActivity(intent);
				}
				break;
			case R.id.go_pay_btn :
				/************************************************* 支付 **********************************************************************/
				if (status == 10) {
					// Only status 10, shown as not yet paid, opens the pay-way picker; any other
					// status, including 0 before loading, gives a toast instead.
					createSelectPayWayDialog();
					// 调用支付宝或微信的接口进行支付
				} else {
					showToast(getResources().getString(R.string.cant_not_paid));
				}
				break;
		}
	}

	private void createSelectPayWayDialog() {
		final Dialog dialog = new Dialog(context, R.style.Dialog_FS);
		dialog.setCanceledOnTouchOutside(true);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_pay_way, null);
		Button wxPayButton = (Button) view.findViewById(R.id.wx_pay_btn);
		Button alipayButton = (Button) view.findViewById(R.id.alipay_btn);
		dialog.setContentView(view);
		dialog.show();

		// The window is docked at the bottom with its padding removed and set to full width, so
		// the picker spans the screen edge to edge.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		view.findViewById(R.id.wx_pay_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				msgApi.registerApp("YOUR_WECHAT_APP_ID");
				// WeChat is used only when its app is installed; otherwise the dialog stays open
				// with a toast, so the user can still pick Alipay.
				if (msgApi.isWXAppInstalled()) {
					dialog.dismiss();
					showLoading("");
					prepareToPay(WECHAT_PAY);
				} else {
					showToast(getResources().getString(R.string.no_install_we_chat_please_select_other_pay));
				}
			}
		});

		view.findViewById(R.id.alipay_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				prepareToPay(ALIPAY_PAY);
			}
		});
	}

	// 预支付支付，获取支付信息,并且显示
	private void prepareToPay(final int payType) {
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		// Uses the id from the loaded order rather than orderId; payType is 20 or 30.
		params.put("order_id", order.getOrder_id());
		params.put("pay_type", payType);
		HttpClient.post("/payment/prepare", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hiddenLoadingView();
				showToast(getString(R.string.network_or_server_error));
			}

			@SuppressWarnings("incomplete-switch")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();

				// The reply is parsed by the pay type captured from the call. Only 20 and 30 are
				// ever passed, so there is no default branch.
				switch (payType) {
					case WECHAT_PAY :
						PrepareWeChatPayResponse responses = JSONParser.fromJson(responseString, PrepareWeChatPayResponse.class);
						if (responses.isSuccess()) {
							weixinPayInfo = responses.getData();

							// A new PayReq is made for each payment, and callWeixinPay fills it
							// from weixinPayInfo.
							payReq = new PayReq();

							callWeixinPay();
						} else {
							// Error codes above 1000 get a message from CommonUtils; codes up to
							// 1000 give no feedback.
							if (responses.getCode() > 1000) {
								CommonUtils.showResultString(responses.getCode());
							}
						}
						break;
					case ALIPAY_PAY :
						PrepareAliPayResponse response = JSONParser.fromJson(responseString, PrepareAliPayResponse.class);
						if (response.isSuccess()) {
							gotoAlipayToPay(response.getData().getPay_info());
						} else {
							if (response.getCode() > 1000) {
								CommonUtils.showResultString(response.getCode());
							}
						}
						break;
				}

			}
		});
	}

	/**
	 * Created with the activity and no app id. callWeixinPay registers it with the app id returned
	 * by the server before each request.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private void callWeixinPay() {
		msgApi.registerApp(weixinPayInfo.getAppid());

		payReq.appId = weixinPayInfo.getAppid();
		payReq.partnerId = weixinPayInfo.getPartnerid();
		payReq.prepayId = weixinPayInfo.getPrepayid();
		payReq.packageValue = weixinPayInfo.getPackageValue();
		payReq.nonceStr = weixinPayInfo.getNoncestr();
		payReq.timeStamp = weixinPayInfo.getTimestamp();
		payReq.sign = weixinPayInfo.getSign();
		// sendReq only dispatches the request. This screen refreshes when the
		// "com.lanletec.cestlavie.payresult" broadcast arrives.
		msgApi.sendReq(payReq);

	}

	WxPayReceiver receiver = new WxPayReceiver();

	private void registerReceicer() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanletec.cestlavie.payresult");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Reloads the order whenever the pay-result action arrives; the action check repeats what the
	 * registered filter already enforces.
	 */
	public class WxPayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.lanletec.cestlavie.payresult")) {
				loadDate();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void gotoAlipayToPay(final String payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
		// result string to mHandler.
		Runnable payRunnable = new Runnable() {

			public void run() {
				PayTask alipay = new PayTask(OrderCommodityDetails.this);
				// 调用支付接口
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("incomplete-switch")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SDK_PAY_FLAG :
					AliPayPayResult payResult = new AliPayPayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// Only 9000 counts as paid and triggers a reload. 8000 and every other status
					// show the failure toast and leave the displayed order as it was.
					if (TextUtils.equals(resultStatus, "9000")) {
						ImageToast.showToast(context, getResources().getString(R.string.pay_success), 1000);
						loadDate();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
					} else {
						ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
					}

					break;
			}
		};
	};

	/** 加载订单数据 */
	private void loadDate() {
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		// On failure or an unsuccessful reply, order and the views keep whatever the previous load
		// set.
		HttpClient.post("/order/detail", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hiddenLoadingView();
				showToast(getString(R.string.network_or_server_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();

				OrderDetailsResponse response = JSONParser.fromJson(responseString, OrderDetailsResponse.class);
				if (response.isSuccess()) {
					order = response.getData();
					fillData();
				} else {
					if (response.getCode() > 1000) {
						CommonUtils.showResultString(response.getCode());
					}
				}
			}
		});
	}

	private void fillData() {
		// Requires the order to have at least one item, since get(0) throws on an empty list.
		imageLoader.displayImage(order.getItems().get(0).getThumb(), IconImg, options);
		chefName.setText(order.getDelivery().getContact());
		orderPrice.setText(getResources().getString(R.string.yuan) + order.getTotal_price());

		orderNumber.setText(order.getOrder_no());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// create_time must be a numeric string of epoch milliseconds; it is formatted in the
		// device's time zone, and a non-numeric value throws NumberFormatException.
		String sd = sdf.format(new Date(Long.parseLong(order.getCreate_time())));
		orderSubmitTime.setText(sd);
		receiveName.setText(order.getReceiver_name());
		receivePhone.setText(order.getDelivery().getMobile());
		receiveAddress.setText(order.getDelivery().getAddress());
		status = order.getStatus();
		showOrderStatus();
	}

	/**
	 * Every known status except 10 hides the pay button, and nothing here shows it again, so it
	 * stays hidden after a reload. An unknown status leaves the text and the button unchanged.
	 */
	private void showOrderStatus() {
		if (status == 10) { // 尚未付款
			orderStatus.setText(getResources().getString(R.string.status_no_paid));
		}
		if (status == 20) { // 等待卖家接单
			orderStatus.setText(getResources().getString(R.string.status_wait_confirn));
			gotoPaybtn.setVisibility(View.GONE);
		}
		if (status == 30) { // 等待物流卖家安排快递
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(R.string.status_wait_logistics));
		}
		if (status == 40) { // 卖家已发货,物流配送中
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(R.string.status_already_send_out));
		}
		if (status == 50) { // 已签收
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(R.string.status_already_sign_for));
		}
		if (status == 60) { // 退款成功
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(R.string.status_refund_success));
		}
		if (status == 70) { // 丢包
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(R.string.status_lose));
		}
	}

}
