/*
 * Covers the system messages list, a push received while the app is not showing, and the push
 * switch in settings. Before each test the first_go preference is set so the splash skips the
 * guide; after each test the pending push held in the receiver's static field is cleared and the
 * server brought back up, since both outlive a single test. rows waits until the list holds the
 * given number of messages plus its header and footer.
 */
package com.lanletec.cestlavie.more;

import static com.lanletec.cestlavie.AppDriver.advance;
import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.SettingsActivity;
import com.lanletec.cestlavie.activity.SplashActivity;
import com.lanletec.cestlavie.activity.SystemMessageActivity;
import com.lanletec.cestlavie.model.Message;
import com.lanletec.cestlavie.push.GeituiPushReceiver;
import com.lanletec.cestlavie.widget.PullToRefreshListView;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;
import totem.content.Preferences;

/** The system messages, a push received while away, and push on/off. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void notFirstLaunch() {
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).putInt("first_go", 1);
    }

    @After
    public void noPendingPush() {
        // A message left in this static field would send the next splash in another test to the
        // messages screen.
        GeituiPushReceiver.message = null;
        StubServer.setDown(false);
    }

    private static PullToRefreshListView rows(SystemMessageActivity messages, final int count) {
        final PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.sys_msg_list);
        waitFor(() -> list.getCount() == count + 2);
        return list;
    }

    @Test
    public void aPushReceivedWhileAwayOpensTheMessagesAtTheNextStart() {
        Intent push = new Intent("com.igexin.sdk.action.GETUI_APPID");
        // The payload bytes are what the receiver keeps as the pending message; the action value
        // marks the broadcast as a payload delivery.
        push.putExtra("action", 10001);
        push.putExtra("payload", "{\"code\":1000,\"msg\":\"新消息\"}".getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Delivers the queued broadcast before the splash starts, so the splash sees the pending
        // message.
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the clocks past the splash delay so it moves on.
        advance(8000);
        SystemMessageActivity messages = next(SystemMessageActivity.class);
        // The first page holds 10 messages.
        PullToRefreshListView list = rows(messages, 10);
        // newest first, dated by its create_time in milliseconds
        long sent = ((Message) list.getItemAtPosition(1)).getCreate_time();
        assertTrue(System.currentTimeMillis() - sent < 24 * 3600000L);
        // The row text is the yyyy-MM-dd date of create_time, a newline, the message text and a
        // trailing newline.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(sent)) + "\n感谢您的反馈，我们已改进。\n",
                AppDriver.texts(list.getAdapter().getView(1, null, list)));
        // back: the main screen is not running under it, so it is opened
        messages.findViewById(R.id.navigation_left).performClick();
        assertEquals(MainAvtivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(messages.isFinishing());

        // the push was shown once: the next start goes to the main screen
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(8000);
        next(MainAvtivity.class);
    }

    @Test
    public void loadMoreAsksForTheMessagesAfterTheLastAndRecoversFromAFailure() {
        // a failed first page offers no load-more; a refresh brings the page
        StubServer.setDown(true);
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        // The latest dialog is the loading dialog; once it hides, the failed first request has
        // ended.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        final PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.sys_msg_list);
        // With no first page loaded, this load-more is expected to do nothing, and the refresh
        // that follows brings the page.
        list.loadMore();
        StubServer.setDown(false);
        list.triggerRefresh(false);
        rows(messages, 10);
        // a failed load-more or refresh ends, and the next one works
        final TextView footer = (TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.load_more);
        StubServer.setDown(true);
        list.loadMore();
        waitFor(() -> messages.getString(R.string.list_load_more).equals(footer.getText().toString()));
        StubServer.setDown(false);
        list.loadMore();
        // The load-more after the last message appends two more; the oldest, id 1, ends up last,
        // at position 12.
        rows(messages, 12);
        assertEquals(1, ((Message) list.getItemAtPosition(12)).getMessage_id());
        // The header at position 0 shows the pull-to-refresh text again once the failed refresh
        // has ended.
        final TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pull_to_refresh);
        StubServer.setDown(true);
        list.triggerRefresh(false);
        waitFor(() -> messages.getString(R.string.list_to_refresh).equals(header.getText().toString()));
        StubServer.setDown(false);
        list.triggerRefresh(false);
        // A refresh replaces the list with the first page, so 12 rows go back to 10.
        rows(messages, 10);
    }

    @Test
    public void pushStartsAndStopsWithTheSettingsSwitch() {
        // Setting up the main screen is what turns push on.
        Robolectric.buildActivity(MainAvtivity.class).setup();
        assertTrue(PushManager.getInstance().isPushTurnedOn(RuntimeEnvironment.getApplication()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.push_switch).performClick();
        assertFalse(PushManager.getInstance().isPushTurnedOn(settings));
        // off stays off at the next start
        Robolectric.buildActivity(MainAvtivity.class).setup();
        assertFalse(PushManager.getInstance().isPushTurnedOn(settings));
        // A fresh settings screen reads the current state, so its click turns push on again.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.push_switch).performClick();
        assertTrue(PushManager.getInstance().isPushTurnedOn(settings));
    }
}
