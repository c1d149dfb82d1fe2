/*
 * Shows one offline course received as the "offLineCourse" extra: its price, an HTML detail page
 * in a WebView, and share and join buttons. Join needs a logged-in user. Without one, it starts
 * login for a result, and a successful login resumes the same flow. The flow fetches the course's
 * time slots. gotoJoinIn then either opens the appointment screen with those slots or shows a
 * "fully reserved" image toast.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.model.TimeList;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.TimeListResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.ShareUtils;
import com.lanletec.cestlavie.widget.ImageToast;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightButton;

public class OfflineCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Required; every method dereferences it, so the starting Intent must carry the
     * "offLineCourse" extra.
     */
    private JingYan offLineCourse;

    private TextView mPrice;

    private RelativeLayout soldOutLayout;

    private Dialog shareDialog;

    private Button backBtn;
    private Button shareButton;
    private HighlightButton joinButton;
    private WebView webView;
    private User user;
    private String clickRedHeartUrl;
    /**
     * getTime fills time and sets isHaveTime before calling gotoJoinIn, which reads both.
     */
    private TimeList time;
    private boolean isHaveTime = false;


    /**
     * Passed to startActivityForResult; onActivityResult switches on the result code, not on this
     * value.
     */
    private int loginRequestCode = 10;
    /**
     * Latch that limits the "CHANGE_DATA_ONE" broadcast to once per activity instance.
     */
    private boolean isClickLike = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_course_details);
        offLineCourse = (JingYan) getIntent().getSerializableExtra("offLineCourse");

        initView();
    }


    private void initView(){
        soldOutLayout = (RelativeLayout) findView(R.id.sold_out_layout);
        shareDialog = new Dialog(context, R.style.Dialog_FS);
        shareDialog.setCanceledOnTouchOutside(true);
        backBtn = (Button) findView(R.id.back_btn);
        shareButton = (Button) findView(R.id.share_button);
        joinButton = (HighlightButton) findView(R.id.join_button);
        mPrice = (TextView) findView(R.id.price);
        mPrice.setText(getResources().getString(R.string.price_sign)+offLineCourse.getPrice());
        joinButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        webView = (WebView) findView(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(offLineCourse.getDetail_url());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this WebView and returning true keeps navigation inside
                // the screen.
                view.loadUrl(url);
                return true;
            }

            //页面请求点赞接口时，只发送一次广播
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.v("resouse",url);
                clickRedHeartUrl = url;
                // onLoadResource fires for every resource the page loads, such as scripts and
                // images, so the "/like" suffix picks out the like request.
                if(clickRedHeartUrl.endsWith("/like") && !isClickLike){
                    //发送广播更改数据
                    Intent intent = new Intent("CHANGE_DATA_ONE");
                    sendBroadcast(intent);
                    isClickLike = true;
                }
                super.onLoadResource(view, url);
            }
        });

        // Statuses 20 and 30 replace the join button with the sold-out layout; any other status
        // keeps join available.
        if (offLineCourse.getStatus() == 20 || offLineCourse.getStatus() == 30) {
            joinButton.setVisibility(View.GONE);
            soldOutLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.share_button:
                ShareUtils.shareCestLaVie(this,offLineCourse.getTitle(),offLineCourse.getShare_url(),offLineCourse.getDescription(),offLineCourse.getSnapshot());
                break;
            case R.id.join_button:
                User user = App.getInstance().getUser(User.class);
                // A user object that exists but reports not logged in is also sent to login.
                if (user == null || !user.isLogin()) {
                    login();
                } else {
                    getTime();
                }
                break;
        }
    }


    /**
     * Both callbacks hide the loading view. A network failure only shows a toast. A successful
     * response with at least one slot sets isHaveTime to true. An empty list, or a body that
     * parses to null, sets it to false. Either way it continues to gotoJoinIn. An unsuccessful
     * response stops here, showing a message only when its code is above 1000.
     */
    private void getTime() {
        showLoading(getString(R.string.main_loading));
        RequestParams params = new RequestParams();
        params.put("course_id", offLineCourse.getCourse_id());
        HttpClient.post("/courses/time_list",params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hiddenLoadingView();
                showToast(getResources().getString(R.string.network_or_server_error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hiddenLoadingView();
                TimeListResponse response = JSONParser.fromJson(responseString,TimeListResponse.class);
                if(response != null){
                    if(response.isSuccess()){
                        if(response.getData() != null && response.getData().size() > 0){
                            time = new TimeList();
                            time.setTimeList(response.getData());
                            isHaveTime = true;
                            gotoJoinIn();
                        }else {
                            isHaveTime = false;
                            gotoJoinIn();
                        }
                    }else {
                        if (response.getCode() > 1000) {
                            CommonUtils.showResultString(response.getCode());
                        }
                    }
                }else {
                    isHaveTime = false;
                    gotoJoinIn();
                }

            }
        });
    }

    /**
     * Tab 2 always shows the fully-reserved toast, whatever the slots. For other tabs, the toast
     * shows only when there are no slots. The horizontal offset is half of person_width rounded;
     * for example, 101 px gives (int)(50.5 + 0.5) = 51. "zh_cn", case-insensitive, picks the
     * Chinese image; any other language picks the English one.
     */
    private void gotoJoinIn() {
        if (offLineCourse.getTab() == 2) {
            WindowManager manager = getWindowManager();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            int[] location = new int[2];
            joinButton.getLocationOnScreen(location);

            String language = Preferences.getPreferences(this).getString("language", "zh_cn");

            if(language.equalsIgnoreCase("zh_cn")){
                ImageToast.showToast(context, R.drawable.already_reserve_fully, CommonUtils.dp2px(context, 16), (int) (getResources().getDimension(R.dimen.person_width) / 2 + 0.5), 1000);
            }else{
                ImageToast.showToast(context, R.drawable.already_reserve_fully_en, CommonUtils.dp2px(context, 16), (int) (getResources().getDimension(R.dimen.person_width) / 2 + 0.5), 1000);
            }
        }else{
            if(isHaveTime){
                Intent intent = new Intent(this,AppointmentActivity.class);
                intent.putExtra("type", 60);
                intent.putExtra("object_id", offLineCourse.getCourse_id());
                intent.putExtra("price",offLineCourse.getPrice());
                intent.putExtra("time", time);
                startActivity(intent);
            }else {

                String language = Preferences.getPreferences(this).getString("language","zh_cn");

                if(language.equalsIgnoreCase("zh_cn")){
                    ImageToast.showToast(context, R.drawable.already_reserve_fully, CommonUtils.dp2px(context, 16), (int) (getResources().getDimension(R.dimen.person_width) / 2 + 0.5), 1000);
                }else{
                    ImageToast.showToast(context, R.drawable.already_reserve_fully_en, CommonUtils.dp2px(context, 16), (int) (getResources().getDimension(R.dimen.person_width) / 2 + 0.5), 1000);
                }

            }
        }

    }


    private void login() {
        Intent intent = new Intent(context,LoginActivity.class);
        startActivityForResult(intent,loginRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen must return an Intent with reserveResultCode. Only an "isLogin" extra
        // of true restarts getTime; other result codes do nothing.
        switch (resultCode) {
            case LoginActivity.reserveResultCode:
                boolean isLogin = false;
                isLogin = data.getBooleanExtra("isLogin",false);
                if(isLogin){
                    getTime();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears loading views left over from the share flow or an unfinished request when the
        // screen returns to the front, and re-reads the stored user.
        hiddenLoadingView();
        ShareUtils.hiddenLoadingView();
        user = App.getInstance().getUser(User.class);
    }
}
