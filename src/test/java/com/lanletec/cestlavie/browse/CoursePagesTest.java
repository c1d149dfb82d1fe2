/*
 * Drives an offline course's page and a course video through the real screens under Robolectric,
 * against a stub server started once per class. Each test reaches the Si courses list with
 * courses(), reads a row's data with Browse.item, clicks a view inside the row bound by
 * Browse.row, then takes or builds the screen that click asked for. wifi() rewrites the shadow
 * ConnectivityManager and broadcasts the change, and player() reads the player panel's text, whose
 * ending ("playing" or "paused") is how the tests observe playback.
 */
package com.lanletec.cestlavie.browse;

import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.browse.Browse.item;
import static com.lanletec.cestlavie.browse.Browse.list;
import static com.lanletec.cestlavie.browse.Browse.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.AppointmentActivity;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.OfflineCourseActivity;
import com.lanletec.cestlavie.activity.WatchVideoActivity;
import com.lanletec.cestlavie.fragment.JingYanFragment;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.model.TimeList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** An offline course's page and joining it; a course video with the player. */
@RunWith(RobolectricTestRunner.class)
public class CoursePagesTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests, so every test here talks to the same stub server.
        AppDriver.startServer();
    }

    /** The Si courses tab (this build's first). */
    private static ListView courses() {
        // Waits until the courses page exists and its list holds at least three rows, since the
        // tests below read rows 0 to 2.
        return list(Browse.si(), JingYanFragment.class, 3);
    }

    /** Sets whether Wi-Fi is the connection (else mobile data) and tells the app, as the system does. */
    private static void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi info is built connected or disconnected to match the argument, and is marked
        // connected only when on.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
        // When off, the active network becomes whatever mobile info the manager holds; in the
        // Wi-Fi-only test that info was set to null, so no network is active.
        shadowOf(manager).setActiveNetworkInfo(on ? wifi : manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The app's receivers react to this broadcast; idling the main looper runs them before
        // wifi() returns, so the caller can assert on the new state at once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the player's panel shows. */
    private static String player(WatchVideoActivity video) {
        // Expects the panel's first child to be a TextView; the tests look in it for the course's
        // uuid/vu_id path and for its "playing" or "paused" ending.
        return ((TextView) ((ViewGroup) video.findViewById(R.id.layout_player)).getChildAt(0)).getText().toString();
    }

    @Test
    public void joinAnOfflineCourseAfterLoggingIn() {
        ListView courses = courses();
        JingYan course = item(courses, 1);
        row(courses, 1).findViewById(R.id.course_imageview).performClick();
        OfflineCourseActivity page = AppDriver.next(OfflineCourseActivity.class);
        // The page must load the row's detail_url into its WebView and show the price_sign string
        // followed by the raw price string.
        assertEquals(course.getDetail_url(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.price_sign) + course.getPrice(),
                ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.sold_out_layout).getVisibility());
        page.findViewById(R.id.join_button).performClick();
        // Joining while logged out starts the login screen for a result instead of the join
        // screen.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Takes the login intent off the started-activity queue, so the later peek sees only what
        // the page starts after the login result.
        nextIntent();
        AppDriver.logIn();
        // Hands the page the login screen's answer, request code 10 with isLogin true, because
        // Robolectric does not pass results between activities by itself.
        shadowOf(page).receiveResult(login, 10, new Intent().putExtra("isLogin", true));
        // The join intent is read only once a new activity shows up in the application's started
        // queue, which waitFor polls for.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent join = nextIntent();
        assertEquals(AppointmentActivity.class.getName(), join.getComponent().getClassName());
        // The appointment screen must receive type 60, the course id, the price string and a
        // non-empty time list.
        assertEquals(60, join.getIntExtra("type", 0));
        assertEquals(course.getCourse_id(), join.getLongExtra("object_id", 0));
        assertEquals(course.getPrice(), join.getStringExtra("price"));
        assertFalse(((TimeList) join.getSerializableExtra("time")).getTimeList().isEmpty());
    }

    @Test
    public void aSoldOutCourseOffersNoJoining() {
        ListView courses = courses();
        JingYan course = item(courses, 0);
        // Checks the fixture row has status 20 before expecting the sold-out layout, so a changed
        // fixture fails here rather than on the visibility checks.
        assertEquals(20, course.getStatus());
        row(courses, 0).findViewById(R.id.detail_textview).performClick();
        OfflineCourseActivity page = AppDriver.next(OfflineCourseActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.sold_out_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.join_button).getVisibility());
    }

    @Test
    public void watchAVideoOnMobileDataFullScreenLikeAndShare() {
        ListView courses = courses();
        JingYan course = item(courses, 2);
        int likes = course.getLike_count();
        // The click only records an intent under Robolectric; the video screen is built from it
        // with setup(), through a controller the test keeps to pause and resume it.
        row(courses, 2).findViewById(R.id.video_imageview).performClick();
        ActivityController<WatchVideoActivity> controller =
                Robolectric.buildActivity(WatchVideoActivity.class, nextIntent()).setup();
        WatchVideoActivity video = controller.get();
        assertEquals(course.getDetail_url(),
                shadowOf((WebView) video.findViewById(R.id.show_video_message)).getLastLoadedUrl());
        // on mobile data it asks first, and leaving and coming back does not answer for the user
        assertEquals("", player(video));
        controller.pause().resume();
        assertEquals("", player(video));
        // The latest dialog is the mobile-data question; its continue button both closes it and
        // starts playback of the course's uuid/vu_id path.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.txt_continue).performClick();
        assertFalse(ask.isShowing());
        assertTrue(player(video), player(video).contains(course.getUuid() + "/" + course.getVu_id()));
        assertTrue(player(video), player(video).endsWith("playing"));
        // Once the user has agreed, pausing the screen pauses playback and resuming plays again.
        controller.pause();
        assertTrue(player(video).endsWith("paused"));
        controller.resume();
        assertTrue(player(video).endsWith("playing"));

        // full screen, and back to half screen
        ((ViewGroup) video.findViewById(R.id.layout_player)).getChildAt(0).performClick();
        // Clicking the player's panel must enter full screen: the title hides and the window
        // carries FLAG_FULLSCREEN.
        assertEquals(View.GONE, video.findViewById(R.id.video_title).getVisibility());
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // A full back press, down then up, leaves full screen first instead of finishing the
        // screen.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_title).getVisibility());
        assertFalse(video.isFinishing());

        // the description page's like reaches the course list once
        WebView page = (WebView) video.findViewById(R.id.show_video_message);
        // The same like URL is reported twice, made by swapping the detail URL's ".html" for
        // "/like" (".../7.html" becomes ".../7/like"); the count must still rise by only one.
        shadowOf(page).getWebViewClient().onLoadResource(page, course.getDetail_url().replace(".html", "/like"));
        shadowOf(page).getWebViewClient().onLoadResource(page, course.getDetail_url().replace(".html", "/like"));
        // Runs work posted to the main thread before reading row 2 afresh from the course list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(likes + 1, ((JingYan) item(courses, 2)).getLike_count());

        // A video shares its title, description and share_url through the same checks as an
        // article.
        ReadingTest.share(controller, course.getTitle(), course.getDescription(), course.getShare_url());
        video.findViewById(R.id.back_btn).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void onWifiAVideoPlaysAtOnceAndLosingWifiPausesAndAsks() {
        // a Wi-Fi-only device: no mobile network at all
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Wi-Fi is on before the list opens, so the video must start without the question.
        wifi(true);
        ListView courses = courses();
        row(courses, 2).findViewById(R.id.play_imageview).performClick();
        ActivityController<WatchVideoActivity> controller =
                Robolectric.buildActivity(WatchVideoActivity.class, nextIntent()).setup();
        WatchVideoActivity video = controller.get();
        assertTrue(player(video), player(video).endsWith("playing"));
        // Losing Wi-Fi while playing pauses playback and shows the question dialog.
        wifi(false);
        assertTrue(player(video), player(video).endsWith("paused"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Leaving and returning keeps playback paused while the question is unanswered.
        controller.pause().resume();
        assertTrue(player(video), player(video).endsWith("paused"));
        ask.findViewById(R.id.txt_continue).performClick();
        assertTrue(player(video), player(video).endsWith("playing"));
        // After the user chose to continue, a pause and resume brings playback back to playing.
        controller.pause().resume();
        assertTrue(player(video), player(video).endsWith("playing"));
    }
}
