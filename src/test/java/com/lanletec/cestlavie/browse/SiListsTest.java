/*
 * Covers the Si tabs of the main screen against the stub server: a failed first load and its
 * recovery, paging, pull-to-refresh, likes, the intents rows start, and answers that arrive after
 * the screen is gone. StubServer.setDown switches the server between failing and answering, and
 * serverUp resets it after each test so one test's outage does not leak into the next. Rows are
 * reached through Browse, and started screens are checked through opened(), which consumes one
 * intent each call.
 */
package com.lanletec.cestlavie.browse;

import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.browse.Browse.item;
import static com.lanletec.cestlavie.browse.Browse.list;
import static com.lanletec.cestlavie.browse.Browse.row;
import static com.lanletec.cestlavie.browse.Browse.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.OfflineCourseActivity;
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.activity.WatchVideoActivity;
import com.lanletec.cestlavie.fragment.JingYanFragment;
import com.lanletec.cestlavie.fragment.WangLaiFragment;
import com.lanletec.cestlavie.fragment.XieHouFragment;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.model.WangLai;
import com.lanletec.cestlavie.model.XieHou;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import totem.content.Preferences;

/** The Si tabs (courses, chefs, feasts in this build) on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SiListsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @After
    public void serverUp() {
        // Runs after each test even when it fails midway.
        StubServer.setDown(false);
    }

    private static Intent opened(Class<?> screen) {
        // Takes the oldest started intent, so calls must follow the order in which the clicks
        // happened.
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aFailedLoadShowsTheHintUntilTheConnectionReturns() {
        StubServer.setDown(true);
        MainAvtivity main = Browse.si();
        // Asking for at least zero rows returns as soon as the page's view exists; the hint view
        // is found beside the list under the same parent.
        View hint = ((View) list(main, JingYanFragment.class, 0).getParent()).findViewById(R.id.hint_view);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        StubServer.setDown(false);
        // With the server back, the connectivity broadcast makes the page load again; the list
        // then needs three rows and the hint must be gone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, list(main, JingYanFragment.class, 3).getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void chefsFeastsAndCoursesPageLikeAndOpen() {
        AppDriver.logIn();
        MainAvtivity main = Browse.si();
        ListView courses = list(main, JingYanFragment.class, 3);
        JingYan video = item(courses, 2);
        assertEquals(1, video.getType());
        // Row 2 is a type 1 course; its play button opens the video screen with the course under
        // "JingYan_video", compared here by course id.
        row(courses, 2).findViewById(R.id.play_imageview).performClick();
        assertEquals(video.getCourse_id(), ((JingYan) opened(WatchVideoActivity.class)
                .getSerializableExtra("JingYan_video")).getCourse_id());
        JingYan offline = item(courses, 1);
        row(courses, 1).findViewById(R.id.detail_textview).performClick();
        assertEquals(offline.getCourse_id(), ((JingYan) opened(OfflineCourseActivity.class)
                .getSerializableExtra("offLineCourse")).getCourse_id());
        // The like is checked on the same JingYan object the test holds, so the wait sees the
        // list's update of that object.
        row(courses, 2).findViewById(R.id.like_allover_view).performClick();
        waitFor(() -> video.getLike() == 1);

        main.findViewById(R.id.wang_lai_textview).performClick(); // chefs
        ListView chefs = list(main, XieHouFragment.class, 10);
        // One load-more tap must add two chefs, from 10 to 12 rows; the pull then reloads from the
        // first page, back to 10.
        Browse.tapLoadMore(chefs);
        waitFor(() -> rows(chefs) == 12);
        // A pull of 1000 sends a touch down at y 10, moves at 10, 260, 510, 760 and 1010, and lets
        // go at 1010.
        Browse.pull(chefs, 1000);
        waitFor(() -> rows(chefs) == 10);
        XieHou chef = item(chefs, 0);
        String count = chef.getLike_count();
        row(chefs, 0).findViewById(R.id.like_image_overall_view).performClick();
        waitFor(() -> chef.getLike() == 1);
        // like_count is a string, so it is parsed, raised by one and turned back, "7" becoming
        // "8"; the row must show the same string.
        assertEquals(String.valueOf(Integer.parseInt(count) + 1), chef.getLike_count());
        assertEquals(chef.getLike_count(), ((TextView) row(chefs, 0).findViewById(R.id.like_count_textview)).getText());
        row(chefs, 0).findViewById(R.id.detail_textview).performClick();
        Intent reserve = opened(ReserveActivity.class);
        // For a chef row the reserve screen gets type 10 with the chef's id and price.
        assertEquals(10, reserve.getIntExtra("type", 0));
        assertEquals(chef.getChef_id(), reserve.getLongExtra("object_id", 0));
        assertEquals(chef.getPrice(), reserve.getStringExtra("price"));

        main.findViewById(R.id.jing_yan_textview).performClick(); // feasts
        ListView feasts = list(main, WangLaiFragment.class, 3);
        WangLai feast = item(feasts, 0);
        row(feasts, 0).findViewById(R.id.item_layout).performClick();
        reserve = opened(ReserveActivity.class);
        // A feast passes its own type through, instead of a fixed value.
        assertEquals(feast.getType(), reserve.getIntExtra("type", 0));
        assertEquals(feast.getFeast_id(), reserve.getLongExtra("object_id", 0));
        assertEquals(feast.getPrice(), reserve.getStringExtra("price"));
    }

    @Test
    public void aFailedNextPageKeepsTheChefsShownAndEndsLoading() {
        MainAvtivity main = Browse.si();
        main.findViewById(R.id.wang_lai_textview).performClick(); // chefs
        ListView chefs = list(main, XieHouFragment.class, 10);
        StubServer.setDown(true);
        Browse.tapLoadMore(chefs);
        // Position 11 is the footer tapLoadMore tapped when the list has one header view and ten
        // rows (1 + 10).
        TextView tip = (TextView) chefs.getAdapter().getView(11, null, chefs).findViewById(R.id.load_more);
        // Waits until the footer no longer shows the list_hard_load text; the ten chefs must then
        // still be shown.
        waitFor(() -> !main.getString(R.string.list_hard_load).equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, chefs.getVisibility());
        assertEquals(10, rows(chefs));
    }

    /** Reloads the chefs and leaves the main screen before the answer arrives. */
    private static void leaveWhileTheChefsReload(boolean serverDown) {
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).putInt("first_go", 1);
        // Built through a controller so the test can pause, stop and destroy the screen while the
        // reload is pending.
        ActivityController<MainAvtivity> controller = Robolectric.buildActivity(MainAvtivity.class).setup();
        AppDriver.menu(controller.get(), R.id.ll_si_item);
        controller.get().findViewById(R.id.wang_lai_textview).performClick(); // chefs
        PullToRefreshListView chefs = (PullToRefreshListView) list(controller.get(), XieHouFragment.class, 10);
        StubServer.setDown(serverDown);
        // The server state set just before decides whether the reload's answer is a success or a
        // failure.
        chefs.triggerRefresh(false);
        controller.pause().stop().destroy();
        // Waits half a second of wall-clock time after destroy so the answer can arrive; the test
        // passes if nothing throws when it does.
        final long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void anAnswerAfterLeavingTheMainScreenIsDropped() {
        // Runs once with a successful answer and once with a failed one.
        leaveWhileTheChefsReload(false);
        leaveWhileTheChefsReload(true);
    }
}
