/*
 * Covers the main screen: switching its two fragments from the menu, login prompts when logged
 * out, the city picker, the first-launch guide with the update check, the back key and the saved
 * language. AppDriver.main builds the screen and menu presses a menu item. After each test the
 * stub server's latest version and the static city fields are reset, since tests change them.
 */
package com.lanletec.cestlavie.start;

import static com.lanletec.cestlavie.AppDriver.main;
import static com.lanletec.cestlavie.AppDriver.menu;
import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.SelectedAreaActivity;
import com.lanletec.cestlavie.fragment.LeFragment;
import com.lanletec.cestlavie.fragment.SiFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubserver.StubServer;
import totem.content.Preferences;

/** The main screen, as SplashActivity opens it after the first launch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @After
    public void currentVersionAndCity() {
        // Version 0 with no name means the server reports no newer version.
        StubServer.setLatestVersion(0, null);
        App.cityCode = "131";
        App.cityName = "";
    }

    private static Fragment fragment(MainAvtivity main, Class<?> type) {
        // Searches the fragments the activity has added and fails with the type's name if none
        // matches.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void menuSwitchesLeAndSi() {
        MainAvtivity main = main();
        assertFalse(fragment(main, LeFragment.class).isHidden());
        assertTrue(fragment(main, SiFragment.class).isHidden());
        menu(main, R.id.ll_si_item);
        // The menu commits a fragment transaction that runs later, so it is forced to run before
        // isHidden is read.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment(main, LeFragment.class).isHidden());
        assertFalse(fragment(main, SiFragment.class).isHidden());
        menu(main, R.id.ll_le_item);
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(fragment(main, LeFragment.class).isHidden());
    }

    @Test
    public void shopAndPersonalCentreAskForLoginWhenLoggedOut() {
        MainAvtivity main = main();
        menu(main, R.id.ll_wei_item);
        Intent shop = nextIntent();
        assertEquals(LoginActivity.class.getName(), shop.getComponent().getClassName());
        // The store asks for login with the YOUZAN extra set, so the login screen knows where to
        // go next; the personal centre leaves it false.
        assertTrue(shop.getBooleanExtra("YOUZAN", false));
        menu(main, R.id.ll_me_item);
        Intent personal = nextIntent();
        assertEquals(LoginActivity.class.getName(), personal.getComponent().getClassName());
        assertFalse(personal.getBooleanExtra("YOUZAN", false));
    }

    @Test
    public void chosenCityChangesTheLabelAndReloadsTheLists() {
        final MainAvtivity main = main();
        // Waits for the first lists, so the later text check sees them reloaded for the new city.
        waitFor(() -> AppDriver.loadedList(main.getWindow().getDecorView()) != null);
        main.findViewById(R.id.local_textview).performClick();
        SelectedAreaActivity area = next(SelectedAreaActivity.class);
        ListView cities = (ListView) area.findViewById(R.id.province_listview);
        // The row at position 1 is the city whose label is checked below.
        cities.performItemClick(null, 1, 1);
        assertTrue(area.isFinishing());
        // Robolectric does not pass a result between activities, so the picker's result is handed
        // to the main screen by hand.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("上海", ((TextView) main.findViewById(R.id.local_textview)).getText().toString());
        // the Shanghai article of the first tab
        waitFor(() -> AppDriver.texts(main.getWindow().getDecorView()).contains("外滩的晨跑"));
    }

    @Test
    public void firstLaunchGuideStepsThroughThreeImagesThenOffersANewerVersion() {
        // Version 9 named 1.0.8 is newer than the app's 1.0.7, so an update is offered.
        StubServer.setLatestVersion(9, "1.0.8");
        MainAvtivity main = Robolectric.buildActivity(MainAvtivity.class).setup().get();
        View guide = main.findViewById(R.id.home_guide1);
        guide.performClick();
        guide.performClick();
        // After two of the three images the guide is still shown and no update dialog has opened.
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The update check starts only after the guide closes, so the dialog is waited for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void updateCheckStaysQuietWithoutANewerVersion() {
        final MainAvtivity main = main();
        // the version check is sent before the lists are asked for; let both answers arrive
        waitFor(() -> AppDriver.loadedList(main.getWindow().getDecorView()) != null);
        // No dialog is the expected result, so nothing can be waited for; half a second lets the
        // version answer arrive.
        final long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstBackOnlyWarns() {
        MainAvtivity main = main();
        // A first back press only warns with a toast and leaves the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.back_click_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void savedLanguageIsApplied() {
        // The saved code en_us is expected to map to Locale.ENGLISH on the main screen.
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).putString("language", "en_us");
        MainAvtivity main = main();
        assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().locale);
        assertEquals("Menu", ((TextView) main.findViewById(R.id.menu_textview)).getText().toString());
    }
}
