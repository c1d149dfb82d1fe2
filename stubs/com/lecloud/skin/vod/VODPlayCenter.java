// Stand-in for the LeCloud player SDK's VODPlayCenter (com.lecloud, not served): the video player
// with its skin. It plays nothing: its view is a plain black panel naming the video (its name and
// uu/vu ids) and its state, and it reports each state change to the PlayerStateCallback (0 idle,
// 1 playing, 2 ready and waiting for resumeVideo, 3 paused). A tap on the panel switches between
// full and half screen and tells the OnClickCallback (0 to full screen, 1 to half screen).
package com.lecloud.skin.vod;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;

/**
 * Plays videos on demand.
 */
public class VODPlayCenter {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PAUSED = 3;
    private static final String[] STATE_NAMES = {"", "playing", "ready", "paused"};

    private final TextView playerView;
    private OnClickCallback clickCallback;
    private PlayerStateCallback stateCallback;
    private int state = STATE_IDLE;
    private String displayName = "";
    private boolean full;

    /** The flag (the real SDK's skin choice) changes nothing in the stand-in. */
    public VODPlayCenter(Context context, boolean flag) {
        playerView = new TextView(context);
        playerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.setBackgroundColor(Color.BLACK);
        playerView.setTextColor(Color.WHITE);
        playerView.setGravity(Gravity.CENTER);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                full = !full;
                clickCallback.onClick(full ? 0 : 1);
            }
        });
    }

    public View getPlayerView() {
        return playerView;
    }

    public void setOnClickCallback(OnClickCallback callback) {
        clickCallback = callback;
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        stateCallback = callback;
    }

    /** The stand-in skin has no download control to bind. */
    public void bindDownload(DownloadCenter downloadCenter) {
    }

    public void playVideo(String uu, String vu, String key, String payName, String displayName,
            boolean autoPlay) {
        this.displayName = displayName + "\n" + uu + "/" + vu;
        setState(autoPlay ? STATE_PLAYING : STATE_READY);
    }

    public void playVideo(String uu, String vu, String key, String payName, String displayName) {
        playVideo(uu, vu, key, payName, displayName, true);
    }

    public void pauseVideo() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    public void resumeVideo() {
        if (state == STATE_PAUSED || state == STATE_READY) {
            setState(STATE_PLAYING);
        }
    }

    public int getCurrentPlayState() {
        return state;
    }

    public void destroyVideo() {
        setState(STATE_IDLE);
    }

    /** Fits the player to the screen's orientation: landscape is full screen. */
    public void changeOrientation(int orientation) {
        full = orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setState(int newState) {
        state = newState;
        playerView.setText(state == STATE_IDLE ? "" : displayName + "\n" + STATE_NAMES[state]);
        stateCallback.onStateChange(state);
    }
}
