// Stand-in for StringBody of the com.lib.utils helper library (not served): hands on to Apache
// httpmime's org.apache.http.entity.mime.content.StringBody.
package com.lib.utils.request.client.multipart.content;

import java.io.UnsupportedEncodingException;

/**
 * A text part of a multipart body.
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {

    public StringBody(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
