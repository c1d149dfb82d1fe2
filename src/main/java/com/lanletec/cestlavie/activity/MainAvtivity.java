/*
 * Runs the app's home screen. onCreate sets up push, ShareSDK and LeCloud, applies the saved
 * language, and registers the finish receiver. It starts a background fetch of the city list. It
 * then stacks two fragments in one container and shows the first. A full-width dialog menu
 * anchored to the top switches between the fragments, or opens the store and personal screens;
 * with no stored user it opens login instead. The city label opens an area picker, and the result
 * of that picker updates the label. A three-image guide runs on first launch before the version
 * check, and two back presses within two seconds end the process.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lecloud.common.cde.LeCloud;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.fragment.LeFragment;
import com.lanletec.cestlavie.fragment.SiFragment;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.push.GeituiPushReceiver;
import com.lanletec.cestlavie.response.AreaResponse;
import com.lanletec.cestlavie.utils.AppInstaller;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.youzan.StoreActivity;
import com.lanletec.cestlavie.youzan.WeiActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

import totem.app.BaseFragmentActivity;
import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.TextShadowButton;

public class MainAvtivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Name of the SharedPreferences file where updateArea records "area_update_time" after each
     * successful city-list fetch.
     */
    private static final String FILE_NAME = "saveUserNamePwd";
    /**
     * Public so that other classes can read the JSON city list that updateArea writes under this
     * name.
     */
    public static final String AREA_FILE_NAME = "save_area_file_name";
    private Dialog menuDialog;
    private TextShadowButton localTextView;
    private TextView menuTextView;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SiFragment siFragment;
    private LeFragment leFragment;
    /**
     * Index into fragments of the fragment now shown: 0 is leFragment, 1 is siFragment.
     * changeFragmentStatus reads it as the one to hide, so callers set it only after that call
     * returns.
     */
    private int currentIndex;
    private Fragment[] fragments;
    private TextShadowButton menuDismiss;
    private LinearLayout llLeItem;
    private LinearLayout llSiItem;
    private LinearLayout llWeiItem;
    private LinearLayout llMeItem;
    private ArrayList<LinearLayout> menuLL;

    /**
     * Request code for the area picker; onActivityResult does not compare against it.
     */
    private int AREA_CODE = 1;

    /**
     * Time of the last back press that showed the "press again" toast. Starting at 0 makes the
     * first press always show the toast.
     */
    private long exitTime = 0;
    private String BACKAGAIN = "";

    private View view;
    private Spinner provienceSpinner;
    private Spinner citySpinner;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Each array holds the three guide steps in order; showGuide walks them with guideIndex from 0
     * to 2.
     */
    private int[] guideImagesCh = {R.drawable.home_guide_image1,R.drawable.home_guide_image2,R.drawable.home_guide_image};
    private int[] guideImagesEn = {R.drawable.home_guide_image_en1,R.drawable.home_guide_image_en2,R.drawable.home_guide_image_en};
    private ImageView home_guide1;
    /**
     * Current guide step: 0 and 1 advance the image, 2 closes the guide on the next tap.
     */
    private int guideIndex = 0;
    /**
     * Set by updateArea: 0 for "zh_cn", 1 for "en_us"; any other language leaves it unchanged.
     */
    private int languageType = 0;

    private ImageView main_layout_center_img;

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GeituiPushReceiver.init(getApplicationContext());

        ShareSDK.initSDK(this);

        // The locale must be changed before setContentView so that the layout and its strings
        // inflate in the saved language.
        applySavedLanguage();

        // Starts the asynchronous city-list request; its result arrives later and only writes
        // files, so the UI below does not wait for it.
        updateArea();

        LeCloud.init(getApplicationContext());

        setContentView(R.layout.activity_main_layout);
        localTextView = (TextShadowButton) findView(R.id.local_textview);

        main_layout_center_img= (ImageView) findViewById(R.id.main_layout_center_img);
        if("com.lanletec.vanguard".equals("com.lanletec.cestlavie")){
            main_layout_center_img.setVisibility(View.VISIBLE);
        }else{
            main_layout_center_img.setVisibility(View.INVISIBLE);
        }

        // A city name already held by App replaces the layout's default label text.
        if(!App.cityName.equals("")){
            localTextView.setText(App.cityName);
        }


        localTextView.setOnClickListener(this);
        menuTextView = (TextView) findViewById(R.id.menu_textview);
        menuTextView.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // Both fragments are added once and then toggled with show/hide, so each keeps its views
        // and state. The array order (le at 0, si at 1) must match the indices used by the menu
        // items in onClick, and leFragment starts visible to match currentIndex 0.
        fragmentTransaction = fragmentManager.beginTransaction();
        siFragment = new SiFragment();
        leFragment = new LeFragment();
        fragments = new Fragment[]{leFragment,siFragment};
        fragmentTransaction.add(R.id.fragment_view,siFragment).add(R.id.fragment_view,leFragment).show(leFragment).hide(siFragment);
        fragmentTransaction.commit();

        showGuide();
    }


    /**
     * The "first_go" flag is written as 1 before the guide appears, so the guide shows at most
     * once even if the user leaves halfway. Each tap on the guide image advances one step. The
     * third tap hides it and runs the version check, so on first launch the check waits for the
     * guide to finish. On later launches the check runs at once. The language is read once here
     * and captured by the listener.
     */
    public void showGuide(){
       home_guide1 = (ImageView) findViewById(R.id.home_guide1);
       int isFirst = Preferences.getPreferences(this).getInt("first_go",0);
       String language = Preferences.getPreferences(this).getString("language","zh_cn");
       if(isFirst !=1){
           Preferences.getPreferences(this).putInt("first_go",1);//如果没有设置过，则现实引导页
           home_guide1.setVisibility(View.VISIBLE);
           if(language.equalsIgnoreCase("en_us")){
               home_guide1.setImageBitmap(readBitMap(this, guideImagesEn[0]));
           }else{
               home_guide1.setImageBitmap(readBitMap(this, guideImagesCh[0]));
           }

           home_guide1.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(guideIndex ==0){
                       if(language.equalsIgnoreCase("en_us")){
                           home_guide1.setImageBitmap(readBitMap(MainAvtivity.this,guideImagesEn[1]));
                       }else{
                           home_guide1.setImageBitmap(readBitMap(MainAvtivity.this,guideImagesCh[1]));
                       }
                       guideIndex = 1;

                   }else if(guideIndex ==1){
                       if(language.equalsIgnoreCase("en_us")){
                           home_guide1.setImageBitmap(readBitMap(MainAvtivity.this,guideImagesEn[2]));
                       }else{
                           home_guide1.setImageBitmap(readBitMap(MainAvtivity.this,guideImagesCh[2]));
                       }

                       guideIndex = 2;
                   }else {
                       home_guide1.setVisibility(View.GONE);
                       //检查最新的版本，有新版本更新
                       new AppInstaller(MainAvtivity.this).checkVersion("/app/Version");
                   }
               }
           });
       }else{
             //检查最新的版本，有新版本更新
           new AppInstaller(this).checkVersion("/app/Version");
       }


    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Decodes with RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4. For example, a
     * 1080x1920 image takes 4,147,200 bytes rather than 8,294,400. A failure while closing the
     * stream is only printed, and the decoded bitmap is still returned.
     */
    public static Bitmap readBitMap(Context context, int resId){
          BitmapFactory.Options opt = new BitmapFactory.Options();
          opt.inPreferredConfig = Bitmap.Config.RGB_565;
          opt.inPurgeable = true;
          opt.inInputShareable = true;
          //获取资源图片
          InputStream is = context.getResources().openRawResource(resId);
          Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
          try {
              is.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
          return bitmap;
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * The menu_dismiss and ll_*_item ids only exist in the view built by createMenuDialog, so
     * menuDialog is set whenever those cases run. Every menu branch dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_textview:
                Intent intent = new Intent(this,SelectedAreaActivity.class);
                // Passes the label now shown so that the picker receives the current city.
                intent.putExtra("cityname", localTextView.getText());
                startActivityForResult(intent, AREA_CODE);

                break;
            case R.id.menu_textview:
                createMenuDialog();
                break;
            case R.id.menu_dismiss:
                menuDialog.dismiss();
                break;
            case R.id.ll_le_item:
                menuDialog.dismiss();
                // changeFragmentStatus must see the old currentIndex to hide the right fragment,
                // which is why the index is assigned afterwards.
                changeFragmentStatus(0);
                currentIndex = 0;
                break;
            case R.id.ll_si_item:
                menuDialog.dismiss();
                changeFragmentStatus(1);
                currentIndex = 1;
                break;
            case R.id.ll_wei_item:
                User user = App.getInstance().getUser(User.class);

                // With no stored user, login opens with the "YOUZAN" flag and the break skips the
                // store launch.
                if (user == null) {
                    Intent intent2 = new Intent(this,LoginActivity.class);
                    intent2.putExtra("YOUZAN",true);
                    startActivity(intent2);
                    menuDialog.dismiss();
                    break;
                }
                if("com.lanletec.vanguard".equals("com.lanletec.cestlavie")){
                    startActivity(new Intent(this,WeiActivity.class));
                }else{
                    startActivity(new Intent(this,StoreActivity.class));
                }

                menuDialog.dismiss();
                break;
            case R.id.ll_me_item:
                User user2 = App.getInstance().getUser(User.class);

                // Without a stored user the personal screen is not opened; login opens instead.
                if (user2 == null) {
                    Intent loginIntent = new Intent(this,LoginActivity.class);
                    startActivity(loginIntent);
                    menuDialog.dismiss();
                    break;
                }

                startActivity(new Intent(this,PersonalActivity.class));
                menuDialog.dismiss();
                break;
        }
    }

    /**
     * Does nothing when index equals currentIndex. Otherwise, for example with currentIndex 0 and
     * index 1, it shows siFragment and hides leFragment in one transaction. It does not update
     * currentIndex itself.
     */
    private void changeFragmentStatus(int index) {
        if (currentIndex != index) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(fragments[index]);
            ft.hide(fragments[currentIndex]);
            ft.commit();
        }
    }

    /**
     * Builds a new dialog and view on each call. The width taken from the default display makes
     * the menu span the full screen, and the gravity pins it to the top. Every item routes its
     * click back to onClick.
     */
    private void createMenuDialog() {
        int width = 0;
        WindowManager windowManager = this.getWindowManager();
        width = windowManager.getDefaultDisplay().getWidth();
        menuDialog = new Dialog(this,R.style.FullscreenLucencyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu_layout,null);
        menuDismiss = (TextShadowButton) view.findViewById(R.id.menu_dismiss);
        menuDismiss.setOnClickListener(this);
        llSiItem = (LinearLayout) view.findViewById(R.id.ll_si_item);
        llLeItem = (LinearLayout) view.findViewById(R.id.ll_le_item);
        llWeiItem = (LinearLayout) view.findViewById(R.id.ll_wei_item);
        llMeItem = (LinearLayout) view.findViewById(R.id.ll_me_item);

        menuLL = new ArrayList<LinearLayout>();
        menuLL.add(llLeItem);
        menuLL.add(llSiItem);
        menuLL.add(llWeiItem);
        menuLL.add(llMeItem);

        for (LinearLayout menu : menuLL) {
            menu.setOnClickListener(this);
        }

        menuDialog.setContentView(view);
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP);
        lp.width = width;
        window.setAttributes(lp);
        menuDialog.show();
        menuDialog.setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked and data is read without a null
        // check, so any screen returning OK here must send an Intent. A null or empty "cityname"
        // leaves the label unchanged and sends no "CHANGE_DATA" broadcast.
        if(resultCode == RESULT_OK){
            String city = data.getStringExtra("cityname");
            if(city !=null && city.length()>0){
                localTextView.setText(city);

                //发送广播更改数据
                Intent intent = new Intent("CHANGE_DATA");
                sendBroadcast(intent);
            }

        }
    }


   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean result = false;
       switch (keyCode) {
           case KeyEvent.KEYCODE_BACK:
               // Example: the first press at time T finds exitTime 0, so it shows the toast and
               // sets exitTime to T. A press at T+1500 finishes and exits the process. A press at
               // T+2500 instead shows the toast again and restarts the two-second window.
               if ((System.currentTimeMillis() - exitTime) > 2000) {
                   BACKAGAIN = getResources().getString(R.string.back_click_again);
                   showToast(BACKAGAIN);
                   exitTime = System.currentTimeMillis();
               } else {
                   finish();
                   System.exit(0);
               }
               break;
           default:
               // Keys other than back go to the default handling; the back branch leaves result as
               // false.
               result = super.onKeyDown(keyCode, event);
               break;
       }
       return result;
   }

    private void showUpdataDialog() {




    }


    /**
     * Finishes this screen when the "com.common.activity" broadcast arrives. It is registered in
     * applySavedLanguage and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getAction();
            if(name.equals("com.common.activity"))
            {
                finish();
            }
        }
    };

    /**
     * Maps the saved language to languageType and posts it as "lang" to "/city/list". On success
     * it stores the current time in FILE_NAME and writes the returned list to AREA_FILE_NAME. The
     * failure callback is empty, so a network error leaves any earlier file in place.
     */
    private void updateArea(){

        String language = Preferences.getPreferences(this).getString("language","zh_cn");
        if(language.equalsIgnoreCase("zh_cn")){
            languageType = 0;
        }else if (language.equalsIgnoreCase("en_us")){
            languageType = 1;
        }

        RequestParams params = new RequestParams();
        params.put("lang", language);

        HttpClient.post("/city/list",params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                AreaResponse response = JSONParser.fromJson(responseString,AreaResponse.class);
                if(response.isSuccess()){

                    sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putLong("area_update_time", System.currentTimeMillis());
                    editor.commit();
                    FileUtils.writeListToJsonFile(context,AREA_FILE_NAME,response.getData());

                }else {
                    // Only codes above 1000 produce a user message; other unsuccessful codes are
                    // dropped silently.
                    if(response.getCode()>1000){
                        CommonUtils.showResultString(response.getCode());
                    }

                }

            }


        });
    }


    /**
     * Returns the screen to the first fragment and resets both fragments to their default item.
     * changeFragmentStatus runs before currentIndex is reset, because it hides
     * fragments[currentIndex].
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        changeFragmentStatus(0);
        currentIndex = 0;
        siFragment.setDefaultItem();
        leFragment.setDefaultItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in applySavedLanguage, which runs on every onCreate.
        unregisterReceiver(receiver);
    }


    /**
     * Re-applies the stored language (default "zh_cn") and registers the finish receiver.
     */
    private void applySavedLanguage() {
        switchLanguage(Preferences.getPreferences(this).getString("language","zh_cn"));

        //注册广播
        IntentFilter filter  = new IntentFilter();
        filter.addAction("com.common.activity");
        registerReceiver(receiver,filter);
    }


    /**
     * Only the exact, case-sensitive string "en_us" selects English; any other value selects
     * Simplified Chinese. The given string is then saved back as the preference, and the method
     * returns true on every call.
     */
    protected boolean switchLanguage(final String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        if(language.equals("en_us")){
            config.locale = Locale.ENGLISH;
        }else{
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }

        resources.updateConfiguration(config, dm);


        Preferences.getPreferences(this).putString("language",language);
        return true;
    }



}
