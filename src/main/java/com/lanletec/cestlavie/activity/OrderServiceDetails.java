/*
 * Displays an order loaded from /order/detail and drives its payment. onCreate reads the order id,
 * binds views and the pay-result receiver, then calls loadDate, whose success callback stores
 * order and lets fillData copy it into the views and set status. Paying runs from onClick to
 * createSelectPayWayDialog to prepareToPay, which posts /payment/prepare and hands the reply to
 * callWeixinPay or gotoAlipayToPay. Alipay's result comes back through mHandler on the main
 * thread. Tapping the item row fetches /order/server and opens ReserveActivity with the returned
 * data.
 */
package com.lanletec.cestlavie.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.AliPayPayResult;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.model.ReserveData;
import com.lanletec.cestlavie.pay.WeixinPayInfo;
import com.lanletec.cestlavie.response.OrderDetailsResponse;
import com.lanletec.cestlavie.response.OrderDetailsToReserverResponse;
import com.lanletec.cestlavie.response.PrepareAliPayResponse;
import com.lanletec.cestlavie.response.PrepareWeChatPayResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.ImageToast;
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

/**
 * Shows one order fetched by the "order_id" extra. Payment through WeChat or Alipay is offered
 * only while the loaded status is 10. The order is reloaded after a successful Alipay result and
 * on every "com.lanletec.cestlavie.payresult" broadcast.
 */
public class OrderServiceDetails extends BaseActivity implements
		OnClickListener {

	private Button navigationLeft;
	private Button navigationRight;
	private TextView navigationTitle;

	private ImageView IconImg;
	private TextView orderName, orderMobile, chefName, orderPrice,
			orderNumber, orderSubmitTime, serviceAddress, serviceTime,
			orderStatus;
	private RelativeLayout orderItemRelative;
	private ImageView orderItemBtn;
	private HighlightButton gotoPaybtn;

	/**
	 * Assigned only by a successful loadDate. prepareToPay reads its id, and the pay button's
	 * status 10 check keeps that from running before order is set, since status changes only in
	 * fillData right after order is assigned.
	 */
	private Order order;

	/**
	 * Taken from the order_id extra, 0 when the extra is absent; sent as order_id to both
	 * /order/detail and /order/server.
	 */
	private long orderId;

	/**
	 * Copy of the loaded order's status. It stays 0 until the first successful load, so until then
	 * the pay button only shows the cant_not_paid toast.
	 */
	private int status = 0;

	private LinearLayout serviceAddressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_service_details);
		orderId = getIntent().getLongExtra("order_id", 0);
		initViews();
		setListener();
		// Registered before the first load so a pay-result broadcast is handled for the whole life
		// of the screen; onDestroy unregisters it.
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

		orderName = (TextView) findView(R.id.order_name);
		orderMobile = (TextView) findView(R.id.order_mobile);
		chefName = (TextView) findView(R.id.chef_name);
		orderPrice = (TextView) findView(R.id.txt_price);
		orderNumber = (TextView) findView(R.id.order_number);
		orderSubmitTime = (TextView) findView(R.id.submit_time);
		serviceAddressLayout = (LinearLayout) findView(R.id.service_address_layout);
		serviceAddress = (TextView) findView(R.id.service_address);
		serviceTime = (TextView) findView(R.id.service_time);
		orderStatus = (TextView) findView(R.id.txt_order_status);

		orderItemRelative = (RelativeLayout) findView(R.id.relative_order_item);
		orderItemBtn = (ImageView) findView(R.id.ordet_item_btn);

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
		case R.id.relative_order_item:
			loadOrderDetailsToReserveData();
			break;
		case R.id.go_pay_btn:
			// Only status 10 opens the pay choice; every other value, including the initial 0,
			// just shows a toast.
			if (status == 10) {
				createSelectPayWayDialog();
			} else {
				showToast(getResources().getString(
						R.string.cant_not_paid));
			}
			break;
		case R.id.navigation_left:
			finish();
			break;
		case R.id.navigation_right:
			// Starts MainAvtivity and then finishes this screen, so it is removed from the back
			// stack.
			startActivity(new Intent(this, MainAvtivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	private void createSelectPayWayDialog() {
		final Dialog dialog = new Dialog(context, R.style.Dialog_FS);
		dialog.setCanceledOnTouchOutside(true);

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_pay_way, null);
		Button wxPayButton = (Button) view.findViewById(R.id.wx_pay_btn);
		Button alipayButton = (Button) view.findViewById(R.id.alipay_btn);

		dialog.setContentView(view);
		dialog.show();

		// The window is anchored to the bottom, given zero decor padding and sized to full width
		// with wrapped height, so the choice appears as a bottom sheet.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		view.findViewById(R.id.wx_pay_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Registers the WeChat API before asking whether WeChat is installed;
						// callWeixinPay registers again with the app id returned by the server.
						msgApi.registerApp("YOUR_WECHAT_APP_ID");
						if (msgApi.isWXAppInstalled()) {
							dialog.dismiss();
							// The dialog is dismissed only when WeChat is installed; otherwise it
							// stays open so the user can pick Alipay.
							showLoading("");
							prepareToPay(WECHAT_PAY);
						} else {
							showToast(getResources().getString(
									R.string.no_install_we_chat_please_select_other_pay));
						}
					}
				});

		view.findViewById(R.id.alipay_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Alipay path has no install check and goes straight to preparing the
						// payment.
						dialog.dismiss();
						prepareToPay(ALIPAY_PAY);
					}
				});
	}

	/**
	 * Asks the server to prepare a payment for the loaded order. payType is WECHAT_PAY (20) or
	 * ALIPAY_PAY (30), and the same value later selects which response class parses the reply.
	 */
	private void prepareToPay(final int payType) {
		showLoading(getString(R.string.main_loading));

		RequestParams params = new RequestParams();
		params.put("order_id", order.getOrder_id());
		params.put("pay_type", payType);
		HttpClient.post("/payment/prepare", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						hiddenLoadingView();
						showToast(getResources().getString(
								R.string.network_or_server_error));
					}

					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						hiddenLoadingView();
						switch (payType) {
						case WECHAT_PAY: {
							PrepareWeChatPayResponse responses = JSONParser
									.fromJson(s,
											PrepareWeChatPayResponse.class);
							if (responses.isSuccess()) {
								// Stores the server's pay data and a fresh PayReq in fields that
								// callWeixinPay reads, so both must be set before it runs.
								weixinPayInfo = responses.getData();
								payReq = new PayReq();
								callWeixinPay();
							} else {
								// Error codes of 1000 or below show nothing; only codes above 1000
								// reach CommonUtils.showResultString.
								if (responses.getCode() > 1000) {
									CommonUtils.showResultString(responses
											.getCode());
								}
							}
							break;
						}
						case ALIPAY_PAY: {
							PrepareAliPayResponse response = JSONParser
									.fromJson(s, PrepareAliPayResponse.class);
							if (response.isSuccess()) {
								// pay_info is handed unchanged to the Alipay SDK, which runs on a
								// background thread.
								gotoAlipayToPay(response.getData().getPay_info());
							} else {
								if (response.getCode() > 1000) {
									CommonUtils
											.showResultString(response.getCode());
								}
							}
							break;
						}
						default:
							break;
						}
					}
				});
	}

	/**
	 * 调用微信支付
	 */
	IWXAPI api;
	PayReq payReq;

	/**
	 * Filled by the WeChat branch of prepareToPay; callWeixinPay copies each of its fields into
	 * payReq.
	 */
	WeixinPayInfo weixinPayInfo;

	/**
	 * Copies every prepared field into payReq and sends it through msgApi. This method gets no
	 * result back; the reload after a WeChat payment comes from the receiver handling the
	 * pay-result broadcast.
	 */
	private void callWeixinPay() {
		msgApi.registerApp(weixinPayInfo.getAppid());

		payReq.appId = weixinPayInfo.getAppid();
		payReq.partnerId = weixinPayInfo.getPartnerid();
		payReq.prepayId = weixinPayInfo.getPrepayid();
		payReq.packageValue = weixinPayInfo.getPackageValue();
		payReq.nonceStr = weixinPayInfo.getNoncestr();
		payReq.timeStamp = weixinPayInfo.getTimestamp();
		payReq.sign = weixinPayInfo.getSign();
		msgApi.sendReq(payReq);
	}

	private void registerReceicer() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanletec.cestlavie.payresult");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceicer in onCreate; the receiver would otherwise stay registered
		// after the activity is gone.
		unregisterReceiver(receiver);
	}

	WxPayReceiver receiver = new WxPayReceiver();

	public class WxPayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared case-insensitively, although the filter already limits
			// delivery to this action.
			if (intent.getAction().equalsIgnoreCase("com.lanletec.cestlavie.payresult")) {
				loadDate();
			}
		}
	}
	
	/**
	 * Created during field initialisation with this activity as context; the WeChat dialog button
	 * and callWeixinPay both register and use it.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Falls back to the default order image when the thumb URL is empty or loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.order_collection_default_img)
			.showImageForEmptyUri(R.drawable.order_collection_default_img)
			.build();

	/**
	 * Value of Message.what for the Alipay result posted from the pay thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Sent as pay_type to /payment/prepare and used there to choose the response parser.
	 */
	private final int WECHAT_PAY = 20;
	private final int ALIPAY_PAY = 30;

	/**
	 * PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread. Its raw
	 * result string goes to mHandler as an SDK_PAY_FLAG message.
	 */
	private void gotoAlipayToPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderServiceDetails.this);
				// 调用支付接口，获取支付结果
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

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and can show
	 * toasts and start loadDate.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AliPayPayResult payResult = new AliPayPayResult(
						(String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// Only 9000 reloads the order. Any other status, 8000 included, shows the
					// pay_fail toast and leaves the screen as it is.
					ImageToast.showToast(context, getResources().getString(R.string.pay_success), 1000);
					loadDate();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Posts orderId to /order/detail. On success it replaces order and refreshes every view
	 * through fillData, so repeated calls only redraw the same screen.
	 */
	private void loadDate() {
		showLoading(getString(R.string.main_loading));

		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		HttpClient.post("/order/detail", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						hiddenLoadingView();
						ImageToast.showToast(context, getResources().getString(
								R.string.network_or_server_error), 1000);
					}

					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						hiddenLoadingView();
						OrderDetailsResponse response = JSONParser.fromJson(s,
								OrderDetailsResponse.class);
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
		// Only the first item is read, so an order with no items would fail here. A first-item
		// type of 20 or 60 hides the service address row, and nothing here shows it again, so
		// later reloads keep it hidden.
		int type = order.getItems().get(0).getType();
		if (type == 20 || type == 60) {
			serviceAddressLayout.setVisibility(View.GONE);
		}
		imageLoader.displayImage(order.getItems().get(0).getThumb(),
				IconImg, options);
		orderName.setText(order.getReceiver_name());
		orderMobile.setText(order.getDelivery().getMobile());
		chefName.setText(order.getDelivery().getContact());
		orderPrice.setText(getResources().getString(R.string.yuan)
				+ order.getTotal_price());
		orderNumber.setText(order.getOrder_no());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// create_time must be a decimal string of epoch milliseconds; Long.parseLong throws
		// NumberFormatException otherwise. The date is formatted in the device's default time
		// zone.
		String sd = sdf.format(new Date(Long.parseLong(order.getCreate_time())));
		orderSubmitTime.setText(sd);
		serviceAddress.setText(order.getDelivery().getAddress());
		serviceTime.setText(order.getWant_time());
		status = order.getStatus();
		showOrderStatus();
	}

	/**
	 * The checks are independent and at most one matches. Status 10 keeps the pay button, and each
	 * other listed code hides it. An unlisted status leaves the previous label and button state
	 * unchanged.
	 */
	private void showOrderStatus() {
		if (status == 10) {
			orderStatus.setText(getResources().getString(
					R.string.status_no_paid));
		}
		if (status == 20) {
			orderStatus.setText(getResources().getString(R.string.status_paid));
			gotoPaybtn.setVisibility(View.GONE);
		}
		if (status == 30) {
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus
					.setText(getResources().getString(R.string.status_check));
		}
		if (status == 40) {
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(
					R.string.status_check_pass));
		}
		if (status == 50) {
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(
					R.string.status_finish));
		}
		if (status == 60) {
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(
					R.string.status_is_lose));
		}
		if (status == 100) {
			gotoPaybtn.setVisibility(View.GONE);
			orderStatus.setText(getResources().getString(
					R.string.status_cancled));
		}
	}

	/**
	 * Fetches the data that ReserveActivity needs for this order. A successful reply with null
	 * data only hides the loader.
	 */
	private void loadOrderDetailsToReserveData() {
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		HttpClient.post("/order/server", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						hiddenLoadingView();
						showToast(getResources().getString(
								R.string.network_or_server_error));
					}

					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						hiddenLoadingView();
						OrderDetailsToReserverResponse response = JSONParser
								.fromJson(s,
										OrderDetailsToReserverResponse.class);
						if (response.isSuccess()) {
							if (response.getData() != null) {
								gotoReserve(response.getData());
							}
						} else {
							if (response.getCode() > 1000) {
								CommonUtils.showResultString(response.getCode());
							}
						}
					}
				});
	}

	/**
	 * Copies each ReserveData field into an extra of the same meaning for ReserveActivity.
	 */
	private void gotoReserve(ReserveData reserveData) {
		Intent intent = new Intent(this, ReserveActivity.class);
		intent.putExtra("type", reserveData.getType());
		intent.putExtra("object_id", reserveData.getObject_id());
		intent.putExtra("imgUrl", reserveData.getImage());
		intent.putExtra("detail_url", reserveData.getDetail_url());
		intent.putExtra("price", reserveData.getPrice());
		intent.putExtra("title", reserveData.getTitle());
		intent.putExtra("speciality", reserveData.getSpeciality());
		intent.putExtra("status", reserveData.getStatus());
		intent.putExtra("share_url", reserveData.getShare_url());
		startActivity(intent);
	}
}
