/*
 * Lets the user pick a recharge amount and a payment method. onCreate inflates the layout,
 * initView looks up the views and preselects the Alipay marker, and setListener routes the
 * screen's clicks to onClick. Tapping the amount row opens a bottom wheel dialog whose confirm
 * button writes the chosen amount into rechargeMoney and sets isSelectMoney. Tapping a payment row
 * records payType and highlights that row's marker through changePaymentStatus. The recharge
 * button goes through gotoPay, which shows a prompt while no amount has been confirmed.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.widget.wheel.widget.OnWheelChangedListener;
import com.lanletec.cestlavie.widget.wheel.widget.WheelView;
import com.lanletec.cestlavie.widget.wheel.widget.adapters.ArrayWheelAdapter;

import totem.app.BaseActivity;

public class RechargeActivity extends BaseActivity implements OnClickListener, OnWheelChangedListener {

	private TextView title;

	private RelativeLayout selectRechargeMoneyRelative;

	private RelativeLayout alipayRelative;

	private RelativeLayout weChatPayRelative;

	private RelativeLayout unionpayRelative;

	private Dialog selectMoneyDialog;

	private ImageView alipaSelectImg;

	private ImageView wechatSelectImg;

	private ImageView unionpaySelectImg;

	private Button rechargeBtn;

	private TextView rechargeMoney;

	/**
	 * Holds one of the PAY_BY_* codes after a payment row is tapped; before any tap it keeps the
	 * int default 0.
	 */
	private int payType;

	private int PAY_BY_ALIPAY = 10;

	private int PAY_BY_WECHAT = 20;

	private int PAY_BY_UNION = 30;

	private WheelView WVSelectMoney;

	private WheelView WVYuan;

	/**
	 * The confirm handler indexes this array with the wheel's current item, so the wheel order
	 * must match it; for example, item 2 gives "300".
	 */
	private String[] moneyList = { "100", "200", "300", "400", "500", "600", "700", };

	/**
	 * Set only by the dialog's confirm button, so cancelling or touching outside leaves it
	 * unchanged; gotoPay reads it.
	 */
	private boolean isSelectMoney = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_layout);
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findView(R.id.navigation_title);
		title.setText(getResources().getString(R.string.recharge));

		selectRechargeMoneyRelative = (RelativeLayout) findView(R.id.select_recharge_money_relative);
		alipayRelative = (RelativeLayout) findView(R.id.alipay_relative);
		weChatPayRelative = (RelativeLayout) findView(R.id.we_chat_pay_relative);
		unionpayRelative = (RelativeLayout) findView(R.id.unionpay_relative);
		rechargeBtn = (Button) findView(R.id.recharge_button);

		alipaSelectImg = (ImageView) findView(R.id.alipay_select);
		alipaSelectImg.setSelected(true);
		wechatSelectImg = (ImageView) findView(R.id.wechat_select);
		unionpaySelectImg = (ImageView) findView(R.id.unionpay_select);

		// One Dialog is created here and reused, and each createSelectMoneyDialog call replaces
		// its content.
		selectMoneyDialog = new Dialog(context, R.style.Dialog_FS);
		selectMoneyDialog.setCanceledOnTouchOutside(true);

		rechargeMoney = (TextView) findView(R.id.recharge_money);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 设置导航条监听事件
		findViewById(R.id.navigation_left).setOnClickListener(this);
		findViewById(R.id.navigation_right).setOnClickListener(this);

		selectRechargeMoneyRelative.setOnClickListener(this);
		alipayRelative.setOnClickListener(this);
		weChatPayRelative.setOnClickListener(this);
		unionpayRelative.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_recharge_money_relative:
			createSelectMoneyDialog();
			break;

		case R.id.alipay_relative:
			payType = PAY_BY_ALIPAY;
			changePaymentStatus(payType);
			break;

		case R.id.we_chat_pay_relative:
			payType = PAY_BY_WECHAT;
			changePaymentStatus(payType);
			break;

		case R.id.unionpay_relative:
			payType = PAY_BY_UNION;
			changePaymentStatus(payType);
			break;

		case R.id.recharge_button:
			gotoPay();
			break;

		case R.id.navigation_left:
			finish();
			break;

		case R.id.navigation_right:
			startActivity(new Intent(RechargeActivity.this, MainAvtivity.class));
			break;
		default:
			break;
		}
	}

	private void gotoPay() {
		if (!isSelectMoney) {
			showToast(getResources().getString(R.string.please_choose_payment_money));
		}
	}

	/**
	 * 创建充值金额选择对话框
	 */
	private void createSelectMoneyDialog() {

		// The wheel layout is inflated anew on every opening, so both wheels get their listeners,
		// visible counts and adapters set up again here.
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.recharge_select_money_dialog, null);

		WVSelectMoney = (WheelView) viewDialog.findViewById(R.id.select_money);
		WVYuan = (WheelView) viewDialog.findViewById(R.id.yuan);
		WVSelectMoney.addChangingListener(this);
		WVYuan.addChangingListener(this);
		WVSelectMoney.setVisibleItems(7);
		WVYuan.setVisibleItems(7);
		// This wheel holds a single entry, the localized currency unit, so it only labels the
		// amount wheel.
		WVYuan.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[] { getResources().getString(R.string.yuan_cn) }));
		WVSelectMoney.setViewAdapter(new ArrayWheelAdapter<String>(this, moneyList));

		WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// 设置内容作为Dialog的内容
		selectMoneyDialog.setContentView(viewDialog);
		Window window = selectMoneyDialog.getWindow();
		selectMoneyDialog.show();

		// After show, the window is pinned to the bottom, its decor padding is removed and its
		// width is set to match the parent, so the dialog spans the screen width with its height
		// wrapping the wheels.
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		viewDialog.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the selected amount text and then marks an amount as chosen, so gotoPay
				// stops prompting.
				rechargeMoney.setText(moneyList[WVSelectMoney.getCurrentItem()]);
				selectMoneyDialog.dismiss();
				isSelectMoney = true;
			}
		});

		viewDialog.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMoneyDialog.dismiss();
			}
		});

	}

	/**
	 * 改变支付方式状态
	 * 
	 * @param type
	 *            支付方式
	 */
	private void changePaymentStatus(int type) {
		// A known code leaves exactly one marker selected; any other value leaves all three as
		// they were.
		if (type == PAY_BY_ALIPAY) {
			alipaSelectImg.setSelected(true);
			wechatSelectImg.setSelected(false);
			unionpaySelectImg.setSelected(false);
		} else if (type == PAY_BY_WECHAT) {
			alipaSelectImg.setSelected(false);
			wechatSelectImg.setSelected(true);
			unionpaySelectImg.setSelected(false);
		} else if (type == PAY_BY_UNION) {
			alipaSelectImg.setSelected(false);
			wechatSelectImg.setSelected(false);
			unionpaySelectImg.setSelected(true);
		}
	}

	/**
	 * Wheel movement is not acted on; the selection is read only when confirm is pressed.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
}
