// Stand-in for ContentBody of the com.lib.utils helper library (not served): Apache httpmime's
// org.apache.http.entity.mime.content.ContentBody.
package com.lib.utils.request.client.multipart.content;

/**
 * A part of a multipart body.
 */
public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
