/*
 * Signs a user in either with a mobile number and password or through WeChat, QQ or Sina Weibo
 * authorization handled by ShareSDK, and posts both kinds to the same /user/login endpoint.
 * Password logins run onClick, then infoJudge, then login. Third-party logins run a *LoginClick
 * method, then authorize, whose listener hands results through handler to thirtyPartLogin. Both
 * success paths store the user in App, broadcast CHANGE_DATA, initialise push, open the shop page
 * when the YOUZAN extra was set, return result code 10 with isLogin and finish. A private
 * preferences file remembers the last username and the city-list refresh time, and text watchers
 * clear a prefilled password once the prefilled username is edited.
 */
package com.lanletec.cestlavie.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.push.GeituiPushReceiver;
import com.lanletec.cestlavie.response.AreaResponse;
import com.lanletec.cestlavie.response.UserResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.ImageToast;
import com.lanletec.cestlavie.youzan.StoreActivity;
import com.lanletec.cestlavie.youzan.WeiActivity;

import java.util.HashMap;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightButton;
import totem.widget.TextShadowButton;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static String localCity;

    private HighlightButton loginButton;
    private HighlightButton wechatLoginButton;
    private TextShadowButton registerButton;
    private TextShadowButton forgetPassWordButton;
    private Button backFromPageButtom;
    private Button backHomePageButtom;
    private TextView loginTitle;
    private EditText userNameEditText;
    private EditText userPassWordEditText;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Values sent as the login_type request parameter: the password flow sends 0, and
     * thirtyPartLogin picks 1, 3 or 4 from the ShareSDK platform name.
     */
    public final static int LOGIN_TYPE_MOBILE = 0;
    public final static int LOGIN_TYPE_WECHAT = 1;
    public final static int LOGIN_TYPE_QQ = 3;
    public final static int LOGIN_TYPE_SINA_WEIBO = 4;
    //上一个页面返回结果
    public static final int reserveResultCode = 10;

    /**
     * Message codes passed from listener to handler; handleMessage acts on the cancel, error and
     * complete codes.
     */
    private final int MSG_USERID_FOUND = 1;
    private final int MSG_AUTH_CANCEL = 2;
    private final int MSG_AUTH_ERROR = 3;
    private final int MSG_AUTH_COMPLETE = 4;


    /**
     * Private preferences file holding the keys username, password and area_update_time; initView,
     * login and updateArea all open this same file.
     */
    private static final String FILE_NAME = "saveUserNamePwd";
    private static final String MASTERSECRET = "你的MASTERSECRET";

    private String usernameString;
    private String passwordString;
    private long areaUpdateTime;
    /**
     * File name under which updateArea writes the fetched city list as JSON through FileUtils.
     */
    public static final String AREA_FILE_NAME = "save_area_file_name";
    /**
     * True when the launching intent carries the boolean extra YOUZAN, false when it is absent;
     * after either login succeeds it makes the activity start the shop page before finishing.
     */
    private boolean jump;

    public LoginActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        jump = getIntent().getBooleanExtra("YOUZAN", false);
        initView();
    }

    private void initView() {
        loginButton = (HighlightButton) findView(R.id.login_button);
        wechatLoginButton = (HighlightButton) findView(R.id.wechat_login_button);
        registerButton = (TextShadowButton) findView(R.id.register_button);
        forgetPassWordButton = (TextShadowButton) findView(R.id.forget_password_button);
        backFromPageButtom = (Button) findView(R.id.navigation_left);
        backHomePageButtom = (Button) findView(R.id.navigation_right);
        loginTitle = (TextView) findView(R.id.navigation_title);
        loginTitle.setText(R.string.user_login_text);
        userNameEditText = (EditText) findView(R.id.user_name_edittext);
        userPassWordEditText = (EditText) findView(R.id.user_password_edittext);


        // The prefilled values come from earlier logins; login() in this class saves only the
        // username and removes the password key.
        sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME, MODE_PRIVATE);


        usernameString = sharedPreferences.getString("username", null);
        passwordString = sharedPreferences.getString("password", null);
        // Defaults to 0 when never saved, which makes updateArea treat the city list as expired.
        areaUpdateTime = sharedPreferences.getLong("area_update_time", 0);


        // Set before the watchers are attached, so prefilling does not trigger them; a null
        // username leaves the field empty.
        userNameEditText.setText(usernameString);
        // The watchers are installed only when a username was remembered; without one, editing
        // either field has no side effects.
        if (usernameString != null) {
            userNameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Arms userNameChange only while both fields still hold the remembered values
                    // and the password has not been edited.
                    if (!pwdChange && userNameEditText.getText().toString().equals(usernameString) && userPassWordEditText.getText().toString().equals(passwordString)) {
                        userNameChange = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: with remembered name 13800000000, deleting its last digit arms the
                    // flag in beforeTextChanged, then here the name no longer matches, so the else
                    // branch clears the password and resets the flag.
                    if (!pwdChange && userNameEditText.getText().toString().equals(usernameString)) {
                        userNameChange = true;
                    } else if (userNameChange) {
                        // This setText fires the password watcher below, which sets pwdChange;
                        // since pwdChange is never reset and both arming checks require it false,
                        // the password is cleared at most once.
                        userPassWordEditText.setText("");
                        userNameChange = false;
                    }
                }
            });
            userPassWordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any password edit, including the clearing done by the username watcher,
                    // marks the password as changed for the rest of the activity's life.
                    pwdChange = true;
                }
            });

        }


        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPassWordButton.setOnClickListener(this);
        backFromPageButtom.setOnClickListener(this);
        backHomePageButtom.setOnClickListener(this);


    }

    /**
     * Called from handler after ShareSDK returns user info. It reads the token and user id that
     * ShareSDK stored for the named platform and posts them with the matching login type to
     * /user/login. The success branch matches login() except that nothing is saved to preferences.
     */
    private void thirtyPartLogin(String platform, HashMap<String, Object> res) {
        showLoading(R.string.login_loading);
        RequestParams params = new RequestParams();
        if (Wechat.NAME.equals(platform)) {
            params.add("login_type", String.valueOf(LOGIN_TYPE_WECHAT));
            // 第三方方法需要的参数
            Platform weChat = ShareSDK.getPlatform(context, Wechat.NAME);
            params.add("access_token", weChat.getDb().getToken());
            params.add("open_id", weChat.getDb().getUserId());

        } else if (QZone.NAME.equals(platform)) {
            params.add("login_type", String.valueOf(LOGIN_TYPE_QQ));
            // 第三方方法需要的参数
            Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
            params.add("access_token", qq.getDb().getToken());
            params.add("open_id", qq.getDb().getUserId());


        } else if (SinaWeibo.NAME.equals(platform)) {
            params.add("login_type", String.valueOf(LOGIN_TYPE_SINA_WEIBO));
            // 第三方方法需要的参数
            Platform weiBo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
            params.add("access_token", weiBo.getDb().getToken());
            params.add("open_id", weiBo.getDb().getUserId());
        }

        HttpClient.post("/user/login", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                showToast(R.string.request_ailure);
                hiddenLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                hiddenLoadingView();
                UserResponse userResponse = JSONParser.fromJson(res, UserResponse.class);
                // Only response codes above 1000 are shown through CommonUtils; any other
                // unsuccessful code just leaves the screen open with the loading view already
                // hidden.
                if (userResponse.isSuccess()) {

                    App.getInstance().setUser(userResponse.getData());

                    // Runs only when the YOUZAN extra was set; the literal comparison chooses
                    // between WeiActivity and StoreActivity.
                    if (jump) {
                        if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
                            startActivity(new Intent(LoginActivity.this, WeiActivity.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this.context, StoreActivity.class));
                        }
                    }

                    // 通知数据变更
                    Intent intent = new Intent("CHANGE_DATA");
                    // Sent with the CHANGE_DATA action so any receiver registered for it can
                    // refresh after the user changes.
                    sendBroadcast(intent);
                    // 初始化推送
                    GeituiPushReceiver.init(getApplicationContext());

                    Intent revIntent = new Intent();
                    revIntent.putExtra("isLogin", true);
                    // Result code 10 with isLogin set to true tells an activity that started this
                    // one for a result that login succeeded.
                    setResult(reserveResultCode, revIntent);

                    LoginActivity.this.finish();

                } else if (userResponse.getCode() > 1000) {
                    CommonUtils.showResultString(userResponse.getCode());
                }
            }
        });
    }

    /**
     * 用于判断用户输入框中信息改变
     */
    private boolean userNameChange = false;
    private boolean pwdChange = false;

    private String appkey = "";
    private String appsecret = "";
    private String appid = "";

    /**
     * 微信登录响应
     *
     */
    public void WXLoginClick(View v) {

        // The loading view stays up until handler receives a ShareSDK callback or onResume hides
        // it.
        showLoading(getString(R.string.main_loading));
        Platform wx = ShareSDK.getPlatform(context, Wechat.NAME);
        // 登录前，删除掉之前的授权
        authorize(wx);
    }

    /**
     * QQ登录响应
     *
     */
    public void QQLoginClick(View v) {

        showLoading(getString(R.string.main_loading));
        Platform qq = ShareSDK.getPlatform(context, QZone.NAME);
        // 登录前，删除掉之前的授权
        authorize(qq);
    }

    /**
     * 新浪微博登录响应
     *
     */
    public void SinaLoginClick(View v) {

        showLoading(getString(R.string.main_loading));
        Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        // 登录前，删除掉之前的授权
        authorize(sina);
    }

    /**
     * 第三方登录方法
     *
     * @param plat
     */
    private void authorize(Platform plat) {
        // 先删除掉原有的授权
        if (plat.isValid()) {
            // Dropping a still-valid authorization makes the platform authorize again on every
            // login attempt.
            plat.removeAccount(true);
        }
        // listener forwards only ACTION_USER_INFOR results, the action the showUser call below
        // produces.
        plat.setPlatformActionListener(listener);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // Requests the account's user info, authorizing first when needed; the outcome arrives
        // later in listener, not as a return value.
        plat.showUser(null);
    }

    @Override
    public void onClick(View v) {
        // navigation_left only closes this screen; navigation_right opens MainAvtivity and then
        // finishes this one.
        switch (v.getId()) {
            case R.id.login_button:
                infoJudge();
                break;
            case R.id.register_button:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget_password_button:
                startActivity(new Intent(this, ChangePassWordActivity.class));
                break;
            case R.id.navigation_left:
                finish();
                break;
            case R.id.navigation_right:
                startActivity(new Intent(this, MainAvtivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast with duration 1000:
     * empty number, number rejected by CommonUtils.isPhoneNumber on the trimmed text, empty
     * password, then password length outside 6 to 16 inclusive. Example: 5 characters fail, 6 and
     * 16 pass, 17 fails. Only when all pass is login() called.
     */
    private void infoJudge() {


        if (userNameEditText.length() == 0) {

            ImageToast.showToast(context, getResources().getString(R.string.please_enter_phone_number), 1000);
        } else {
            if (CommonUtils.isPhoneNumber(userNameEditText.getText().toString().trim())) {
                if (userPassWordEditText.length() == 0) {
                    ImageToast.showToast(context, getResources().getString(R.string.enter_pwd), 1000);
                } else {
                    if (userPassWordEditText.length() > 16 || userPassWordEditText.length() < 6) {
                        ImageToast.showToast(context, getResources().getString(R.string.password_can_not_less_sex), 1000);
                    } else {
                        login();
                    }
                }
            } else {
                ImageToast.showToast(context, getResources().getString(R.string.please_enter_correct_phone_number), 1000);
            }

        }
    }


    /**
     * Posts the mobile number and password with login type 0 and empty third-party fields to the
     * endpoint thirtyPartLogin also uses; the loading view is hidden in both callbacks.
     */
    private void login() {

        RequestParams params = new RequestParams();
        params.put("mobile", userNameEditText.getText());
        params.put("password", userPassWordEditText.getText());
        params.put("login_type", LOGIN_TYPE_MOBILE);
        params.put("open_id", "");
        params.put("acess_token", "");
        showLoading(R.string.login_loading);
        HttpClient.post("/user/login", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                hiddenLoadingView();
                showToast(R.string.request_ailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                hiddenLoadingView();
                UserResponse userResponse = JSONParser.fromJson(res, UserResponse.class);
                if (userResponse.isSuccess()) {
                    App.getInstance().setUser(userResponse.getData());
                    // 账户信息存储
                    sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("username", userNameEditText.getText().toString());
                    editor.remove("password");
                    editor.commit();

                    if (jump) {
                        if ("com.lanletec.vanguard".equals("com.lanletec.cestlavie")) {
                            startActivity(new Intent(LoginActivity.this, WeiActivity.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this.context, StoreActivity.class));
                        }
                    }

                    // 通知数据变更
                    Intent intent = new Intent("CHANGE_DATA");
                    sendBroadcast(intent);
                    // 初始化推送
                    GeituiPushReceiver.init(getApplicationContext());

                    Intent revIntent = new Intent();
                    revIntent.putExtra("isLogin", true);
                    setResult(reserveResultCode, revIntent);

                    LoginActivity.this.finish();

                } else if (userResponse.getCode() > 1000) {
                    CommonUtils.showResultString(userResponse.getCode());
                }
            }
        });
    }

    /**
     * 城市列表超过一周未更新时重新获取并保存
     */
    private void updateArea() {
        // 7*24*60*60*1000L is 604,800,000 ms, one week; the long literal makes the last
        // multiplication long. With areaUpdateTime at 0 the sum lies far in the past, so the
        // request is always sent.
        if (areaUpdateTime + 7 * 24 * 60 * 60 * 1000L < System.currentTimeMillis()) {
            HttpClient.post("/city/list", new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    AreaResponse areaResponse = JSONParser.fromJson(res, AreaResponse.class);
                    if (areaResponse.isSuccess()) {
                        sharedPreferences = getApplicationContext().getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                        editor = sharedPreferences.edit();
                        // The refresh time is written only after a successful response, so after a
                        // failure the next call requests the list again.
                        editor.putLong("area_update_time", System.currentTimeMillis());
                        editor.commit();
                        FileUtils.writeListToJsonFile(context, AREA_FILE_NAME, areaResponse.getData());
                    } else if (areaResponse.getCode() > 1000) {
                        CommonUtils.showResultString(areaResponse.getCode());
                    }
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading view still showing, for instance when the user comes back from a
        // platform's authorization screen and no callback has hidden it.
        hiddenLoadingView();
    }

    /**
     * ShareSDK的回调监听，获取授权后的结果
     */
    private PlatformActionListener listener = new PlatformActionListener() {
        // Results are packed into messages for handler instead of touching views here; the
        // complete message carries the platform name and the user-info map as a two-element array.
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            if (action == Platform.ACTION_USER_INFOR) {
                Message msg = new Message();
                msg.what = MSG_AUTH_COMPLETE;
                msg.obj = new Object[]{plat.getName(), res};
                handler.sendMessage(msg);
            }
        }

        public void onError(Platform palt, int action, Throwable t) {
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(MSG_AUTH_ERROR);
            }
        }

        public void onCancel(Platform palt, int action) {
            if (action == Platform.ACTION_USER_INFOR) {
                handler.sendEmptyMessage(MSG_AUTH_CANCEL);
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so this handler uses the main
     * looper and its toasts and loading calls run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {
                    // 取消授权
                    showToast("取消授权");
                    hiddenLoadingView();
                }
                break;
                case MSG_AUTH_ERROR: {
                    // 授权失败
                    showToast("授权失败");
                    hiddenLoadingView();
                }
                break;
                // The loading view is not hidden here; thirtyPartLogin shows the login loading
                // view and hides it when the server answers.
                case MSG_AUTH_COMPLETE: {
                    // 授权成功
                    showToast("授权成功");
                    Object[] objs = (Object[]) msg.obj;
                    String platform = (String) objs[0];
                    // The casts match the array built in listener's onComplete: the name String
                    // first, the map second.
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

                    // 授权成功后调用第三方平台登录
                    thirtyPartLogin(platform, res);
                }
                break;
            }
        }
    };


}
