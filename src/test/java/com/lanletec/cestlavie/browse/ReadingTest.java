/*
 * Opens an article from each of two Le tabs on the main screen, checks the URL its page loads and
 * the author block, shares it, and leaves by the back button or the back key. share() is
 * package-visible, so CoursePagesTest runs the same checks on the video screen.
 */
package com.lanletec.cestlavie.browse;

import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.browse.Browse.item;
import static com.lanletec.cestlavie.browse.Browse.list;
import static com.lanletec.cestlavie.browse.Browse.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.ReadAllActivity;
import com.lanletec.cestlavie.activity.ReadOfLifeFlavour;
import com.lanletec.cestlavie.fragment.EnjoyYourLifeFragment;
import com.lanletec.cestlavie.fragment.TasteLifeFragment;
import com.lanletec.cestlavie.model.Article;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** An article opened from a Le tab, its page, back, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    /** Shares from the screen: the system sheet with the article's title, text and link; back from it hides the loading view. */
    static void share(ActivityController<? extends Activity> screen, String title, String text, String link) {
        // Sharing first shows a loading dialog and then starts the system chooser.
        screen.get().findViewById(R.id.share_button).performClick();
        Dialog opening = ShadowDialog.getLatestDialog();
        assertTrue(opening.isShowing());
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text joins title, text and link with
        // newlines, so "T", "S" and "L" give "T\nS\nL".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(title + "\n" + text + "\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
        // A pause and resume acts as coming back from the share sheet, which must dismiss the
        // loading dialog.
        screen.pause().resume();
        assertFalse(opening.isShowing());
    }

    @Test
    public void readShareAndLeaveArticles() {
        MainAvtivity main = AppDriver.main();
        // Without choosing a menu item the main screen shows the EnjoyYourLifeFragment list; the
        // test waits for ten rows.
        ListView feed = list(main, EnjoyYourLifeFragment.class, 10);
        Article article = item(feed, 0);
        row(feed, 0).findViewById(R.id.image).performClick();
        // The row's image click only records an intent, so the reading screen is built from it
        // here.
        ActivityController<ReadAllActivity> read = Robolectric.buildActivity(ReadAllActivity.class, nextIntent()).setup();
        assertEquals(article.getDetail_url(), shadowOf((WebView) read.get().findViewById(R.id.webview)).getLastLoadedUrl());
        // the author block, shown under the article's end
        assertEquals(read.get().getString(R.string.article_author) + article.getAuthor_name(),
                ((TextView) read.get().findViewById(R.id.name_textview)).getText().toString());
        // The author summary is shown unchanged, with no label in front.
        assertEquals(article.getAuthor_summary(),
                ((TextView) read.get().findViewById(R.id.introduce_textview)).getText().toString());
        share(read, article.getTitle(), article.getSummary(), article.getShare_url());
        read.get().findViewById(R.id.back_btn).performClick();
        assertTrue(read.get().isFinishing());

        // Switches to the taste tab, whose list must hold three rows before its first row is read.
        main.findViewById(R.id.taste_life_textview).performClick();
        ListView taste = list(main, TasteLifeFragment.class, 3);
        Article flavour = item(taste, 0);
        // List position 1 is the row item(taste, 0) reads only when the list has one header view,
        // since Browse counts rows after the headers.
        taste.performItemClick(null, 1, 0);
        ActivityController<ReadOfLifeFlavour> life = Robolectric.buildActivity(ReadOfLifeFlavour.class, nextIntent()).setup();
        assertEquals(flavour.getDetail_url(), shadowOf((WebView) life.get().findViewById(R.id.webview)).getLastLoadedUrl());
        share(life, flavour.getTitle(), flavour.getSummary(), flavour.getShare_url());
        // A back key down alone must finish this screen.
        life.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(life.get().isFinishing());
    }
}
