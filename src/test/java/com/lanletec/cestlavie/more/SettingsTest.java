/*
 * Tests the settings screen (cache size and clearing, version, language switch, navigation) and
 * the magazine page with its subscription. App.cityCode and App.cityName are static and the
 * language test changes the city name, so they are reset before and after each test. text reads
 * one TextView of the settings screen by id.
 */
package com.lanletec.cestlavie.more;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.activity.SettingsActivity;
import com.lanletec.cestlavie.activity.ShareActivity;
import com.lanletec.cestlavie.activity.SubscriptionActivity;
import com.lanletec.cestlavie.model.Province;
import com.lanletec.cestlavie.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import totem.util.FileUtils;

/** Settings (cache, version, language, back and home) and the magazine subscription. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    @After
    public void cityAsAtStart() {
        // City code 131 is the city that the language test expects to be named in each language.
        App.cityCode = "131";
        App.cityName = "";
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void clearCacheEmptiesTheCacheThenVersionAndHome() throws Exception {
        AppDriver.logIn();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        File cached = new File(personal.getCacheDir(), "images/a.png");
        cached.getParentFile().mkdirs();
        // 3000 bytes are 3000 / 1024 = 2.9297 KB, shown as "2.93KB" with two decimals.
        Files.write(cached.toPath(), new byte[3000]);
        personal.findViewById(R.id.set_btn).performClick();
        final SettingsActivity settings = next(SettingsActivity.class);
        assertEquals("2.93KB", text(settings, R.id.remain_garbage));
        assertEquals("1.0.7", text(settings, R.id.verson_name));
        settings.findViewById(R.id.setting_clear_overall).performClick();
        // Clearing runs in the background, so the test waits until both the file is gone and the
        // label reads 0KB.
        waitFor(() -> !cached.exists() && text(settings, R.id.remain_garbage).equals("0KB"));
        // The right navigation button goes to the main screen and finishes settings.
        settings.findViewById(R.id.navigation_right).performClick();
        assertEquals(MainAvtivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void languageSwitchRelocalisesAndReloadsTheCities() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_language_overall).performClick();
        // Choosing a language finishes settings and starts a new instance in that language.
        ShadowDialog.getLatestDialog().findViewById(R.id.set_chinese).performClick();
        assertTrue(settings.isFinishing());
        settings = next(SettingsActivity.class);
        assertEquals("设置", text(settings, R.id.navigation_title));
        // The switch also reloads the city list, so code 131 gets its name in the new language.
        waitFor(() -> "北京".equals(App.cityName));
        settings.findViewById(R.id.setting_language_overall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.set_english).performClick();
        settings = next(SettingsActivity.class);
        assertEquals("Settings", text(settings, R.id.navigation_title));
        waitFor(() -> "Beijing".equals(App.cityName));
        // The area file is rewritten in the new language, so its first province now reads in
        // English.
        assertEquals("Beijing", FileUtils.readListFromJsonFile(settings, SettingsActivity.AREA_FILE_NAME, Province.class).get(0).toString());
        // back after a switch: the personal centre, which then leads home
        settings.findViewById(R.id.navigation_left).performClick();
        Intent back = nextIntent();
        assertEquals(PersonalActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("swithLanguage", false));
    }

    @Test
    public void magazinePageAndSubscription() {
        // a user whose session the server no longer knows is told so, and gets no reservation hint
        App.getInstance().setUser(new User());
        // A user with no fields set is one the server rejects.
        ShareActivity stale = Robolectric.buildActivity(ShareActivity.class).setup().get();
        stale.findViewById(R.id.user_subscription).performClick();
        waitFor(() -> stale.getString(R.string.result_1005).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, stale.findViewById(R.id.magazine_hit_toast).getVisibility());

        AppDriver.logIn();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.personal_magazine).performClick();
        final ShareActivity share = next(ShareActivity.class);
        final WebView page = (WebView) share.findViewById(R.id.subscription_web);
        waitFor(() -> page.getUrl() != null);
        // The magazine page is loaded from the server's /page/magazine/1.html.
        assertEquals(AppDriver.server.getUrl() + "/page/magazine/1.html", page.getUrl());
        share.findViewById(R.id.user_subscription).performClick();
        // For a logged-in user, subscribing shows the reservation hint.
        waitFor(() -> share.findViewById(R.id.magazine_hit_toast).getVisibility() == View.VISIBLE);

        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        subscription.findViewById(R.id.subscription_button).performClick();
        waitFor(() -> "预订成功，等待客服联系".equals(ShadowToast.getTextOfLatestToast()));
    }
}
