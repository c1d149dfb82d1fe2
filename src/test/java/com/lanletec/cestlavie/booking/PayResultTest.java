/*
 * Checks the WeChat pay result screens of both builds against each answer code. A stubbed WeChat
 * SDK turns a PayReq into an answer intent, which the test sends to the screen class under test.
 * Two parallel tables pair each code with the toast it should show, and lastResult reads back the
 * code carried by the payresult broadcast.
 */
package com.lanletec.cestlavie.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.vanguard.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat pay result screens of both builds show each answer, send the payresult broadcast and
 * close (the payments of the other tests reach them from the main screen).
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    private static final String ACTION = "com.lanletec.cestlavie.payresult";

    /** The resultCode of the last payresult broadcast, or null if none was sent. */
    private static Integer lastResult() {
        // Scans every broadcast sent and keeps the last one with the payresult action; a matching
        // intent without resultCode reads as 99.
        Integer code = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ACTION.equals(intent.getAction())) {
                code = intent.getIntExtra("resultCode", 99);
            }
        }
        return code;
    }

    @Test
    public void eachAnswerInBothBuilds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // codes and shown are read in step: 0 shows pay_success, -1 and -4 pay_fail, -2
        // pay_cancle, and -3, marked 0 in shown, shows nothing.
        int[] codes = {0, -1, -2, -4, -3};
        int[] shown = {R.string.pay_success, R.string.pay_fail, R.string.pay_cancle, R.string.pay_fail, 0};
        for (Class<?> type : new Class<?>[]{WXPayEntryActivity.class, com.lanletec.cestlavie.wxapi.WXPayEntryActivity.class}) {
            for (int i = 0; i < codes.length; i++) {
                // Clearing toasts and broadcasts before each case means each check sees only this
                // case's answer.
                ShadowToast.reset();
                shadowOf(app).clearBroadcastIntents();
                // WeChat's answer to a PayReq, sent to this build's screen
                WXAPIFactory.setNextPayResult(codes[i]);
                WXAPIFactory.createWXAPI(host, null).sendReq(new PayReq());
                // The SDK's answer intent is redirected to the build's class being checked,
                // keeping its extras.
                Intent answer = AppDriver.nextIntent().setClassName(app, type.getName());
                Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class), answer).setup().get();
                String message = type.getName() + " " + codes[i];
                // A code with no message must leave the screen open with no toast and no
                // broadcast; every other code shows its text, broadcasts the code and finishes.
                if (shown[i] == 0) {
                    assertEquals(message, null, ShadowToast.getTextOfLatestToast());
                    assertEquals(message, null, lastResult());
                    assertEquals(message, false, screen.isFinishing());
                } else {
                    assertEquals(message, app.getString(shown[i]), ShadowToast.getTextOfLatestToast());
                    assertEquals(message, Integer.valueOf(codes[i]), lastResult());
                    assertTrue(message, screen.isFinishing());
                }
            }
        }
    }
}
