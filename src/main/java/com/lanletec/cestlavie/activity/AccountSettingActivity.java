/*
 * Lets the user change their avatar and nickname, open the delivery address list, and leave with a
 * result code that tells the caller what changed. Avatar changes run from a chooser dialog to the
 * camera or gallery, then to the system crop screen, and onActivityResult shows, saves and uploads
 * the cropped bitmap. Nickname changes go through a bottom dialog that validates the text, posts
 * it to the server and stores the returned user. Both flows set a flag, and the back button and
 * the back key read the two flags to choose result 10, 20 or 30.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.RemoteImage;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.UserResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.ImageUploader;
import com.lanletec.cestlavie.widget.ImageToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.ImageUtils;
import totem.util.JSONParser;
import totem.widget.HighlightButton;
import totem.widget.TextShadowButton;

/**
 * 个人设置 
 */
public class AccountSettingActivity extends CustomPhotoPickerActivity implements
		OnClickListener {
	private Button navigationLeftBtn;
	private Button navigationRightBtn;
	private TextView txtTitle;
	private RelativeLayout headRelative;
	private HighlightButton headIconBtn;
	private RelativeLayout nickNameRelative;
	private HighlightButton pickNameBtn;
	/**
	 * Created once in initViews and reused; createPickNameDialog replaces its content view on
	 * every open.
	 */
	private Dialog dialogPickName;
	private TextShadowButton cansel_dialog;
	private TextShadowButton ok_dialog;
	private EditText pickNameEdtTxt;

	private RelativeLayout serviceAddressRelative;
	private HighlightButton serviceAddressBtn;

	/* 拍照所得的相片位图数据 */
	private Bitmap bitmap;

	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;
	/* 拍照的临时文件 */
	private File tempFile;
	/**
	 * Shows the cropped avatar; its own id is also used as the saved file name and the upload key.
	 */
	private ImageView imgGone;
	/**
	 * Read from the launching intent, 0 when the extra is absent.
	 */
	private int imgViewId;
	/**
	 * Built once when the class loads, so every camera capture in the process writes to and reads
	 * back the same file name at the external storage root.
	 */
	private static final String PHOTO_FILE_NAME = "IMG_"
			+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	/**
	 * These flags start false and stay true once set; they pick the result code on exit: both true
	 * gives 30, nickname only 10, avatar only 20.
	 */
	private boolean upDatePickName=false;
	private boolean upDateHeadIcon=false;
	private int isUpdate=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
        // Must run before initViews so the extra is in place before any view work.
        imgViewId=getIntent().getIntExtra("imgViewId", 0);
		initViews();
		setOnlickListener();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		txtTitle = (TextView) findView(R.id.navigation_title);
		txtTitle.setText(getResources().getString(R.string.account_setting));// 设置标题名称
		navigationLeftBtn = (Button) findView(R.id.navigation_left);
		navigationRightBtn = (Button) findView(R.id.navigation_right);
		headRelative = (RelativeLayout) findView(R.id.relative_head);
		headIconBtn = (HighlightButton) findView(R.id.set_head_icn_btn);
		nickNameRelative = (RelativeLayout) findView(R.id.relative_nickname);
		// 昵称弹出框按钮
		pickNameBtn = (HighlightButton) findView(R.id.pick_name_btn);
		// 配送地址弹出框
		serviceAddressRelative = (RelativeLayout) findView(R.id.relative_service_address);
		serviceAddressBtn = (HighlightButton) findView(R.id.set_service_address_btn);
		// 隐藏显示 头像的imageview
		imgGone = (ImageView) findView(R.id.img_gone);

		dialogPickName = new Dialog(context, R.style.Dialog_FS);
		dialogPickName.setCanceledOnTouchOutside(true);
		User user = App.getInstance().getUser(User.class);
	}

	/**
	 * 设置点击事件
	 */
	private void setOnlickListener() {
		navigationLeftBtn.setOnClickListener(this);
		navigationRightBtn.setOnClickListener(this);
		headRelative.setOnClickListener(this);
		headIconBtn.setOnClickListener(this);
		nickNameRelative.setOnClickListener(this);
		pickNameBtn.setOnClickListener(this);
		serviceAddressRelative.setOnClickListener(this);
		serviceAddressBtn.setOnClickListener(this);
	}

	/* 点击事件 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_head:
		case R.id.set_head_icn_btn:
			changeHeadIcon();
			break;
		case R.id.relative_nickname:
		case R.id.pick_name_btn:
			// Marks the button as active while the dialog is open; cancel and dismiss put the
			// normal background back.
			pickNameBtn
					.setBackgroundResource(R.drawable.person_edit_show_img);
			createPickNameDialog();
			break;

		case R.id.relative_service_address:
		case R.id.set_service_address_btn:
			Intent intent = new Intent(this, AddressListActivity.class);
			// 20 is passed under "where" so the address list can tell it was opened from this
			// screen.
			intent.putExtra("where", 20);
			startActivity(intent);
			break;
		case R.id.navigation_left:
			// If neither flag is set, finish runs without setResult, so the caller gets Android's
			// default canceled result.
			if (upDatePickName&&upDateHeadIcon) {
				setResult(30, new Intent(this, PersonalActivity.class));
				finish();
			} else {
				if (upDatePickName) {
					setResult(10, new Intent(this, PersonalActivity.class));
					finish();
				} else {
					if (upDateHeadIcon) {
						setResult(20, new Intent(this, PersonalActivity.class));
						finish();
					} else {
						finish();
					}
				}

			}
			break;
		case R.id.navigation_right:
        // Leaves this screen for the main screen without setting any result code.
        startActivity(new Intent(AccountSettingActivity.this,MainAvtivity.class));
        finish();
			break;
		default:
			break;
		}

	}

	/* 设置昵称弹出框 */
	private void createPickNameDialog() {
		// The layout is inflated again on each call, so the edit field always starts empty and the
		// button fields point at the newest views.
		View dialogPickNameView = LayoutInflater.from(this).inflate(
				R.layout.set_pick_name_dialog, null);
		cansel_dialog = (TextShadowButton) dialogPickNameView
				.findViewById(R.id.cancel_dialog);
		ok_dialog = (TextShadowButton) dialogPickNameView
				.findViewById(R.id.ok_dialog);
		// dialog里面的edt
		pickNameEdtTxt = (EditText) dialogPickNameView
				.findViewById(R.id.pick_name_edt);
		dialogPickName.setContentView(dialogPickNameView);
		Window window = dialogPickName.getWindow();
		// The window attributes are set after show, pinning the dialog full width to the bottom
		// edge.
		dialogPickName.show();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// 取消键
		cansel_dialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogPickName.dismiss();
				pickNameBtn
						.setBackgroundResource(R.drawable.select_appointment);
			}
		});
		// 确定键
		ok_dialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v)  {
				// 设置昵称
				String pickNameTemp = pickNameEdtTxt.getText().toString().trim();
				// Trimmed input is checked in order: empty, then emoji, then length below two. For
				// example "a" shows the two-to-fifteen message, "ab" is sent, and a name with an
				// emoji shows the emoji message even if it is long enough.
				if (pickNameTemp.length()<1||pickNameTemp.equalsIgnoreCase("")) {
					showToast(getResources().getString(R.string.nick_name_can_not_null));
				}else {
					if (containsEmoji(pickNameTemp)|| pickNameTemp.length()<=1||pickNameTemp.equalsIgnoreCase("")){
						if (containsEmoji(pickNameTemp)) {
							showToast(getResources().getString(R.string.can_not_contains_emoji));	
						}else{
							if (pickNameTemp.length() <2) {
								showToast(getResources().getString(R.string.name_is_two_fifteen));
							}
						}
					} else {
							updatePickName(pickNameTemp);
					  }
				   }
			}
		});
		dialogPickName
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						pickNameBtn
								.setBackgroundResource(R.drawable.select_appointment);
					}
				});
	}

	// 更改昵称
	private void updatePickName(String pickName) {
		// The loading view shown here is hidden on every response path below.
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		// The server takes one field per request, named by "field" and set to "value".
		params.put("field", "nick_name");
		params.put("value", pickName);
		HttpClient.post("/user/update", params, new TextHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable throwable) {
				hiddenLoadingView();
				ImageToast.showToast(context,
						context.getString(R.string.network_or_server_error),
						1000);
			}

			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				UserResponse response = JSONParser.fromJson(responseBody,
						UserResponse.class);
				// On success the server's user record replaces the cached one, so other screens
				// reading App see the new nickname.
				if (response.isSuccess()) {
					App.getInstance().setUser(response.getData());
					hiddenLoadingView();
					dialogPickName.dismiss();
					pickNameBtn
							.setBackgroundResource(R.drawable.select_appointment);
					ImageToast.showToast(
							context,
							getResources()
									.getString(R.string.modify_success),
							1000);
					upDatePickName=true;
				} else {
					hiddenLoadingView();
					// Error codes of 1000 or less are only hidden, with no message shown.
					if (response.getCode() > 1000) {
						CommonUtils.showResultString(response.getCode());
					}
				}
			}
		});
	}



	/* 按键事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and handled the same way as the navigation back button;
		// all other keys go to the parent.
		boolean backflag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (upDatePickName&&upDateHeadIcon) {
				setResult(30, new Intent(this, PersonalActivity.class));
				finish();
			} else {
				if (upDatePickName) {
					setResult(10, new Intent(this, PersonalActivity.class));
					finish();
				} else {
					if (upDateHeadIcon) {
						setResult(20, new Intent(this, PersonalActivity.class));
						finish();
					} else {
						finish();
					}
				}

			}
			
		} else {
			backflag = super.onKeyDown(keyCode, event);
		}
		return backflag;
  	}
	// ==================================================================================
	// 更改头像
	public void changeHeadIcon() {
		// 创建弹出显示图标的对象
		final Dialog dialog = new Dialog(context, R.style.Dialog_FS);
		// A new dialog is built on every call, so the three buttons get fresh listeners each time.
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_photo_picker, null);
		final Button takePhotosBtn = (Button) view
				.findViewById(R.id.take_photos);
		final Button myPhotosBtn = (Button) view.findViewById(R.id.my_photos);
		final Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		dialog.setContentView(view);
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		takePhotosBtn.setFocusable(true);
		// Each choice first dismisses the dialog and then starts its activity, so the chooser is
		// gone when the photo result comes back.
		takePhotosBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePhotosBtn.setFocusable(true);
				myPhotosBtn.setFocusable(false);
				cancelBtn.setFocusable(false);
				dialog.dismiss();
				camera();
			}
		});
		myPhotosBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePhotosBtn.setFocusable(false);
				myPhotosBtn.setFocusable(true);
				cancelBtn.setFocusable(false);
				dialog.dismiss();
				gallery();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePhotosBtn.setFocusable(false);
				myPhotosBtn.setFocusable(false);
				cancelBtn.setFocusable(true);
				dialog.dismiss();
			}
		});

	}
	/**
	 * 从相册中选取
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片

		Intent intent = new Intent(Intent.ACTION_PICK);
		// No result code is checked for the gallery; onActivityResult crops only when a content
		// URI comes back.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	}

	/**
	 * 拍照
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// With storage mounted, the camera writes the full image to PHOTO_FILE_NAME, which
			// onActivityResult reads back. Without it, no output file is given.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only the mounted state counts; a read-only card returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes route results: gallery and camera results go to crop, and the crop result
		// is displayed and uploaded.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				// 得到bitmap、并且在下面的方法中进行处理
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
	// 设置文件保存路径这里放在根目录下
				tempFile = new File(
				Environment.getExternalStorageDirectory(),
				PHOTO_FILE_NAME);
				if (data == null || data.getData() == null) {
	// 裁剪临时文件
					if (tempFile != null && tempFile.length() > 10) {
						crop(Uri.fromFile(tempFile));
					}
				}
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
				.show();

			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The bitmap comes from the "data" extra, which exists because crop sets
				// return-data to true. Any exception here, such as a crop result with no data, is
				// printed and then dropped without changing the views.
				bitmap = data.getParcelableExtra("data");
				imgGone.setImageBitmap(bitmap);

				int imgid = imgGone.getId();
	// 把图片显示在ImageView上
				ImageView img = (ImageView) findView(imgid);
				if (img != null) {
					img.setTag(new RemoteImage());
					img.setImageBitmap(bitmap);
					// The file name comes from the view id, such as "<id>.jpg", and the same id is
					// passed to the uploader.
					String fileName = imgid + ".jpg";
					ImageUtils.saveBitmap(context, bitmap, fileName);
					ImageUploader.uploadImage(this, fileName, imgid);
					// Set once the upload has been started, before it finishes.
					upDateHeadIcon=true;
				}

				// Removes the camera capture file after the crop result has been handled.
				System.out.println( "delete = " + tempFile.delete() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void crop(Uri uri) {
// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect and a 250 by 250 output give a square JPEG avatar, returned as a bitmap and
		// not as a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/* 检测是否含有表情符 */
	private boolean containsEmoji(String source) {
		// Scans UTF-16 chars one at a time, so a character outside the basic plane is seen as two
		// surrogate halves.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isEmojiCharacter(codePoint)) {
				// 发现emoji表情符
				return true;
			}
		}
		return false;
	}
	private  boolean isEmojiCharacter(char codePoint) {
		// A char is flagged when it lies outside the allowed sets: tab, line feed, carriage
		// return, NUL, 0x20–0xD7FF and 0xE000–0xFFFD. Chinese text such as 0x4F60 passes, while
		// surrogate halves in 0xD800–0xDFFF, used by most emoji, are flagged, as are 0xFFFE,
		// 0xFFFF and other control chars below 0x20.
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
				(codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
				&& (codePoint <= 0x10FFFF)));
		}

}
