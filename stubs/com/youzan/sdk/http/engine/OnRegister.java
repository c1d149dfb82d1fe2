// Stand-in for the Youzan store SDK's OnRegister (com.youzan.sdk, not served): the answer of
// YouzanSDK.asyncRegisterUser.
package com.youzan.sdk.http.engine;

/**
 * Told whether the user was registered.
 */
public interface OnRegister {

    void onFailed(QueryError error);

    void onSuccess();
}
