/*
 * Base class for fragments that react to connectivity changes and load their content once they
 * become visible to the user. onCreate registers a receiver for the connectivity-change broadcast
 * on context and onDestroy unregisters it, so those two calls pair over the fragment's life; each
 * broadcast ends in connectNet or disconnectNet, which subclasses implement. setUserVisibleHint
 * records visibility in isVisible and then calls onVisible, which runs lazyLoad, or onInvisible.
 * The remove methods detach emptyView and networkFaliureView from their current parent so they can
 * be added to another one; subclasses must assign those views before calling them.
 */
package com.lanletec.cestlavie.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import totem.app.BaseFragment;

public abstract class OnClickFragment extends BaseFragment implements View.OnClickListener {

    protected View emptyView;
    protected ViewGroup emptyViewParent;
    protected boolean IS_NET_CONNECT;

    protected View networkFaliureView;
    protected ViewGroup networkFaliureViewParent;


    private WifiStateChangeBroadcast reciver;

    protected boolean isVisible; // 标志页面的状态，页面启动的时候没有判断是否能见，所以刚启动的时候使用Visble判断不了

    protected boolean isPrepared;
    protected boolean mHasLoadedOnce;

    @Override
    public void onCreate(Bundle savedInstanceState) { //页面启动的时候
        super.onCreate(savedInstanceState);
        // The receiver instance is kept in a field because the same object must be passed to
        // unregisterReceiver in onDestroy.
        reciver = new WifiStateChangeBroadcast();
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registration here and unregistration in onDestroy must stay paired, or the receiver
        // stays registered after the fragment is gone.
        context.registerReceiver(reciver, filter);
    }

    class WifiStateChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager
                        .getActiveNetworkInfo(); // 获取活动网络连接信息
                // A null active network means no connection at all; otherwise the network's
                // availability decides between connectNet and disconnectNet.
                if (netInfo != null && netInfo.isAvailable()) {
                    connectNet();
                } else {
                    disconnectNet();
                    return;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(reciver);
    }

    //setUserVisibleHint 通过这个方法得到onResume事件，什么时候会调用这个函数呢？事实上，第一次初始化的时候就会调用一次，isVisibleToUser为false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // super stores the hint, so getUserVisibleHint returns the value just passed; onVisible,
        // and with it lazyLoad, runs on every true hint, not only the first one.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() { // 在判断的isVisible以后立马调用
        lazyLoad();
    }

    public abstract void lazyLoad();

    protected void onInvisible() {
    }


    public abstract void connectNet();

    public abstract void disconnectNet();

    public void removeEmptyViewParent() {
        // emptyView must already be set; a view that has no parent is left as it is.
        emptyViewParent = (ViewGroup) emptyView.getParent();
        if (emptyViewParent != null) {
            emptyViewParent.removeView(emptyView);
        }
    }

    public void removeNetworkFaliureViewParent() {
        networkFaliureViewParent = (ViewGroup) networkFaliureView.getParent();
        if (networkFaliureViewParent != null) {
            networkFaliureViewParent.removeView(networkFaliureView);
        }
    }

    /**
     * Does the work of removeEmptyViewParent and removeNetworkFaliureViewParent in one call, so
     * both views must be non-null.
     */
    public void removeListEmptyViewParent() {
        emptyViewParent = (ViewGroup) emptyView.getParent();
        if (emptyViewParent != null) {
            emptyViewParent.removeView(emptyView);
        }

        networkFaliureViewParent = (ViewGroup) networkFaliureView.getParent();
        if (networkFaliureViewParent != null) {
            networkFaliureViewParent.removeView(networkFaliureView);
        }
    }


}
