/*
 * Collects a reservation (an address or a typed name and phone, plus a service time picked in a
 * wheel dialog) and pays for it through WeChat or Alipay. onCreate reads type, object_id and a
 * TimeList from the starting intent, builds the form, and loads the user's addresses to prefill
 * the default one. A pay button runs verificationInformation, createOrder posts /service/reserve,
 * a prepare step posts /payment/prepare, and then the payment SDK is launched. The Alipay result
 * comes back through mHandler and the WeChat result through the WxPayReceiver broadcast, and both
 * end on OrderListActivity. The flags isSelectAddress and isSelectTime are set by address loading,
 * the address picker and the time dialog, and they gate verification.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.model.AliPayPayResult;
import com.lanletec.cestlavie.model.PhoneNumberTextWatcher;
import com.lanletec.cestlavie.model.Time;
import com.lanletec.cestlavie.model.TimeList;
import com.lanletec.cestlavie.response.AddressResponse;
import com.lanletec.cestlavie.response.PrepareAliPayResponse;
import com.lanletec.cestlavie.response.PrepareWeChatPayResponse;
import com.lanletec.cestlavie.response.ReserveOrderOfAlipayResponse;
import com.lanletec.cestlavie.response.ReserveOrderOfWxPayResponse;
import com.lanletec.cestlavie.response.TimeListResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.widget.wheel.widget.OnWheelChangedListener;
import com.lanletec.cestlavie.widget.wheel.widget.WheelView;
import com.lanletec.cestlavie.widget.wheel.widget.adapters.ArrayWheelAdapter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;
import totem.widget.TextShadowButton;

/**
 * Acts as the click listener for every view wired in setListener and as the wheel's change
 * listener; onChanged is empty, so the chosen time is read only when the dialog's confirm button
 * is pressed.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    private TextView titleTxt, confirmReserverInformation, addressTextView, moneyTextView, serviceTime;
    private EditText nameTextView, telTextView;
    private Button backXieHouDetailsBtn, backMainBtn, alipayButton, wechatPayButton;
    /**
     * Labels shown in the wheel, rebuilt from timeList each time the dialog opens; the confirm
     * button indexes this array by the wheel position.
     */
    private String[] timeItem;
    HighlightButton timeBtn, addressBtn, nameBtn;
    private WheelView selectTimeWheelView;
    /**
     * Id of the reserved item, from the intent extra object_id (0 if absent); sent as object_id to
     * /service/reserve and as chef_id, feast_id or course_id by getTime.
     */
    private long objectId;
    /**
     * Parsed from the chosen Address's trimmed address_id; createOrder sends it only for types
     * other than 20 and 60.
     */
    private long addressId;
    private String currentTime;
    /**
     * Intent extra that selects the flow (10, 20 or 60 per the comment on createOrder); it
     * branches the layout, validation, request endpoints and order parameters.
     */
    private int type;
    private ArrayList<Address> addressList = null;
    private Integer[] moneyList;
    RelativeLayout relativeAddress, relativeTime, relativeName;
    /**
     * Tags the Message carrying the Alipay result string; mHandler acts only on this what value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Order id from the reserve response, set after the prepare request has been started; it stays
     * 0 until an order is created.
     */
    private long orderId = 0;

    /**
     * Pay codes sent as pay_type to /service/reserve; its response handler has branches only for
     * WECHAT_PAY and ALIPAY_PAY.
     */
    private final int CARD_PAY = 10;//一卡通支付
    private final int WECHAT_PAY = 20;//微信支付
    private final int ALIPAY_PAY = 30;//支付宝支付
    private int BALANCE = -365;//余额支付
    /**
     * TimeList passed in as the serializable extra "time"; the time row opens the dialog only when
     * it is non-null and its list is non-empty.
     */
    private TimeList time;
    private List<Time> timeList;

    /**
     * Request code for AddressListActivity; onActivityResult compares this value (1) with the
     * result code the picker returns.
     */
    private static final int ADDRESS = 1;

    /**
     * Built once in initView and reused; each call to createSelectTimeDialog replaces its content
     * view.
     */
    private Dialog selectTimeDialog;

    /**
     * WeChat API used for payment; onClick registers it with one app id, and callWeixinPay
     * registers it again with the appId from the server's PayReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Filled from the /payment/prepare response and read by callWeixinPay.
     */
    PayReq weixinPayRequest;
    final IWXAPI api = WXAPIFactory.createWXAPI(AppointmentActivity.this, null);
    /**
     * Registered at the start of onCreate and unregistered in onDestroy; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the two calls must stay
     * paired.
     */
    WxPayReceiver receiver = new WxPayReceiver();
    private TextShadowButton cansel_dialog, ok_dialog;


    /**
     * Set by showAddress or onActivityResult, and forced to true by verificationInformation for
     * types 20 and 60, which have no address row; it is never reset.
     */
    private boolean isSelectAddress = false;
    /**
     * Set only by the dialog's confirm button and never cleared.
     */
    private boolean isSelectTime = false;

    /**
     * Expects the spaced 13-character form: 1, then 3, 5, 7 or 8, one digit, a space, four digits,
     * a space and four digits, e.g. "137 1234 5678".
     */
    private String phoneNum_format = "^[1][3578]\\d{1}\\s{1}\\d{4}\\s{1}\\d{4}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_layout);

        // The receiver is registered before anything else so that the unregister in onDestroy
        // always has a matching registration.
        registerReceicer();
        type = getIntent().getIntExtra("type", 0);
        objectId = getIntent().getLongExtra("object_id", 0);
        time = (TimeList) getIntent().getSerializableExtra("time");

        // initView must run before setListener, because the views it looks up are the ones that
        // get listeners; loadAddressDatas runs last because its callback writes into those views.
        initView();
        setListener();
        loadAddressDatas();
    }

    private void initView() {
        backXieHouDetailsBtn = (Button) findView(R.id.navigation_left);
        backMainBtn = (Button) findView(R.id.navigation_right);
        titleTxt = (TextView) findView(R.id.navigation_title);
        titleTxt.setText(getResources().getString(R.string.reserve_title));
        confirmReserverInformation = (TextView) findView(R.id.confirm_reserver_information);
        addressTextView = (TextView) findView(R.id.address_textview);
        nameTextView = (EditText) findView(R.id.txt_name);
        telTextView = (EditText) findView(R.id.tel_textview);
        moneyTextView = (TextView) findView(R.id.money_textview);
        // The price is shown exactly as the caller passed it in the string extra; nothing here
        // computes it.
        moneyTextView.setText(getIntent().getStringExtra("price"));
        wechatPayButton = (Button) findView(R.id.wechat_pay_button);
        alipayButton = (Button) findView(R.id.alipay_Button);
        // WeChat starts with the selected style; each pay button click restyles both buttons to
        // mark the one pressed.
        wechatPayButton.setBackgroundResource(R.drawable.pay_btn_appointment_select);
        wechatPayButton.setTextColor(getResources().getColor(R.color.white));
        alipayButton.setBackgroundResource(R.drawable.pay_btn_appointment_unselect);
        alipayButton.setTextColor(getResources().getColor(R.color.light_text_gray));
        moneyList = new Integer[]{2000, 3000, 4000, 5000};

        relativeAddress = (RelativeLayout) findView(R.id.relative_address);
        relativeName = (RelativeLayout) findView(R.id.relative_name);
        relativeTime = (RelativeLayout) findView(R.id.relative_time);

        addressBtn = (HighlightButton) findView(R.id.address_btn);
        nameBtn = (HighlightButton) findView(R.id.name_btn);
        timeBtn = (HighlightButton) findView(R.id.time_btn);

        serviceTime = (TextView) findView(R.id.service_time);
        telTextView.addTextChangedListener(new PhoneNumberTextWatcher(telTextView));

        // Type 60 swaps the header and title for sign-up wording.
        if (type == 60) {
            confirmReserverInformation.setText(getResources().getString(R.string.confirm_sign_up_information));
            titleTxt.setText(getResources().getString(R.string.want_join));
        }
        selectTimeDialog = new Dialog(context, R.style.Dialog_FS);
        selectTimeDialog.setCanceledOnTouchOutside(true);

        // Types 20 and 60 hide the address row and take a typed name and phone; other types fill
        // both from an address. nameBtn is hidden on both branches.
        if (type == 20 || type == 60) {
            relativeAddress.setVisibility(View.GONE);
            nameBtn.setVisibility(View.GONE);
            nameTextView.setEnabled(true);
            telTextView.setEnabled(true);
            nameTextView.setHint(getResources().getString(R.string.enter_name_course));
            telTextView.setHint(getResources().getString(R.string.enter_phone_course));
        } else {
            nameBtn.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        backXieHouDetailsBtn.setOnClickListener(this);
        backMainBtn.setOnClickListener(this);
        wechatPayButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        relativeAddress.setOnClickListener(this);
        relativeTime.setOnClickListener(this);
        addressBtn.setOnClickListener(this);
        nameBtn.setOnClickListener(this);
        timeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_address:
            case R.id.address_btn:
            // The name button opens the same address picker as the address row.
            case R.id.name_btn:
                getAddress();
                break;
            case R.id.relative_time:
            case R.id.time_btn:
                // The time list comes from the intent here; if it is missing or empty, the click
                // does nothing.
                if (time != null && time.getTimeList().size() > 0) {
                    timeList = time.getTimeList();
                    createSelectTimeDialog();
                }
                break;
            case R.id.card_pay_button:
                createOrder(CARD_PAY);
                startActivity(new Intent(AppointmentActivity.this, RechargeActivity.class));
                finish();
                break;
            case R.id.wechat_pay_button:
                wechatPayButton.setBackgroundResource(R.drawable.pay_btn_appointment_select);
                wechatPayButton.setTextColor(getResources().getColor(R.color.white));
                alipayButton.setBackgroundResource(R.drawable.pay_btn_appointment_unselect);
                alipayButton.setTextColor(getResources().getColor(R.color.light_text_gray));

                // The WeChat path validates first, then registers the app, then checks that the
                // WeChat client is installed; a failed registration shows nothing.
                if (verificationInformation()) {
                    registerResult = msgApi.registerApp("YOUR_WECHAT_APP_ID");
                    if (registerResult) {
                        if (msgApi.isWXAppInstalled()) {
                            createOrder(WECHAT_PAY);
                            // The loading view appears while the reserve request runs; the request
                            // callbacks, callWeixinPay or onResume hide it.
                            showLoading(getString(R.string.main_loading));
                        } else {
                            showToast(getResources().getString(R.string.no_install_we_chat));
                        }
                    }
                }

                break;
            case R.id.alipay_Button:
                wechatPayButton.setBackgroundResource(R.drawable.pay_btn_appointment_unselect);
                wechatPayButton.setTextColor(getResources().getColor(R.color.light_text_gray));
                alipayButton.setBackgroundResource(R.drawable.pay_btn_appointment_select);
                alipayButton.setTextColor(getResources().getColor(R.color.white));

                // Alipay needs no registration or install check, so a valid form goes straight to
                // createOrder.
                if (verificationInformation()) {
                    createOrder(ALIPAY_PAY);
                    showLoading(getString(R.string.main_loading));
                }

                break;
            case R.id.navigation_left:
                finish();
                break;
            case R.id.navigation_right:
                // Opens the main screen and finishes this one instead of just going back.
                Intent intent = new Intent(AppointmentActivity.this, MainAvtivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.cancel_dialog:
                selectTimeDialog.dismiss();
                break;
            case R.id.ok_dialog:
                selectTimeDialog.dismiss();
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and toasts only the first one that fails; it returns true
     * only when every check passes. For example, the name "A" passes the empty and emoji checks
     * but fails the two-character minimum.
     */
    private boolean verificationInformation() {
        boolean result = false;
        String name = nameTextView.getText().toString().trim();

        // These types have no address, so the address check is satisfied here, and the flag keeps
        // that value afterward.
        if (type == 20 || type == 60) {
            isSelectAddress = true;
        }

        //验证地址
        if (!isSelectAddress) {
            showToast(getResources().getString(R.string.select_address_please));
        } else if (nameTextView.getText().toString().trim().length() == 0) {//验证姓名
            showToast(getResources().getString(R.string.please_enter_name));
        } else if (CommonUtils.containsEmoji(name)){
            showToast(getResources().getString(R.string.can_not_contains_emoji));
        } else if (name.length() < 2){
            showToast(getResources().getString(R.string.name_is_two_fifteen));
        } else if (telTextView.getText().toString().trim().length() == 0) {//验证手机号码
            showToast(getResources().getString(R.string.please_enter_phone));
        } else if (telTextView.getText().toString().trim().length() == 13 && telTextView.getText().toString().trim().matches(phoneNum_format)) {
            //验证服务时间
            if (!isSelectTime) {
                showToast(getResources().getString(R.string.select_service_time_please));
            } else {
                result = true;
            }
        } else {
            showToast(getResources().getString(R.string.phone_format_erro));
        }


        return result;
    }

    //获取地址
    private void getAddress() {
        Intent intent = new Intent(AppointmentActivity.this, AddressListActivity.class);
        // Passes the value 10 as the "where" extra to the address list screen.
        intent.putExtra("where", 10);
        startActivityForResult(intent, ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the Address from the Serializable "address" entry inside the "data" bundle extra,
        // but only when the result code equals ADDRESS.
        switch (resultCode) {
            case ADDRESS:
                Address address = (Address) data.getBundleExtra("data").getSerializable("address");
                if(address != null){
                    // The parts are joined with no separators: province, city, district, then
                    // street address.
                    addressTextView.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());
                    telTextView.setText(address.getMobile());
                    nameTextView.setText(address.getReal_name());
                    // Long.parseLong throws NumberFormatException if the trimmed id is not a
                    // decimal number.
                    addressId = Long.parseLong(address.getAddress_id().trim());
                    isSelectAddress = true;
                }
                break;
        }
    }

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main Looper; this lets the Alipay worker thread deliver its result here, where views can
     * be updated and activities started.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Each branch ends by opening OrderListActivity and finishing; only the toast text
                // differs (success for 9000, failure for 8000 and anything else).
                case SDK_PAY_FLAG:
                    AliPayPayResult payResult = new AliPayPayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ImageToast.showToast(context, getResources().getString(R.string.pay_success), 1000);
                        Intent intent = new Intent(AppointmentActivity.this, OrderListActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
                        Intent intent = new Intent(AppointmentActivity.this, OrderListActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ImageToast.showToast(context, getResources().getString(R.string.pay_fail), 1000);
                        Intent intent = new Intent(AppointmentActivity.this, OrderListActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    break;
                default:

            }
        }
    };


    /**
     * Holds the result of the registration done in onClick; callWeixinPay keeps its own local
     * result.
     */
    private boolean registerResult = false;


    //选择时间
    private void createSelectTimeDialog() {
        // A fresh layout is inflated on each open, so the button listeners below are attached
        // again every time.
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_select_time, null);

        selectTimeWheelView = (WheelView) viewDialog.findViewById(R.id.reserve_select_time_dialog_wheel_view);
        selectTimeWheelView.addChangingListener(this);
        cansel_dialog = (TextShadowButton)viewDialog.findViewById(R.id.cancel_dialog);
        ok_dialog = (TextShadowButton)viewDialog.findViewById(R.id.ok_dialog);

        selectTimeWheelView.setVisibleItems(7);

        // The labels are rebuilt from timeList; if that list is null or empty, no adapter is set
        // and timeItem keeps its earlier value.
        if (timeList != null && timeList.size() > 0) {
            int size = timeList.size();
            timeItem = new String[size];
            for (int i = 0; i < size; i++) {
                timeItem[i] = timeList.get(i).getTime();
            }
            selectTimeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, timeItem));
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        selectTimeDialog.setContentView(viewDialog);
        Window dialogWindow = selectTimeDialog.getWindow();

        // After show(), the window is pinned to the bottom of the screen, its decor padding is
        // removed, and it is sized to full width with the height wrapped to its content.
        selectTimeDialog.show();

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label at the current wheel index becomes the service time text, which
                // createOrder later sends as want_time.
                serviceTime.setText(timeItem[selectTimeWheelView.getCurrentItem()]);
                selectTimeDialog.dismiss();
                isSelectTime = true;
            }
        });

        cansel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimeDialog.dismiss();
            }
        });
    }


    /**
     * Chooses the endpoint and id parameter by type (chef by default, feast for 20, which also
     * sends type, and course for 60), then opens the time dialog if the server returns times. An
     * error code above 1000 shows its message; any other failure is silent apart from hiding the
     * loading view.
     */
    private void getTime() {
        showLoading(getString(R.string.main_loading));
        RequestParams params = new RequestParams();

        String url = "/chef/time_list";

        if (type == 10) {
            url = "/chef/time_list";
            params.put("chef_id", objectId);
        }
        if (type == 20) {
            url = "/feast/time_list";
            params.put("feast_id", objectId);
            params.put("type", type);
        }
        if (type == 60) {
            url = "/courses/time_list";
            params.put("course_id", objectId);
        }

        HttpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                showToast(getResources().getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                TimeListResponse timeListResponse = JSONParser.fromJson(s, TimeListResponse.class);

                if (timeListResponse.isSuccess()) {
                    timeList = timeListResponse.getData();
                    if (timeList != null && timeList.size() > 0) {
                        createSelectTimeDialog();
                    }
                } else if (timeListResponse.getCode() > 1000) { //展示非1000的错误码信息
                    CommonUtils.showResultString(timeListResponse.getCode());
                }
            }
        });
    }

    //监听选择时间
    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {

    }


    //创建订单  ： 预定    type ： 10 主厨    20 套餐    60 课程
    private void createOrder(final int payType) {
        // The spaces are cut out by fixed positions: "137 1234 5678" gives "137" + "1234" + "5678"
        // = "13712345678"; this depends on the string being in the 13-character spaced form.
        String phoneNumber = telTextView.getText().toString().trim();
        phoneNumber = phoneNumber.substring(0,3) + phoneNumber.substring(4,8) + phoneNumber.substring(9,phoneNumber.length());

        RequestParams params = new RequestParams();

        // Types 20 and 60 send the typed name and the digits-only phone; other types send only the
        // address id.
        if (type == 20 || type == 60) {
            params.put("receiver_name", nameTextView.getText().toString().trim());
            params.put("mobile", phoneNumber);
        } else {
            params.put("address_id", addressId);
        }
        params.put("object_id", objectId);

        params.put("type", type);
        // want_time is the label the user confirmed in the time dialog.
        params.put("want_time", serviceTime.getText());
        params.put("pay_type", payType);

        HttpClient.post("/service/reserve", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                showToast(getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // This broadcast is sent on every HTTP success, before the response is checked.
                Intent intent = new Intent("CHANGE_DATA_NUMBER");
                sendBroadcast(intent);

                // The same response text is parsed into a different class for each pay type;
                // another payType gets no parsing or handling here.
                switch (payType) {
                    case WECHAT_PAY:
                        // 微信支付

                        ReserveOrderOfWxPayResponse orderInfo = JSONParser.fromJson(s, ReserveOrderOfWxPayResponse.class);
                        // For both pay types, the prepare request is started before orderId is
                        // stored, and on failure the loading view is hidden and the server code's
                        // message is shown.
                        if (orderInfo.isSuccess()) {
                            prepareWiChatPay(orderInfo);
                            orderId = orderInfo.getData().getOrder_id();
                        } else {
                            hiddenLoadingView();
                            CommonUtils.showResultString(orderInfo.getCode());
                        }
                        break;
                    case ALIPAY_PAY:
                        ReserveOrderOfAlipayResponse orderPayInfo = JSONParser.fromJson(s, ReserveOrderOfAlipayResponse.class);
                        if(orderPayInfo.isSuccess()){
                            prepareAlipayPay(orderPayInfo);
                            orderId = orderPayInfo.getData().getOrder_id();
                        }else{
                            hiddenLoadingView();
                            CommonUtils.showResultString(orderPayInfo.getCode());
                        }
                        break;
                }
            }
        });
    }

    /**
     * 预备支付宝支付
     */
    private void prepareAlipayPay(ReserveOrderOfAlipayResponse orderInfo) {
        RequestParams params = new RequestParams();
        params.put("type", orderInfo.getData().getPay_type());
        params.put("order_id", orderInfo.getData().getOrder_id());
        params.put("pay_type", orderInfo.getPay_type());

        HttpClient.post("/payment/prepare", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                showToast(getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                PrepareAliPayResponse prepareAliPayResponse = JSONParser.fromJson(s, PrepareAliPayResponse.class);
                if(prepareAliPayResponse.isSuccess()){
                    //预备调用支付宝支付
                    gotoAlipayToPay(prepareAliPayResponse.getData().getPay_info());
                }else{
                    hiddenLoadingView();
                    CommonUtils.showResultString(prepareAliPayResponse.getCode());
                }
            }
        });
    }

    /**
     * 通过SDK支付
     */
    private void gotoAlipayToPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AppointmentActivity.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                hiddenLoadingView();
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //预备微信支付
    private void prepareWiChatPay(ReserveOrderOfWxPayResponse orderInfo) {
        RequestParams params = new RequestParams();
        params.put("type", orderInfo.getData().getPay_type());
        params.put("order_id", orderInfo.getData().getOrder_id());
        params.put("pay_type", orderInfo.getPay_type());

        HttpClient.post("/payment/prepare", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                showToast(getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                PrepareWeChatPayResponse prepareWeChatPayResponse = JSONParser.fromJson(s, PrepareWeChatPayResponse.class);
                if (prepareWeChatPayResponse.isSuccess()) {
                    weixinPayRequest = prepareWeChatPayResponse.getData().getPayReq();
                    callWeixinPay();
                } else if (prepareWeChatPayResponse.getCode() > 1000) { //展示非1000的错误码信息
                    hiddenLoadingView();
                    CommonUtils.showResultString(prepareWeChatPayResponse.getCode());
                } else {
                    hiddenLoadingView();
                    ImageToast.showToast(context, context.getString(R.string.network_or_server_error), 1000);
                }
            }
        });
    }


    /**
     * 调用微信支付
     */
    private void callWeixinPay() {
        // Registers with the appId carried in the server's PayReq, not the id registered in
        // onClick. If registration fails, no request is sent to WeChat and the payment fails.
        Boolean registerResult = msgApi.registerApp(weixinPayRequest.appId);
        if(registerResult){
            hiddenLoadingView();
            msgApi.sendReq(weixinPayRequest);
            showLoading(getResources().getString(R.string.main_loading));
        } else {
            hiddenLoadingView();
            showToast(getResources().getString(R.string.pay_fail));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        hiddenLoadingView();
    }

    /**
     * 注册微信广播监听
     */
    private void registerReceicer() {
        IntentFilter filter = new IntentFilter();
        // This action string must match the one used for the broadcast sent after a WeChat
        // payment.
        filter.addAction("com.lanletec.cestlavie.payresult");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 微信支付后接收返回结果后的广播
     */
    public class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check also accepts it in any
            // letter case.
            if (intent.getAction().equalsIgnoreCase("com.lanletec.cestlavie.payresult")) {
                // 微信支付返回后前往订单列表

                startActivity(new Intent(AppointmentActivity.this,OrderListActivity.class));
                finish();
            }
        }
    }

    /**
     * 加载收货地址数据
     */
    private void loadAddressDatas() {
        showLoading(getString(R.string.main_loading));
        RequestParams params = new RequestParams();
        HttpClient.post("/address/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hiddenLoadingView();
                showToast(R.string.network_or_server_error);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hiddenLoadingView();
                AddressResponse addressResponse = JSONParser.fromJson(s, AddressResponse.class);
                if (addressResponse.isSuccess()) {
                    addressList = addressResponse.getData();
                    if (addressList != null && addressList.size() != 0) {
                        if ("com.lanletec.vanguard".equals("com.lanletec.vanguard")) {
                            if(type != 20 && type != 60){
                                showAddress();
                            }
                        } else {
                            showAddress();
                        }
                    }
                } else {
                    if (addressResponse.getCode() > 1000) { //展示非1000的错误码信息
                        CommonUtils.showResultString(addressResponse.getCode());
                    }
                }
            }
        });
    }

    /**
     * Scans every entry without stopping, so if several are marked default (is_default == 1), the
     * last one wins; for example, with entries 0 and 2 both marked, entry 2 is used. If none is
     * marked, nothing is filled in and isSelectAddress stays false.
     */
    private void showAddress(){
        Address myAddress = null;
        if (addressList != null && addressList.size() > 0) {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getIs_default() == 1) {
                    myAddress = addressList.get(i);
                }
            }
            if (myAddress != null) {
                addressTextView.setText(myAddress.getProvince() + myAddress.getCity() + myAddress.getDistrict() + myAddress.getAddress());
                telTextView.setText(myAddress.getMobile());
                nameTextView.setText(myAddress.getReal_name());
                addressId = Long.parseLong(myAddress.getAddress_id().trim());
                isSelectAddress = true;
            }
        }
    }

}
