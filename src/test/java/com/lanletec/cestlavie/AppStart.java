package com.lanletec.cestlavie;

import static com.lanletec.cestlavie.AppDriver.advance;
import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.screen;
import static com.lanletec.cestlavie.AppDriver.waitFor;

import android.view.View;

import com.lanletec.cestlavie.activity.GuideActivity;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as a phone starts it, from SplashActivity with App, through
 * GuideActivity on this first launch, to MainAvtivity with its lists loaded from the stand-in
 * server. Prints each screen's texts and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(splash, "1-splash");
        // the two animations, then the one-second delay
        advance(6000);
        GuideActivity guide = next(GuideActivity.class);
        for (int page = 1; !guide.isFinishing(); page++) {
            screen(guide, "2-guide-" + page);
            guide.findViewById(R.id.guide_layout).performClick();
        }
        final MainAvtivity main = next(MainAvtivity.class);
        View overlay = main.findViewById(R.id.home_guide1);
        for (int page = 1; overlay.getVisibility() == View.VISIBLE; page++) {
            screen(main, "3-main-guide-" + page);
            overlay.performClick();
        }
        waitFor(() -> AppDriver.loadedList(main.getWindow().getDecorView()) != null);
        advance(100);
        screen(main, "4-main");
    }
}
