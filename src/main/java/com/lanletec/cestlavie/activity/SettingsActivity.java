/*
 * Settings screen that shows the app version, the cache size and a push-notification toggle, and
 * lets the user clear the cache and choose Chinese or English. onCreate reads the stored language
 * and the isSwithLanguage extra, then initViews binds views and listeners, and initDatas fills in
 * the version; that order matters. Clearing runs on ClearThread, which reports progress to the
 * main-thread handler as SURPLUS and VISIBLE messages. Choosing a language sets a flag in the
 * FILE_NAME preferences, asks the server for the area list in that language, sends a broadcast and
 * restarts this activity with isSwithLanguage set, so leaving it later goes back through
 * PersonalActivity.
 */
package com.lanletec.cestlavie.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.City;
import com.lanletec.cestlavie.model.Province;
import com.lanletec.cestlavie.response.AreaResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.DataCleanManager;
import com.lanletec.cestlavie.widget.ImageToast;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes for handler: VISIBLE shows the cleared hint, and SURPLUS carries a formatted
	 * remaining size in obj.
	 */
	private final int VISIBLE = 1;
	
	private final int GONE = 0;
	
	private final int SURPLUS = 2;

	/**
	 * Name of the private preferences file that holds the is_change_language flag and
	 * area_update_time.
	 */
	private static final String FILE_NAME = "saveUserNamePwd";
	
	/**
	 * File name under which updateArea stores the server's province and city list as JSON.
	 */
	public static final String AREA_FILE_NAME = "save_area_file_name";

	/**
	 * Current language code, "zh_cn" or "en_us". It picks the clear-hint image and which dialog
	 * button starts highlighted.
	 */
	private String language = "zh_cn";
	
	private TextView versonView, remainGarbage, showLocation;

	private ToggleButton switchView;

	/**
	 * Formatted cache size, read once in initViews. It stays null if the size lookup throws.
	 */
	private String appGarbage;

	/**
	 * Stored "getui" push setting, which defaults to true when it was never saved.
	 */
	private boolean isServiceRunning;
	
	private ImageView clearOver;
	
	/**
	 * Buttons indexed by language, 0 for Chinese and 1 for English. setLanguage fills the array
	 * each time it builds the dialog, so setLanguageBackGround needs that call to have run first.
	 */
	private HighlightButton[] LanguageBtn;

	private ImageView setLanguageImg;

	private View view;

	private Dialog languageDialog;
	
	private HighlightButton setChinese,setEnglish;
	
	private PopupWindow popupWindow;

	/**
	 * True when switchLanguageStartActivity started this instance. In that case back opens
	 * PersonalActivity with swithLanguage instead of only finishing.
	 */
	private boolean isSwithLanguage;

	private SharedPreferences sharedPreferences;

	private SharedPreferences.Editor editor;
	
	/**
	 * Value that updateArea sends as type_language: 0 for Chinese, 1 for English.
	 */
	private int languageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		language = Preferences.getPreferences(SettingsActivity.this).getString("language", "zh_cn");
		isSwithLanguage = getIntent().getBooleanExtra("isSwithLanguage", false);
		initViews();
		// Must follow initViews, which assigns versonView.
		initDatas();
		
	}

	private void initDatas() {

		versonView.setText(getVersion());
	}
	
	private void initViews() {
		// The same dialog is reused for every language pick. Its dismiss listener resets the row
		// arrow from the pressed drawable that onClick sets.
		languageDialog = new Dialog(context, R.style.Dialog_FS);
		languageDialog.setCanceledOnTouchOutside(true);
		languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setLanguageImg.setBackgroundResource(R.drawable.select_appointment);
			}
		});
		
		try {
            // The size is computed before any view is bound and is shown further down in
            // remainGarbage.
            appGarbage = DataCleanManager.getTotalCacheSize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		isServiceRunning = Preferences.getPreferences(SettingsActivity.this).getBoolean("getui", true);
		((TextView) findView(R.id.navigation_title)).setText(R.string.settings);
		findView(R.id.navigation_left).setOnClickListener(this);
		findView(R.id.navigation_right).setOnClickListener(this);
		RelativeLayout setLanguage = (RelativeLayout) findView(R.id.setting_language_overall);
		View languageUnderline = findView(R.id.language_underline);
		if("com.lanletec.vanguard".equals("com.lanletec.vanguard")){
			setLanguage.setVisibility(View.GONE);
			languageUnderline.setVisibility(View.GONE);
		}else{
			setLanguage.setVisibility(View.VISIBLE);
			languageUnderline.setVisibility(View.VISIBLE);
		}
		setLanguage.setOnClickListener(this);
		RelativeLayout clearGarbage = (RelativeLayout) findView(R.id.setting_clear_overall);
		clearGarbage.setOnClickListener(this);
		clearOver = (ImageView) findView(R.id.clear_over_hit);
		// Any code other than en_us, compared without case, gets the Chinese hint image.
		if (language.equalsIgnoreCase("en_us")) {
			clearOver.setImageResource(R.drawable.clear_over_hit_en);
		} else {
			clearOver.setImageResource(R.drawable.clear_over_hit);
		}
		remainGarbage = (TextView) findView(R.id.remain_garbage);
		remainGarbage.setText(appGarbage);
		versonView = (TextView) findView(R.id.verson_name);
		showLocation = (TextView) findView(R.id.about_us);
		setLanguageImg = (ImageView) findView(R.id.setting_language);
		switchView = (ToggleButton) findView(R.id.push_switch);
		
		if(!isServiceRunning){
			switchView.setToggleOff();
		}else{
			switchView.setToggleOn();
		}
		switchView.setOnToggleChanged(myChangeListener);
	}
	
	private ToggleButton.OnToggleChanged myChangeListener = new ToggleButton.OnToggleChanged() {
		@Override
		public void onToggle(boolean on) {
			setGetui(on);
		}
	};
	
	/**
	 * Saves the choice first, then starts or stops the push service with the application context,
	 * so the next onCreate shows the toggle in the same state.
	 */
	private void setGetui(boolean on){
		if(on){
			Preferences.getPreferences(SettingsActivity.this).putBoolean("getui", true);
			PushManager.getInstance().initialize(this.getApplicationContext());
		}else{
			Preferences.getPreferences(SettingsActivity.this).putBoolean("getui", false);
			PushManager.getInstance().stopService(this.getApplicationContext());
		}
	}

	/**
	 * Reads versionName of this app's own package. Any failure returns the
	 * can_not_find_version_name text instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.can_not_find_version_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_language_overall:
			setLanguageImg.setBackgroundResource(R.drawable.select_appointment_down);
			setLanguage();
			break;
			
		case R.id.setting_clear_overall:
			// Each click starts a new clearing thread. The UI thread only receives that thread's
			// messages.
			new ClearThread().start();
			break;
			
		case R.id.navigation_left:
			if(isSwithLanguage){
				Intent intent = new Intent(SettingsActivity.this, PersonalActivity.class);
				intent.putExtra("swithLanguage", true);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
			
		case R.id.navigation_right:
			startActivity(new Intent(SettingsActivity.this, MainAvtivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the reused dialog with a freshly inflated layout and anchors it full-width at the
	 * bottom with no decor padding; the window attributes are changed after show(). It then
	 * highlights the current language: "zh_cn" selects index 0, and any other value selects index
	 * 1.
	 */
	private void setLanguage() {
		View view = LayoutInflater.from(context).inflate(R.layout.set_language_popupwindow_layout, null);
		setChinese = (HighlightButton) view.findViewById(R.id.set_chinese);
		setEnglish = (HighlightButton) view.findViewById(R.id.set_english);
		
		LanguageBtn = new HighlightButton[2];
		LanguageBtn[0] = setChinese;
		LanguageBtn[1] = setEnglish;
		languageDialog.setContentView(view);
		Window window = languageDialog.getWindow();
		languageDialog.show();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		if(language.equalsIgnoreCase("zh_cn")){
			setLanguageBackGround(0);
		}else{
			setLanguageBackGround(1);
		}
		setPopupInit();
	}

	/**
	 * Both buttons follow the same order: highlight, call switchLanguage with the code, set
	 * is_change_language in FILE_NAME, record languageType, start updateArea, then restart.
	 * languageType must be set before updateArea because the request reads it.
	 */
	private void setPopupInit() {
		setChinese.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguageBackGround(0);
				switchLanguage("zh_cn");
				sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME, MODE_PRIVATE);
				Preferences.getPreferences(SettingsActivity.this).getString("language", "zh_cn");
				editor = sharedPreferences.edit();
				editor.putBoolean("is_change_language", true);
				editor.commit();
				languageType = 0;
				updateArea();
				switchLanguageStartActivity();
			}
		});
		
		setEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguageBackGround(1);
				switchLanguage("en_us");
				sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME, MODE_PRIVATE);
				Preferences.getPreferences(SettingsActivity.this).getString("language", "en_us");
				editor = sharedPreferences.edit();
				editor.putBoolean("is_change_language", true);
				editor.commit();
				languageType = 1;
				updateArea();
				switchLanguageStartActivity();
			}
		});
		
	}
	
	/**
	 * For example, postion 1 gives Chinese a white background with the small text colour, and
	 * English the text_style_color background with white text. A value outside 0 to 1 leaves both
	 * buttons unselected.
	 */
	private void setLanguageBackGround(int postion) {
		for (int i = 0; i < LanguageBtn.length; i++) {
			if (postion == i) {
				LanguageBtn[i].setBackgroundResource(R.color.text_style_color);
				LanguageBtn[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				LanguageBtn[i].setBackgroundResource(R.color.white);
				LanguageBtn[i].setTextColor(getResources().getColor(R.color.txt_color_small_size));
			}
		}
	}
	
    /**
     * Sends the "com.common.activity" broadcast, closes the dialog and this instance, then opens a
     * new SettingsActivity with isSwithLanguage true so that the screen is built again.
     */
    private void switchLanguageStartActivity() {
    	Intent intentBase = new Intent();
		intentBase.setAction("com.common.activity");
		sendBroadcast(intentBase);
		languageDialog.dismiss();
		finish();
		Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
		intent.putExtra("isSwithLanguage", true);
		startActivity(intent);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back follows the same route as the navigation_left click. Other keys go straight to the
    	// base handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(isSwithLanguage){
				Intent intent = new Intent(SettingsActivity.this, PersonalActivity.class);
				intent.putExtra("swithLanguage", true);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    // Counts the shown cache size down step by step, then clears the cache
    private class ClearThread extends Thread{
    	
    	@Override
    	public void run() {
    		try {
                // Each loop pass takes 800 bytes off and posts the formatted remainder as a
                // SURPLUS message. For example, 2000 bytes gives 1200, then 400, then a third pass
                // that ends the loop: three messages in all.
                long garbage = DataCleanManager.getCacheSize(context);
                while (garbage > 0) {
                    garbage -= 800;
                    Message message = new Message();
                    String size = DataCleanManager.getFormatSize(garbage);
                    message.obj = size;
					message.what = SURPLUS;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try block, so the cache is cleared and VISIBLE is sent even if
            // the size lookup threw.
            DataCleanManager.clearAllCache(context);
            handler.sendEmptyMessage(VISIBLE);
    	}
    }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VISIBLE:
				clearOver.setVisibility(View.VISIBLE);
				ImageToast.showImageVisible(clearOver, 1, 0);
				break;
			case SURPLUS:
				remainGarbage.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts languageType to /city/list, and a failed request is ignored. A success with a
	 * non-empty list records area_update_time, saves the list to AREA_FILE_NAME and resolves
	 * App.cityName from App.cityCode. Error codes above 1000 are shown through CommonUtils.
	 */
	private void updateArea() {
		RequestParams params = new RequestParams();
		params.put("type_language", languageType);
		HttpClient.post("/city/list", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AreaResponse response = JSONParser.fromJson(responseString,AreaResponse.class);
				if (response.isSuccess()) {
					if (response.getData() != null&& response.getData().size() > 0) {
						sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME,MODE_PRIVATE);
						editor = sharedPreferences.edit();
						editor.putLong("area_update_time",System.currentTimeMillis());
						editor.commit();
						String cityCode = App.cityCode;
						FileUtils.writeListToJsonFile(context, AREA_FILE_NAME,response.getData());
						setCityAppName(response.getData(), cityCode);
					}
				} else if (response.getCode() > 1000) {
					CommonUtils.showResultString(response.getCode());
				}
			}
		});
	}
	
	/**
	 * Scans the provinces, then their cities, and sets App.cityName from the first city whose code
	 * matches cityCode, ignoring case. Without a match App.cityName keeps its old value, and a
	 * null list shows the server-address error toast instead.
	 */
	private void setCityAppName(List<Province> provinceList, String cityCode) {
		if (provinceList != null) {
			for (int i = 0; i < provinceList.size(); i++) {
				List<City> cityList = provinceList.get(i).getCities();
				for (int j = 0; j < cityList.size(); j++) {
					if (cityList.get(j).getCity_code().equalsIgnoreCase(cityCode)) {
						App.cityName = cityList.get(j).getCity_name();
						return;
					}
				}
			}
		} else {
			showToast(getResources().getString(R.string.server_address_error));
		}
	}
}
