// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, not served): the base of requests sent
// through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

/**
 * A request to the WeChat app.
 */
public abstract class BaseReq {
}
