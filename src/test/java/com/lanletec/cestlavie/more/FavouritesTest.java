/*
 * Drives the favourites screen against the local stub server: each test logs in, records likes
 * over HTTP, opens the collection activity and reads the list on one of its tabs. like, tab and
 * tap share AppDriver's static server and intent queue, so likes must be posted before the
 * collection screen loads, and each intent is read once, right after the click that starts it.
 * Every list holds a header at position 0 and a footer after the last row, so counts are checked
 * as rows plus two.
 */
package com.lanletec.cestlavie.more;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.Constant;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.CollectionActivity;
import com.lanletec.cestlavie.activity.OfflineCourseActivity;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.activity.ReadAllActivity;
import com.lanletec.cestlavie.activity.ReadOfLifeFlavour;
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.activity.WatchVideoActivity;
import com.lanletec.cestlavie.model.Article;
import com.lanletec.cestlavie.model.JingYan;
import com.lanletec.cestlavie.widget.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The favourites (what the user liked), as the personal centre opens them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    /**
     * Runs after every test, including a failed one, so a test that took the server down never
     * leaves it down for the next test on the same static server.
     */
    @After
    public void serverUp() {
        StubServer.setDown(false);
    }

    /** Lets the requests under way answer. */
    private static void settle() {
        // Used where a failed request leaves no visible change to wait for; it only gives the
        // request half a second of wall-clock time to end.
        final long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Likes through /like/add, as the lists' hearts do: 10 article, 20 chef, 30 course, 40 feast. */
    private static void like(int type, long id) {
        // Goes straight to the server rather than through a screen, so the likes exist before any
        // list asks for them; the order of calls decides the order of the rows, the latest like
        // first.
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("object_id", id);
        AppDriver.post(Constant.LIKE_ADD, params);
    }

    /** The list of a tab once it holds rows. */
    private static ListView tab(CollectionActivity collection, int index) {
        ViewPager pager = (ViewPager) collection.findViewById(R.id.collection_viewpager);
        // The tab's fragment must already have its view; callers click the tab button before
        // asking for any index other than 0.
        final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView()
                .findViewById(R.id.collection_list);
        // More than two means at least one data row beside the header and footer.
        waitFor(() -> list.getCount() > 2);
        return list;
    }

    private static Intent tap(ListView list, int position, int viewId) {
        // Renders the row with no view to recycle and clicks one child view of it; the result is
        // the intent that click started.
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
        return nextIntent();
    }

    @Test
    public void likedArticlesChefsFeastsAndCoursesAreListedAndOpen() {
        AppDriver.logIn();
        like(10, 1);
        like(10, 5);
        like(20, 2);
        like(40, 1);
        like(30, 1);
        like(30, 2);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.personal_my_collect).performClick();
        CollectionActivity collection = next(CollectionActivity.class);

        ListView articles = tab(collection, 0);
        // Two liked articles plus header and footer give 4.
        assertEquals(4, articles.getCount());
        // Row 1 is the newest like, article 5, although article 1 was liked first, which the extra
        // below checks.
        articles.performItemClick(null, 1, 1);
        Intent read = nextIntent();
        assertEquals(ReadOfLifeFlavour.class.getName(), read.getComponent().getClassName());
        assertEquals(5, ((Article) read.getSerializableExtra("article")).getArticle_id());
        // Row 2 is article 1; its check-all view opens the full reading screen instead of the
        // article itself.
        assertEquals(ReadAllActivity.class.getName(), tap(articles, 2, R.id.check_all).getComponent().getClassName());

        collection.findViewById(R.id.chef).performClick();
        ListView chefs = tab(collection, 1);
        // One chef and one feast make two rows, plus header and footer.
        assertEquals(4, chefs.getCount());
        // The feast, liked after the chef, is on row 1; the test expects its intent to carry type
        // 20 and object 1.
        chefs.performItemClick(null, 1, 1);
        Intent feast = nextIntent();
        assertEquals(20, feast.getIntExtra("type", 0));
        assertEquals(1, feast.getLongExtra("object_id", 0));
        Intent chef = tap(chefs, 2, R.id.go_chef_homepage);
        assertEquals(10, chef.getIntExtra("type", 0));
        assertEquals(2, chef.getLongExtra("object_id", 0));
        // tap only records the intent, so it is started by hand to check which activity it opens.
        collection.startActivity(chef);
        next(ReserveActivity.class);

        collection.findViewById(R.id.course).performClick();
        ListView courses = tab(collection, 2);
        // Course 2 was liked last, so it is on row 1 and opens the offline course; row 2 is course
        // 1, whose play button opens the video.
        courses.performItemClick(null, 1, 1);
        Intent offline = nextIntent();
        assertEquals(OfflineCourseActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals(2, ((JingYan) offline.getSerializableExtra("offLineCourse")).getCourse_id());
        Intent video = tap(courses, 2, R.id.play_imageview);
        assertEquals(WatchVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, ((JingYan) video.getSerializableExtra("JingYan_video")).getCourse_id());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndComingBackShowsTheFirstAgain() {
        AppDriver.logIn();
        // Sixteen likes are one more than the first page of 15, so exactly one row is left for
        // load-more.
        for (int id = 1; id <= 16; id++) {
            like(10, id);
        }
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        final PullToRefreshListView articles = (PullToRefreshListView) tab(controller.get(), 0);
        assertEquals(15 + 2, articles.getCount());
        // a failed load-more does not stop the next one
        StubServer.setDown(true);
        articles.loadMore();
        // Position 16 is the footer: 15 rows after the header at 0.
        TextView tip = (TextView) articles.getAdapter().getView(16, null, articles).findViewById(R.id.load_more);
        // The footer tip returns to its idle text only once the failed request has ended, which is
        // what lets the next load-more start.
        waitFor(() -> tip.getText().toString().equals(articles.getContext().getString(R.string.list_load_more)));
        StubServer.setDown(false);
        articles.loadMore();
        waitFor(() -> articles.getCount() == 16 + 2);
        // Article 1 was liked first, so it is the oldest and lands last, on position 16.
        assertEquals(1, ((Article) articles.getItemAtPosition(16)).getArticle_id());
        // back from an article: the first page again, not appended
        controller.pause().resume();
        // Waits for the reload to replace the list first, so the count below is not read from the
        // appended list.
        waitFor(() -> articles.getCount() != 16 + 2);
        assertEquals(15 + 2, articles.getCount());
    }

    @Test
    public void aFailedLoadDoesNotStopTheNextOne() {
        AppDriver.logIn();
        // Thirteen chefs and four feasts share the chef tab: 17 rows, of which the first page
        // shows 15.
        for (int id = 1; id <= 13; id++) {
            like(20, id);
        }
        for (int id = 1; id <= 4; id++) {
            like(40, id);
        }
        like(30, 1);
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        controller.get().findViewById(R.id.chef).performClick();
        final PullToRefreshListView chefs = (PullToRefreshListView) tab(controller.get(), 1);
        tab(controller.get(), 2); // the course tab, resumed beside it, has its first page before the server goes down
        assertEquals(15 + 2, chefs.getCount());
        StubServer.setDown(true);
        chefs.loadMore();
        // The failed load shows nothing to wait for here, so the test only lets time pass.
        settle();
        StubServer.setDown(false);
        chefs.loadMore();
        // The two rows left after the first page of 15 are appended: 17 rows plus two.
        waitFor(() -> chefs.getCount() == 17 + 2);

        controller.get().findViewById(R.id.course).performClick();
        final PullToRefreshListView courses = (PullToRefreshListView) tab(controller.get(), 2);
        assertEquals(1 + 2, courses.getCount());
        StubServer.setDown(true);
        // The refresh fails with the server down; the course liked afterwards must then show up on
        // the next refresh, proving the failed one did not block it.
        courses.triggerRefresh(false);
        settle();
        StubServer.setDown(false);
        like(30, 2);
        courses.triggerRefresh(false);
        waitFor(() -> courses.getCount() == 2 + 2);
    }
}
