// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk, not served): the answer handed to
// IWXAPIEventHandler.onResp, with the SDK's error codes.
package com.tencent.mm.sdk.modelbase;

/**
 * An answer from the WeChat app.
 */
public class BaseResp {

    /** The result codes of errCode. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
