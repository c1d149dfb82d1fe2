/*
 * Drives the article feeds of the main screen's Le tabs, and an ArticleFragment hosted alone,
 * through the stub server: paging, pull-to-refresh, likes and opening articles. The Browse helpers
 * find a fragment's list, count its rows and build a row's view; open clicks a row and checks the
 * started screen carries that row's article, and emptyLoadMore checks that an empty page leaves
 * the feed as it was. restore puts the server and the city code back after each test, since
 * several tests change both.
 */
package com.lanletec.cestlavie.browse;

import static com.lanletec.cestlavie.AppDriver.advance;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.browse.Browse.item;
import static com.lanletec.cestlavie.browse.Browse.list;
import static com.lanletec.cestlavie.browse.Browse.row;
import static com.lanletec.cestlavie.browse.Browse.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.ReadAllActivity;
import com.lanletec.cestlavie.activity.ReadOfLifeFlavour;
import com.lanletec.cestlavie.fragment.ArticleFragment;
import com.lanletec.cestlavie.fragment.EnjoyYourLifeFragment;
import com.lanletec.cestlavie.fragment.FeedLineDownFragment;
import com.lanletec.cestlavie.fragment.TasteLifeFragment;
import com.lanletec.cestlavie.model.Article;
import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Le tabs' article feeds on the main screen, and ArticleFragment given a category. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFeedsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @After
    public void restore() {
        StubServer.setDown(false);
        // App.cityCode is a static read by the feed requests; a test that switches it must not
        // leave it switched.
        App.cityCode = "131";
    }

    /** Opens the row's article and answers the screen asked for. */
    private static Intent open(ListView feed, int index) {
        row(feed, index).findViewById(R.id.article_item).performClick();
        Intent intent = nextIntent();
        // The started screen must carry the row's article, compared by id.
        assertEquals(((Article) item(feed, index)).getArticle_id(),
                ((Article) intent.getSerializableExtra("article")).getArticle_id());
        return intent;
    }

    /** A load-more answered with an empty page (a city without articles): the rows stay, paging goes on. */
    private static void emptyLoadMore(ListView feed) {
        int shown = rows(feed);
        // Per this helper's own note, this city has no articles, so the next page comes back
        // empty.
        App.cityCode = "340";
        Browse.tapLoadMore(feed);
        // The footer row sits right after the shown rows; its tip returning to list_load_more
        // marks the request as ended.
        TextView tip = (TextView) feed.getAdapter().getView(feed.getHeaderViewsCount() + shown, null, feed).findViewById(R.id.load_more);
        waitFor(() -> tip.getText().toString().equals(feed.getContext().getString(R.string.list_load_more)));
        App.cityCode = "131";
        // The empty page must neither hide the feed nor drop rows.
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(shown, rows(feed));
    }

    @Test
    public void leTabsPageRefreshLikeAndOpenArticles() {
        MainAvtivity main = AppDriver.main();
        ListView feed = list(main, EnjoyYourLifeFragment.class, 10);
        // The first page holds 10 articles; after the empty load-more, a real one adds the last 2.
        assertEquals(10, rows(feed));
        emptyLoadMore(feed);
        Browse.tapLoadMore(feed);
        waitFor(() -> rows(feed) == 12);
        // has_more 0: the end mark shows
        assertEquals(View.VISIBLE, feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed).getVisibility());
        Browse.pull(feed, 1000);
        // A pull refresh reloads only the first page, back to 10 rows.
        waitFor(() -> rows(feed) == 10);

        // logged out, a like only marks the heart here
        View first = row(feed, 0);
        int count = ((Article) item(feed, 0)).getLike_count();
        // The heart is marked after 600 ms, yet after a refresh the row reports tourist_click 0
        // and the same like count, so the server counted nothing.
        first.findViewById(R.id.like_allover_view).performClick();
        advance(600);
        assertTrue(first.findViewById(R.id.like_imageview).isSelected());
        Browse.pull(feed, 1000);
        waitFor(() -> ((Article) item(feed, 0)).getTourist_click() == 0);
        assertEquals(count, ((Article) item(feed, 0)).getLike_count());

        assertEquals(ReadAllActivity.class.getName(), open(feed, 1).getComponent().getClassName());
        // Each tab opens its own reading screen: ReadAllActivity for the Le feed,
        // ReadOfLifeFlavour for the taste-life and xun-wei feeds.
        main.findViewById(R.id.taste_life_textview).performClick();
        assertEquals(ReadOfLifeFlavour.class.getName(),
                open(list(main, TasteLifeFragment.class, 3), 2).getComponent().getClassName());
        main.findViewById(R.id.xun_wei_textview).performClick();
        assertEquals(ReadOfLifeFlavour.class.getName(),
                open(list(main, FeedLineDownFragment.class, 3), 0).getComponent().getClassName());
        // a like made on the reading page marks the row opened, on the tab shown only
        Article taste = item(list(main, TasteLifeFragment.class, 3), 2);
        // The broadcast marks row 0 of the feed now shown as liked; the taste-life row and the Le
        // feed row opened before keep like 0.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CHANGE_DATA_TWO"));
        waitFor(() -> ((Article) item(list(main, FeedLineDownFragment.class, 3), 0)).getLike() == 1);
        assertEquals(0, taste.getLike());
        assertEquals(0, ((Article) item(feed, 1)).getLike());

        // the user leaves the main screen while a refresh is under way; its answer, or its failure, comes late
        for (boolean down : new boolean[] {false, true}) {
            // Each pass builds a fresh main screen, pulls a refresh with the server up and then
            // down, and destroys the screen before the answer; one real second lets the answer or
            // failure arrive afterwards, and the pass holds if handling it throws nothing.
            ActivityController<MainAvtivity> left = Robolectric.buildActivity(MainAvtivity.class).setup();
            ListView leftFeed = list(left.get(), EnjoyYourLifeFragment.class, 10);
            StubServer.setDown(down);
            Browse.pull(leftFeed, 1000);
            left.pause().stop().destroy();
            long until = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > until);
        }
    }

    @Test
    public void aScrollEndedWhileIdleLeavesTheHeaderHidden() {
        ListView feed = list(AppDriver.main(), EnjoyYourLifeFragment.class, 10);
        View header = feed.getAdapter().getView(0, null, feed);
        // The header's top padding while hidden, compared after the scroll.
        int hidden = header.getPaddingTop();
        long t = SystemClock.uptimeMillis();
        // A 50-pixel upward drag and release; after 2100 ms and one computeScroll the header's
        // padding must be back at the hidden value.
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 250, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 250, 0));
        advance(2100);
        feed.computeScroll();
        assertEquals(hidden, header.getPaddingTop());
    }

    @Test
    public void articleFragmentOpensAndLikesRowsOfLaterPages() {
        AppDriver.logIn();
        // A bare FragmentActivity hosts the fragment, with category 10 in its arguments, added at
        // the content view.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt("category", 10);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        fragment.setUserVisibleHint(true); // as a pager shows its page
        ListView feed = list(fragment, 10);
        emptyLoadMore(feed);
        Browse.tapLoadMore(feed);
        waitFor(() -> rows(feed) == 12);
        // Row 11 comes from the second page, so opening and liking are checked past the first
        // page.
        assertEquals(ReadAllActivity.class.getName(), open(feed, 11).getComponent().getClassName());
        // the end mark is no article
        feed.performItemClick(null, feed.getAdapter().getCount() - 1, 0);
        assertNull(nextIntent());

        Article last = item(feed, 11);
        int count = last.getLike_count();
        row(feed, 11).findViewById(R.id.like_allover_view).performClick();
        // Logged in, the like reaches the server: it sets like to 1 and adds exactly one to
        // like_count.
        waitFor(() -> last.getLike() == 1);
        assertEquals(count + 1, last.getLike_count());

        // the user leaves while a refresh is under way, which then fails
        StubServer.setDown(true);
        Browse.pull(feed, 1000);
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void loggedInLikeTakesTheServersCountAndReportsALikeMadeElsewhere() {
        AppDriver.logIn();
        MainAvtivity main = AppDriver.main();
        ListView feed = list(main, EnjoyYourLifeFragment.class, 10);
        Article first = item(feed, 0);
        // The count before either like; the other user's like plus this one must show count + 2,
        // the server's total, not a local count + 1.
        int count = first.getLike_count();
        RequestParams other = new RequestParams();
        other.put("type", 10);
        other.put("object_id", first.getArticle_id());
        AppDriver.logIn();
        AppDriver.post("/like/add", other); // another user's like
        AppDriver.logIn(); // the phone's user (the session changes, the screen's user stays logged in)
        row(feed, 0).findViewById(R.id.like_allover_view).performClick();
        waitFor(() -> first.getLike() == 1);
        assertEquals(String.valueOf(count + 2),
                ((TextView) row(feed, 0).findViewById(R.id.like_count_textview)).getText().toString());

        // the same user liked the second one on another phone
        Article second = item(feed, 1);
        other.put("object_id", second.getArticle_id());
        AppDriver.post("/like/add", other);
        // The server already holds this user's like of the second article, so this like is
        // answered with the result_1006 toast.
        row(feed, 1).findViewById(R.id.like_allover_view).performClick();
        waitFor(() -> main.getString(R.string.result_1006).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCityWithoutArticlesShowsTheHint() {
        MainAvtivity main = AppDriver.main();
        ListView feed = list(main, EnjoyYourLifeFragment.class, 10);
        App.cityCode = "340";
        // CHANGE_DATA reloads the feed for the new city; with no articles the hint view, found
        // under the feed's parent, shows and the feed is hidden.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CHANGE_DATA"));
        View hint = ((View) feed.getParent()).findViewById(R.id.hint_view);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed.getVisibility());
    }
}
