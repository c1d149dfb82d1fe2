// Stand-in for FileBody of the com.lib.utils helper library (not served): hands on to Apache
// httpmime's org.apache.http.entity.mime.content.FileBody.
package com.lib.utils.request.client.multipart.content;

import java.io.File;

/**
 * A file part of a multipart body.
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {

    public FileBody(File file) {
        super(file);
    }
}
