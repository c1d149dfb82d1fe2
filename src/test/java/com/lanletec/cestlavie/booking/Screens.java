package com.lanletec.cestlavie.booking;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.post;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.response.OneAddressResponse;
import com.lanletec.cestlavie.response.OrderResponse;
import com.loopj.android.http.RequestParams;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Predicate;

import totem.util.JSONParser;

/** The ways into the booking screens from the main screen, and the user's data on the server. */
final class Screens {

    private Screens() {
    }

    /** The personal centre, from the main screen's menu (the user is logged in). */
    static PersonalActivity personal() {
        AppDriver.menu(AppDriver.main(), R.id.ll_me_item);
        return next(PersonalActivity.class);
    }

    /** Waits for a list under the screen whose first row passes the test. */
    static ListView rows(Activity activity, Predicate<Object> row) {
        final ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = find(activity.getWindow().getDecorView(), row)) != null);
        return list[0];
    }

    private static ListView find(View view, Predicate<Object> row) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            if (list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                    && row.test(list.getItemAtPosition(list.getHeaderViewsCount()))) {
                return list;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i), row);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the app has asked for another screen. */
    static void waitStarted() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Hands the result a finished screen set to the screen that asked for it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Posts the names and values to the server as the logged-in user; answers the body. */
    static String call(String path, Object... pairs) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return post(path, params);
    }

    /** Adds an address in Beijing; answers its id. */
    static String addAddress(String name, String mobile, String street) {
        return JSONParser.fromJson(call("/address/add", "real_name", name, "mobile", mobile, "province", "北京市",
                "city", "北京", "district", "朝阳区", "address", street), OneAddressResponse.class).getData().getAddress_id();
    }

    /** Books as AppointmentActivity does. */
    static void reserve(int type, long objectId, String wantTime, String addressId) {
        call("/service/reserve", "type", type, "object_id", objectId, "want_time", wantTime, "address_id", addressId, "pay_type", 20);
    }

    /** The user's orders of a type (10 service, 50 goods), newest first. */
    static List<Order> orders(int type) {
        return JSONParser.fromJson(call("/order/list", "type", type, "page_size", 100), OrderResponse.class).getData();
    }
}
