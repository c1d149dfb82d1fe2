// Stand-in for MultipartEntity of the com.lib.utils helper library (not served): hands on to
// Apache httpmime's org.apache.http.entity.mime.MultipartEntity.
package com.lib.utils.request.client.multipart;

import com.lib.utils.request.client.multipart.content.ContentBody;

import java.nio.charset.Charset;

/**
 * A multipart/form-data body.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    /**
     * @param boundary null to generate one
     */
    public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode.mode, boundary, charset);
    }

    public void addPart(String name, ContentBody body) {
        super.addPart(name, body);
    }
}
