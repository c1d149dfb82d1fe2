/*
 * Checks that RequestParams2 encodes body params as one URL-encoded form in insertion order, with
 * UTF-8 percent escapes for non-ASCII text and a matching length and content type. With no params
 * it gives no entity.
 */
package com.a.a.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A plain Application: the library needs none of the app's start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestParams2Test {

    @Test
    public void bodyParamsMakeAUtf8Form() throws Exception {
        RequestParams2 params = new RequestParams2();
        params.addBodyParam("name", "tom");
        params.addBodyParam("city", "北京");
        // Both key and value are escaped: the space becomes a plus, and & and = become %26 and
        // %3D, so they cannot split the form.
        params.addBodyParam("a b", "x&y=1");

        HttpEntity entity = params.toHttpEntity();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);

        // Reading the bytes as US-ASCII works because every byte of the encoded form is ASCII.
        assertEquals("name=tom&city=%E5%8C%97%E4%BA%AC&a+b=x%26y%3D1", new String(out.toByteArray(), "US-ASCII"));
        assertEquals(out.size(), entity.getContentLength());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", entity.getContentType().getValue());
    }

    @Test
    public void noParamsNoBody() {
        assertNull(new RequestParams2().toHttpEntity());
    }
}
