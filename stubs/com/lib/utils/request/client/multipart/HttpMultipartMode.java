// Stand-in for HttpMultipartMode of the com.lib.utils helper library (not served): names
// Apache httpmime's org.apache.http.entity.mime.HttpMultipartMode.
package com.lib.utils.request.client.multipart;

/**
 * How a multipart body is written.
 */
public enum HttpMultipartMode {

    STRICT(org.apache.http.entity.mime.HttpMultipartMode.STRICT);

    final org.apache.http.entity.mime.HttpMultipartMode mode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        this.mode = mode;
    }
}
