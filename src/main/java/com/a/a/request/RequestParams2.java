/*
 * Gathers body and file parameters for an HTTP request and turns them into one request body in
 * toHttpEntity. The choice follows a fixed order: a preset entity wins, then a multipart body when
 * file bodies exist, then a URL-encoded form built from the body pairs. The body pairs feed both
 * the multipart and form branches, and the charset field is used by both.
 */
package com.a.a.request;

import com.a.a.async.TaskListener;
import com.lib.utils.log.Logger;
import com.lib.utils.request.client.entity.FormEntity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Describes request parameters.
 */
public class RequestParams2 {

    private TaskListener progressCallback;

    /**
     * 参数的编码
     */
    private String charset = "UTF-8";

    public RequestParams2() {

    }

    public TaskListener getProgressCallback() {
        return progressCallback;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Creates the list on first use; repeated keys stay as separate pairs in insertion order, so
     * adding "a" twice sends it twice.
     */
    public void addBodyParam(String key, String value) {
        if (bodyParams == null) {
            bodyParams = new ArrayList<NameValuePair>();
        }
        bodyParams.add(new BasicNameValuePair(key, value));
    }

    private List<NameValuePair> queryParams;
    private List<NameValuePair> bodyParams;
    private HttpEntity bodyEntity;
    private List<FileItem> fileParts;
    private HashMap<String, FileBody> fileBodies;


    /**
     * Returns null when no entity, file body or body pair is set, so callers must handle a request
     * with no body.
     */
    public HttpEntity toHttpEntity() {
        HttpEntity result = null;
        if (bodyEntity != null) {
            result = bodyEntity;
        } else if (fileBodies != null && !fileBodies.isEmpty()) {
            MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.STRICT, null, Charset.forName(charset));
            if (bodyParams != null && !bodyParams.isEmpty()) {
                for (NameValuePair param : bodyParams) {
                    try {
                        // A pair whose StringBody cannot be built is logged and left out, while
                        // the remaining pairs and all file parts are still added.
                        multipart.addPart(param.getName(), new StringBody(param.getValue()));
                    } catch (UnsupportedEncodingException e) {
                        Logger.error(e.getMessage(), e);
                    }
                }
            }
            for (Map.Entry<String, FileBody> entry : fileBodies.entrySet()) {
                multipart.addPart(entry.getKey(), entry.getValue());
            }
            result = multipart;
        } else if (bodyParams != null && !bodyParams.isEmpty()) {
            result = new FormEntity(bodyParams, charset);
        }
        return result;
    }

    public List<NameValuePair> getQueryParams() {
        return queryParams;
    }

    public List<FileItem> getFileParts() {
        return fileParts;
    }

}
