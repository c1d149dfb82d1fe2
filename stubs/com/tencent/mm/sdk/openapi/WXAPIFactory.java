// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served). Payment is not
// rebuilt: the WeChat app counts as installed, and every request is answered, as the WeChat app
// does, by starting the app's own <applicationId>.wxapi.WXPayEntryActivity with the answer: the
// user cancelled (unpaid), unless a test set another one with setNextPayResult.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Makes the IWXAPI handle.
 */
public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    /**
     * Tests only: the errCode that answers the next sendReq (one request only; after it the
     * answer is ERR_USER_CANCEL again).
     */
    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {

        /** Often an activity not yet attached; used only once a request is sent. */
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        /**
         * Starts the app's WXPayEntryActivity with the answer. The activity is in the package of
         * the build's application id, which BuildConfig (in the context's package) names.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            String applicationId;
            try {
                applicationId = (String) Class.forName(context.getPackageName() + ".BuildConfig")
                        .getField("APPLICATION_ID").get(null);
            } catch (ReflectiveOperationException e) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, applicationId + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, nextPayResult);
            nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
