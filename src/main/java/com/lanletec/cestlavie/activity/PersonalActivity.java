/*
 * Shows the signed-in user's personal page. On creation it starts a background refresh of the
 * cached user from the server, then fills the header from the cached user. Every tap goes through
 * one click handler, which opens another screen, a call-support dialog or a logout confirmation.
 * The User held by App is the shared state: initViews and onActivityResult read it, while the
 * network callback and logout write it. onCreate must set the layout before initViews, and
 * initViews must run before setListener, because the listeners are attached to the views it looks
 * up.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.UserResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.DetailsDialog;
import com.lanletec.cestlavie.widget.ImageToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import org.apache.http.Header;

import totem.app.PhotoPickerActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * Each listed row and its arrow button share one case in onClick, so both lead to the same screen.
 */
public class PersonalActivity extends PhotoPickerActivity implements
		View.OnClickListener {

	private Button backMainBtn;
	private Button settingsBtn;
	private CircleImageView headImageView;
	/** slw card 布局 */
	private RelativeLayout slwCard;
	/** 我的收藏布局 */
	private RelativeLayout gotoMyCollect;
	/** 我的订单布局 */
	private RelativeLayout gotoMyOrder;
	/** vip布局 */
	private RelativeLayout gotoVip;
	/** 杂志布局 */
	private RelativeLayout gotoMagazine;
	/** 系统消息布局 */
	private RelativeLayout gotoSystemMsg;
	/** 联系客服布局 */
	private RelativeLayout callToKefu;

	private Button gotoMySlwCardBtn;
	private Button gotoMyCollectBtn;
	private Button gotoMyOrderBtn;
	private Button gotoVipBtn;
	private Button gotoMagazineBtn;
	private Button gotoSystemMsgBtn;

	/**
	 * Request code for the account settings screen; the result codes 10, 20 and 30 that come back
	 * are handled separately in onActivityResult.
	 */
	private static final int ACCOUNTSETTIONG = 10;
	private TextView pickName;

	/**
	 * Local copy of the App user; reloaded by initViews and onActivityResult, and cleared when
	 * logout is confirmed.
	 */
	private User user;

	private TextView callView;
	/**
	 * Reused by callIm, which replaces its content view each time the dialog opens.
	 */
	private Dialog callPhoneDialog;

	// 头像显示选项
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.head_def)
			.showImageForEmptyUri(R.drawable.head_def).build();

	private RelativeLayout quitLayout;

	/** 由 "swithLanguage" 参数传入，为true时返回主页 */
	private boolean isBackMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ssssssssss", "a" + Locale.getDefault().getLanguage() + "a");
		// Defaults to false when the extra is absent, so back navigation then only finishes this
		// screen.
		isBackMain = getIntent().getBooleanExtra("swithLanguage", false);
		// The refresh is asynchronous, so initViews below still reads the user cached before this
		// call; new data only shows when the user is read again, for example in onActivityResult.
		upDataUserDetails();

		setContentView(R.layout.activity_personal);
		initViews();
		setListener();
	}

	/**
	 * 更新用户信息(重新获取)
	 */
	private void upDataUserDetails() {
		User user = App.getInstance().getUser(User.class);
		RequestParams params = new RequestParams();
		// Sends an empty parameter set; only a response whose isSuccess is true replaces the App
		// user, and other responses and failures leave the cache as it was.
		HttpClient.post("/user/detail", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				UserResponse response = JSONParser.fromJson(responseString,
						UserResponse.class);
				if (response.isSuccess()) {
					App.getInstance().setUser(response.getData());
				} else if ((response.getCode()) > 1000) {
				}

			}
		});
	}

	private void initViews() {
		user = App.getInstance().getUser(User.class);
		// Needs a cached user; with none, getUser's result is dereferenced here.
		Log.i("user", user.toString());
		pickName = (TextView) findView(R.id.pick_name_txt);
		String strPickName = user.getNick_name();
		// Shows the nickname when it is non-empty; otherwise a masked mobile number, or empty text
		// when there is no mobile either.
		if (strPickName == null || strPickName.equals("")) {

			if (user.getMobile() == null || user.getMobile().equals("")) {
				pickName.setText("");
			} else {
				// Keeps the first three characters and everything from the eighth on, e.g.
				// "13812345678" becomes "138****5678"; a mobile shorter than seven characters
				// makes substring throw.
				pickName.setText(user.getMobile().substring(0, 3)
						+ "****"
						+ user.getMobile().substring(7,
								user.getMobile().length()));
			}
		} else {
			pickName.setText(strPickName);
		}
		backMainBtn = (Button) findView(R.id.back_main_btn);
		settingsBtn = (Button) findView(R.id.set_btn);
		headImageView = (CircleImageView) findView(R.id.head_image);
		slwCard = (RelativeLayout) findView(R.id.personal_slw_card);
		gotoMyCollect = (RelativeLayout) findView(R.id.personal_my_collect);
		gotoMyOrder = (RelativeLayout) findView(R.id.personal_my_order);
		gotoVip = (RelativeLayout) findView(R.id.personal_vip);
		gotoMagazine = (RelativeLayout) findView(R.id.personal_magazine);
		gotoSystemMsg = (RelativeLayout) findView(R.id.personal_system_msg);
		callToKefu = (RelativeLayout) findView(R.id.call_to_kefu);

		gotoMySlwCardBtn = (Button) findView(R.id.goto_my_slw_card_btn);
		gotoMyCollectBtn = (Button) findView(R.id.goto_my_collect_btn);
		gotoMyOrderBtn = (Button) findView(R.id.goto_order_btn);
		gotoVipBtn = (Button) findView(R.id.goto_vip_btn);
		gotoMagazineBtn = (Button) findView(R.id.goto_magezine_btn);
		gotoSystemMsgBtn = (Button) findView(R.id.goto_system_msg_btn);

		callView = (TextView) findView(R.id.kefu_phone);
		// A new dialog is made on each initViews call, including the rebuild triggered from
		// onActivityResult.
		callPhoneDialog = new Dialog(context, R.style.Dialog_FS);
		callPhoneDialog.setCanceledOnTouchOutside(true);

		// The options show head_def when the avatar URL is empty or loading fails.
		imageLoader.displayImage(user.getAvatar(), headImageView, options);
		quitLayout = (RelativeLayout) findView(R.id.quit_laout);

		// The two literals are equal, so the magazine row, the SLW card row and their companion
		// views are always hidden; setListener still attaches listeners to them.
		if ("com.lanletec.vanguard".equals("com.lanletec.vanguard")) {
			findViewById(R.id.personal_magazine).setVisibility(View.GONE);
			findViewById(R.id.personal_magazine_view).setVisibility(View.GONE);
			slwCard.setVisibility(View.GONE);
			findViewById(R.id.personal_slw_card_view).setVisibility(View.GONE);
		}

	}

	private void setListener() {
		backMainBtn.setOnClickListener(this);
		settingsBtn.setOnClickListener(this);
		slwCard.setOnClickListener(this);
		gotoMyCollect.setOnClickListener(this);
		gotoMyOrder.setOnClickListener(this);
		gotoVip.setOnClickListener(this);
		gotoMagazine.setOnClickListener(this);
		gotoSystemMsg.setOnClickListener(this);
		callToKefu.setOnClickListener(this);

		gotoMySlwCardBtn.setOnClickListener(this);
		gotoMyCollectBtn.setOnClickListener(this);
		gotoMyOrderBtn.setOnClickListener(this);
		gotoVipBtn.setOnClickListener(this);
		gotoMagazineBtn.setOnClickListener(this);
		gotoSystemMsgBtn.setOnClickListener(this);

		quitLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_main_btn:
			if (isBackMain) {
				startActivity(new Intent(this, MainAvtivity.class));
				// Finishing after starting the main screen keeps this screen off the back stack.
				finish();
			} else {
				// The toast only warns about the network; the screen finishes either way.
				if (!CommonUtils.isNetworkAvailable(context))
					ImageToast.showToast(context, getResources().getString(
							R.string.no_network_connect), 1000);
				finish();
			}
			break;
		case R.id.set_btn:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.personal_slw_card:
		case R.id.goto_my_slw_card_btn:
			// 进入我的SLW CARD
			gotoMySLWCard();
			break;
		case R.id.personal_my_collect:
		case R.id.goto_my_collect_btn:
			// 进入我的收藏
			gotoMyCollection();

			break;
		case R.id.personal_my_order:
		case R.id.goto_order_btn:
			// 进入我的订单
			gotoMyOrder();
			break;
		case R.id.personal_vip:
		case R.id.goto_vip_btn:
			// 进入VIP
			gotoVip();
			break;
		case R.id.personal_magazine:
		case R.id.goto_magezine_btn:
			// 进入杂志
			gotoMagazine();
			break;
		case R.id.personal_system_msg:
		case R.id.goto_system_msg_btn:
			// 进入系统消息
			gotoSystemMsg();
			break;
		case R.id.call_to_kefu:
			// 联系客服
			callIm();
			break;
		case R.id.quit_laout:
			quit(v);
			// 退出而已
			break;
		default:
			break;
		}
	}

	/**
	 * 进入个人SLW Card
	 */
	public void gotoMySLWCard() {
		startActivity(new Intent(context, SLWCardActivity.class));
	}

	/**
	 * 进入个人收藏
	 */
	public void gotoMyCollection() {
		startActivity(new Intent(context, CollectionActivity.class));
	}

	/**
	 * 进入订单
	 */
	private void gotoMyOrder() {
		startActivity(new Intent(this, OrderListActivity.class));
	}

	/**
	 * 进入VIP
	 */
	public void gotoVip() {
		startActivity(new Intent(context, VIPActivity.class));
	}

	/**
	 * 进入杂志
	 */
	public void gotoMagazine() {
		startActivity(new Intent(context, ShareActivity.class));
	}

	/**
	 * 进入系统消息
	 */
	private void gotoSystemMsg() {
		startActivity(new Intent(this, SystemMessageActivity.class));
	}

	/**
	 * 弹出联系客服dialog
	 */
	private void callIm() {
		// Inflated on each call, so the listeners below bind to fresh views while the dialog
		// object itself is reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.call_phone_dialog, null);
		final TextView txtCallPhone = (TextView) view
				.findViewById(R.id.phone_txt);
		final TextView txtCancel = (TextView) view
				.findViewById(R.id.cancel_txt);

		callPhoneDialog.setContentView(view);
		Window window = callPhoneDialog.getWindow();
		// Window attributes are set after show; bottom gravity, zero decor padding and
		// MATCH_PARENT width make the dialog span the bottom of the screen.
		callPhoneDialog.show();

		// 设置弹出的属性
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// Touch down highlights cancel and resets the call option's colors; touch up dismisses.
		// Returning false lets the click listener still run, which dismisses again.
		txtCancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int iAction = event.getAction();
				if (iAction == MotionEvent.ACTION_DOWN) {
					txtCancel.setBackgroundColor(getResources().getColor(
							R.color.daohang_background));
					txtCancel
							.setTextColor(getResources().getColor(R.color.white));

					txtCallPhone.setBackgroundColor(getResources().getColor(
							R.color.white));
					txtCallPhone.setTextColor(getResources().getColor(
							R.color.txt_color));

				} else if (iAction == MotionEvent.ACTION_UP) {
					callPhoneDialog.dismiss();
				}
				return false;
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPhoneDialog.dismiss();
			}
		});
		txtCallPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials whatever the kefu_phone TextView shows, trimmed; ACTION_CALL places the
				// call directly and needs the CALL_PHONE permission.
				String phone = callView.getText().toString().trim();
				Intent myIntentDial = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(myIntentDial);
				callPhoneDialog.dismiss();
			}
		});

	}

	/**
	 * 设置用户信息
	 * 
	 * @param view
	 */
	public void userSettingsClick(View view) {
		// Passes the avatar view's id as an extra and waits for a result under ACCOUNTSETTIONG.
		Intent intent = new Intent(context, AccountSettingActivity.class);
		intent.putExtra("imgViewId", headImageView.getId());
		startActivityForResult(intent, ACCOUNTSETTIONG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 更改完信息后更新头像和昵称
		user = App.getInstance().getUser(User.class);
		switch (requestCode) {
		case ACCOUNTSETTIONG:
			switch (resultCode) {
			// Result 10 rebuilds the whole header through initViews, 20 only reloads the avatar
			// thumbnail, and 30 reloads nickname and thumbnail; any other code changes nothing on
			// screen.
			case 10:
				initViews();
				
				break;
			case 20:
				imageLoader.displayImage(user.getAvatar_thumb(), headImageView,
						options);
				break;
			case 30:
				// Sets the nickname as is, without the masked-mobile fallback that initViews
				// applies.
				pickName.setText(user.getNick_name());
				imageLoader.displayImage(user.getAvatar_thumb(), headImageView,
						options);
				break;
			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 退出而已
	 * 
	 * @param view
	 */
	public void quit(View view) {
		User user = App.getInstance().getUser(User.class);
		// A missing or logged-out user gets no dialog at all.
		if (user != null && user.isLogin()) {
			onCreateLoginDialog();
		}
	}

	/**
	 * 退出对话框
	 */
	protected void onCreateLoginDialog() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DetailsDialog.Builder myBuilder = new DetailsDialog.Builder(this);
		myBuilder.setTitle(getResources().getString(R.string.hint));
		myBuilder.setLayout(R.layout.details_dialog);
		// Passes the screen height in pixels, read through Display.getHeight.
		myBuilder.setWhere(wm.getDefaultDisplay().getHeight());

		myBuilder.setBackButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		myBuilder
				.setConfirmButton(
						getResources().getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Clears both the field and the App user, then broadcasts
								// CHANGE_DATA so receivers can react before the main screen
								// starts.
								user = null;
								App.getInstance().setUser(user);
								dialog.dismiss();
								Intent intent = new Intent("CHANGE_DATA");
								sendBroadcast(intent);
								startActivity(new Intent(PersonalActivity.this,
										MainAvtivity.class));
								finish();
							}
						});
		myBuilder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same branching as the back_main_btn case in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBackMain) {
				startActivity(new Intent(this, MainAvtivity.class));
				finish();
			} else {
				if (!CommonUtils.isNetworkAvailable(context))
					ImageToast.showToast(context, getResources().getString(
							R.string.no_network_connect), 1000);
				finish();
			}
		}
		// Still calls super, so for the back key the default handling runs after finish; other
		// keys pass through unchanged.
		return super.onKeyDown(keyCode, event);
	}

}
