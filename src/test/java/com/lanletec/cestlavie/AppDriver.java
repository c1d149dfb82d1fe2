package com.lanletec.cestlavie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.UserResponse;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import stubserver.StubServer;
import totem.content.Preferences;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * Drives the app under Robolectric for the tests and the start command: starts the stand-in server
 * once and points the app at it, runs the main looper while the HTTP threads work, opens the screens
 * the app asks for, and prints and saves what a screen shows.
 */
public final class AppDriver {

    public static StubServer server;

    private AppDriver() {
    }

    /** Starts the stand-in server on this machine and points HttpClient at it (before App starts). */
    public static void startServer() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("server.url", server.getApiUrl());
    }

    private static int users;

    /**
     * Registers a new user on the stand-in server through the app's own HttpClient (so that the app
     * holds the session cookie) and stores it as the app's user, as RegisterActivity does.
     */
    public static User logIn() {
        String mobile = "1390000" + String.format("%04d", ++users);
        RequestParams params = new RequestParams();
        params.put("type", 0);
        params.put("mobile", mobile);
        post(Constant.SEND_CODE, params);
        params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", "123456");
        params.put("verify_code", StubServer.getLastCode());
        params.put("user_type", 1);
        User user = JSONParser.fromJson(post(Constant.REGISTER, params), UserResponse.class).getData();
        App.getInstance().setUser(user);
        return user;
    }

    /** Posts through the app's HttpClient and waits for the body. */
    public static String post(String path, RequestParams params) {
        final String[] body = new String[1];
        HttpClient.post(path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                body[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                body[0] = "";
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /** The main screen as SplashActivity opens it after the first launch, in the default city. */
    public static MainAvtivity main() {
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).putInt("first_go", 1);
        App.cityCode = "131"; // statics outlive a test
        return Robolectric.buildActivity(MainAvtivity.class).setup().get();
    }

    /** Opens the main screen's menu and taps one of its items. */
    public static void menu(MainAvtivity main, int item) {
        main.findViewById(R.id.menu_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Runs the main looper, letting real time pass for the HTTP threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper's clock run on: animations and delayed posts. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the app last asked to start, or null. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts, as the system would, the screen the app asked for last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts of the visible text views under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints the texts of a screen and saves a PNG of it under target/screens/. */
    public static void screen(Activity activity, String name) {
        show(activity.getWindow().getDecorView(), name);
    }

    /** The same for a dialog's window. */
    public static void screen(Dialog dialog, String name) {
        show(dialog.getWindow().getDecorView(), name);
    }

    private static void show(View root, String name) {
        System.out.println("=== " + name + " ===");
        System.out.print(texts(root));
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A list under the view that holds rows from the server, or null. */
    public static ListView loadedList(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
                return list;
            }
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = loadedList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
