/*
 * Plays one video described by a JingYan passed in the Intent, with the item's detail page in a
 * WebView below the player. onCreate reads the item and builds the player. It then either starts
 * playback or first asks the user through a data-flow dialog, and a network receiver pauses
 * playback when Wi-Fi drops. videoIsPlay records whether the user chose to play, and it gates both
 * the receiver and resumption in onResume. isFull keeps the title bar and the window fullscreen
 * flag in step with the player's orientation across the player callback, the back key and
 * configuration changes.
 */
package com.lanletec.cestlavie.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.utils.ShareUtils;

import totem.app.BaseActivity;

public class WatchVideoActivity extends BaseActivity implements OnClickListener {

    private User user;
    private VODPlayCenter mPlayerView;
    private RelativeLayout mPlayerLayoutView;
    /**
     * Set by onPause and cleared in onDestroy; onResume only restarts playback after it has been
     * set.
     */
    private boolean isBackgroud = false;
    private String videoUuid = "";
    private String videoVuId = "";
    private String key = "";
    /**
     * True while the player is fullscreen, meaning the title bar is hidden and FLAG_FULLSCREEN is
     * set on the window.
     */
    private boolean isFull;
    private Window win;
    private JingYan jingYan;
	private Dialog shareDialog;
	private Dialog useDataFlowDialog;
	private Dialog stopWifiDialog;
	/**
	 * True only after this screen started or resumed playback, and cleared when a Wi-Fi loss
	 * pauses it. Cancelling a dialog leaves it false, so onResume will not start the video.
	 */
	private boolean videoIsPlay;
	LinearLayout videoTitle;
	private String clickRedHeartUrl;
	/**
	 * Limits the like broadcast to one per activity instance.
	 */
	private boolean isClickLike = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        win = getWindow();
        setContentView(R.layout.watch_video_layout);
		// The starting orientation decides whether the title is shown; showAboutVideoMessage reads
		// isFull, so this must come first.
		if(CommonUtils.isScreenOriatationPortrait(context)) {
            isFull = false;
        } else {
		    isFull = true;
        }
        shareDialog = new Dialog(context, R.style.Dialog_FS);
        shareDialog.setCanceledOnTouchOutside(true);
        // Must run before any playVideo call, because it fills videoUuid, videoVuId and key from
        // the Intent, which are otherwise empty strings.
        showAboutVideoMessage();
        mPlayerLayoutView = (RelativeLayout) findViewById(R.id.layout_player);
        mPlayerView = new VODPlayCenter(this, true);
        mPlayerLayoutView.addView(mPlayerView.getPlayerView());
        mPlayerView.setOnClickCallback(new OnClickCallback() {

            @Override
            public void onClick(int state) {
				// State 0 enters fullscreen and state 1 leaves it; any other state changes
				// nothing.
				if(state ==0){
					Log.i("tester", "全屏幕覆盖");
					videoTitle.setVisibility(View.GONE);
					win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isFull = true;
				}
				else if(state ==1){
					Log.i("tester", "半屏幕覆盖");
					videoTitle.setVisibility(View.VISIBLE);
					win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					isFull = false;
				}

            }
        });
        mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {
            boolean lastSeek = true;

            @Override
            public void onStateChange(int state, Object... obj) {
            }
        });
        // The player and this screen use the same DownloadCenter instance for this context, with
        // its own messages switched off.
        mPlayerView.bindDownload(DownloadCenter.getInstances(this));
        DownloadCenter.getInstances(this).allowShowMsg(false);
		//没有使用3、4G网络
		if(CommonUtils.getNetWorkType(context) ==1) {
			mPlayerView.playVideo(videoUuid,videoVuId,key,"","测试节目",true);
			videoIsPlay = true;
		}else {
			//使用3、4G网络	
			showUseDataFlowDialog();
		}

		// Paired with the unregister call in onDestroy.
		CommonUtils.registerNetworkReceiver(context,mBroadcastReceiver);

    }

	//判断网络是否连接
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(final Context context, Intent intent) {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(videoIsPlay) {
				if (!wifiNetInfo.isConnected()) {
					mPlayerView.pauseVideo();//暂停视频
					videoIsPlay = false;
					// The dialog is built and shown only the first time; later Wi-Fi losses pause
					// and show the toast only. Continue resumes over whatever network is left, and
					// cancel leaves the video paused.
					if(stopWifiDialog == null) {
						stopWifiDialog = new Dialog(context,R.style.AlertDialog);
						View view = LayoutInflater.from(context).inflate(R.layout.use_data_flow_dialog,null);
						stopWifiDialog.setContentView(view);
						stopWifiDialog.getWindow();
						stopWifiDialog.show();
						view.findViewById(R.id.txt_continue).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								mPlayerView.resumeVideo();
								videoIsPlay = true;
								stopWifiDialog.dismiss();
							}
						});
						view.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								stopWifiDialog.dismiss();
							}
						});
					}
					Toast.makeText(context,"WIFI连接断开",Toast.LENGTH_SHORT).show();
				}
				if((mobNetInfo == null || !mobNetInfo.isConnected())&&!wifiNetInfo.isConnected()) {
				}
			}
		}
	};
	
    /**
     * Continue starts playback with the same arguments as onCreate and marks it playing; cancel
     * only dismisses, leaving nothing playing and videoIsPlay false.
     */
    private void showUseDataFlowDialog() {
		useDataFlowDialog = new Dialog(this,R.style.AlertDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.use_data_flow_dialog,null);
		useDataFlowDialog.setContentView(view);
		useDataFlowDialog.getWindow();
		useDataFlowDialog.show();
        view.findViewById(R.id.txt_continue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerView.playVideo(videoUuid,videoVuId,key,"","测试节目",true);
				videoIsPlay = true;
				useDataFlowDialog.dismiss();
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				useDataFlowDialog.dismiss();
            }
        });
    }

    private void showAboutVideoMessage() {
    	videoTitle = (LinearLayout)findView(R.id.video_title);
		if(isFull) {
			videoTitle.setVisibility(View.GONE);
		}else {
			videoTitle.setVisibility(View.VISIBLE);
		}
		// The Intent must carry a JingYan under JingYan_video; its ids and key feed every
		// playVideo call, and its detail URL loads the page below.
		jingYan = (JingYan)getIntent().getSerializableExtra("JingYan_video");
		videoUuid = jingYan.getUuid();
		videoVuId = jingYan.getVu_id();
		key = jingYan.getKey();
		findView(R.id.back_btn).setOnClickListener(this);
		findView(R.id.share_button).setOnClickListener(this);
		final WebView descriptionHeadWebView = (WebView)findView(R.id.show_video_message);
		descriptionHeadWebView.loadUrl(jingYan.getDetail_url());
		descriptionHeadWebView.getSettings().setJavaScriptEnabled(true);
		descriptionHeadWebView.setWebViewClient(new WebViewClient(){
			@Override 
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        descriptionHeadWebView.loadUrl(url); 
		        return true;
		    }  

			@Override
			public void onLoadResource(WebView view, String url) {
				Log.v("resouse", url);
				clickRedHeartUrl = url;
				if(clickRedHeartUrl.endsWith("/like")){
					if (!isClickLike) {
						Intent intent = new Intent("CHANGE_DATA_ONE");
						sendBroadcast(intent);
						isClickLike = true;
					}
				}
			    super.onLoadResource(view, url);
			}

		});
    }

    @Override
    protected void onResume() {
		super.onResume();
		// Hides both loading overlays and rereads the current user from App each time the screen
		// returns.
		hiddenLoadingView();
		ShareUtils.hiddenLoadingView();
		user = App.getInstance().getUser(User.class);
		// isBackgroud is set only by onPause, so the first onResume after onCreate does not touch
		// playback, and neither does one while the user has not chosen to play (videoIsPlay).
		// State 3 resumes in place; any other state restarts through playVideo.
		if (mPlayerView != null && isBackgroud && videoIsPlay) {
		    if (mPlayerView.getCurrentPlayState() == 3) {
                mPlayerView.resumeVideo();
            }else {
            	mPlayerView.playVideo(videoUuid,videoVuId,key,"","测试节目");//进行续播
				videoIsPlay = true;
			}
		}
    		
    }

    @Override
    protected void onPause() {
    	super.onPause();
		// Pausing here and setting isBackgroud is what lets onResume decide between resuming and
		// restarting.
		if (mPlayerView != null) {
            mPlayerView.pauseVideo();
            isBackgroud = true;
		}
    }

    @Override
    protected void onDestroy() {
    	// The player is destroyed before its view leaves the layout and is then dropped; both
    	// dialogs are dismissed so none stays attached to a finished activity.
    	mPlayerView.destroyVideo();
    	mPlayerLayoutView.removeAllViews();
    	mPlayerView = null;
		if (useDataFlowDialog != null) {
			useDataFlowDialog.dismiss();
		}
		if (stopWifiDialog != null) {
			stopWifiDialog.dismiss();
		}
		super.onDestroy();
		isBackgroud = false;
		// Stops the network broadcasts registered in onCreate.
		CommonUtils.unRegisterNetworkReceiver(context,mBroadcastReceiver);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while fullscreen returns the player to portrait and restores the title and status
        // bar, and goes no further; otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           
        	if (isFull) {
        		mPlayerView.changeOrientation(Configuration.ORIENTATION_PORTRAIT);
				videoTitle.setVisibility(View.VISIBLE);
                win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isFull = false;
                return true;
            } else {
                // When not fullscreen, the activity finishes and the key still passes on to super.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Portrait and landscape repeat what the player click callback does for states 1 and 0,
    	// and also tell the player the new orientation; any other orientation value changes
    	// nothing.
    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
    		 Log.i("tester", "Configuration.ORIENTATION_PORTRAIT+竖屏");
    		 mPlayerView.changeOrientation(Configuration.ORIENTATION_PORTRAIT);
    		 videoTitle.setVisibility(View.VISIBLE);
             win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
             isFull = false;
		}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			 Log.i("tester", "Configuration.ORIENTATION_LANDSCAPE+横屏");
			 mPlayerView.changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
			 win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	         videoTitle.setVisibility(View.GONE);
	         isFull = true;
		}
    }

	@Override
	public void onClick(View v) {
		// Back finishes the activity; share hands the current item's title, share URL, description
		// and snapshot to ShareUtils.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_button:
			ShareUtils.shareCestLaVie(WatchVideoActivity.this, jingYan.getTitle(),jingYan.getShare_url(), jingYan.getDescription(), jingYan.getSnapshot());
			break;
		default:
			break;
		}
	}

}
