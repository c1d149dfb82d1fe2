/*
 * Follows the app start from the splash: on a first launch to the three-image guide and then the
 * main screen with its own guide overlay, and on later launches straight to the main screen. The
 * first_go preference decides the route, and the guide's end writes it as 1.
 */
package com.lanletec.cestlavie.start;

import static com.lanletec.cestlavie.AppDriver.advance;
import static com.lanletec.cestlavie.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.GuideActivity;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import totem.content.Preferences;

/** The start, from SplashActivity to the guide on a first launch and to the main screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clocks past the splash delay so it opens the next screen.
        advance(6000);
        assertTrue(splash.isFinishing());
        GuideActivity guide = next(GuideActivity.class);
        // Each tap shows the next image; the third leaves the guide.
        for (int tap = 0; tap < 3; tap++) {
            guide.findViewById(R.id.guide_layout).performClick();
        }
        assertTrue(guide.isFinishing());
        MainAvtivity main = next(MainAvtivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_guide1).getVisibility());
        // The guide's end records first_go as 1, which sends later launches straight to the main
        // screen.
        assertEquals(1, Preferences.getPreferences(main).getInt("first_go", 0));
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        // Presetting first_go to 1 makes this a later launch, so neither guide is shown.
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).putInt("first_go", 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(6000);
        MainAvtivity main = next(MainAvtivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.home_guide1).getVisibility());
    }
}
