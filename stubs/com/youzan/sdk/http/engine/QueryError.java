// Stand-in for the Youzan store SDK's QueryError (com.youzan.sdk, not served): why a request failed.
package com.youzan.sdk.http.engine;

/**
 * A failed request.
 */
public class QueryError {

    private final String msg;

    public QueryError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
