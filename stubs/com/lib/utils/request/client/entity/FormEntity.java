// Stand-in for FormEntity of the com.lib.utils helper library (not served): hands on to Apache
// httpclient's UrlEncodedFormEntity, without its checked exception.
package com.lib.utils.request.client.entity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A URL-encoded form body.
 */
public class FormEntity extends HttpEntityWrapper {

    public FormEntity(List<NameValuePair> params, String charset) {
        super(encode(params, charset));
    }

    private static UrlEncodedFormEntity encode(List<NameValuePair> params, String charset) {
        try {
            return new UrlEncodedFormEntity(params, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
