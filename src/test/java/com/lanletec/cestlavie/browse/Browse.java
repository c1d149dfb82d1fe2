package com.lanletec.cestlavie.browse;

import static com.lanletec.cestlavie.AppDriver.waitFor;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.MainAvtivity;


import java.util.Collections;


/** What the browse tests share: the main screen, its pages' lists and rows, and the user's gestures on them. */
final class Browse {

    private Browse() {
    }

    /** The main screen showing its Si content (chefs, feasts, courses), chosen from its menu. */
    static MainAvtivity si() {
        MainAvtivity main = AppDriver.main();
        AppDriver.menu(main, R.id.ll_si_item);
        return main;
    }

    /** The page of the given class among the fragments under a manager, at any depth, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments() == null ? Collections.<Fragment>emptyList() : manager.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T found = f == null || f.getView() == null ? null : page(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the screen's page of the given class once it holds at least the given number of rows. */
    static ListView list(FragmentActivity screen, Class<? extends Fragment> type, int atLeast) {
        waitFor(() -> page(screen.getSupportFragmentManager(), type) != null
                && page(screen.getSupportFragmentManager(), type).getView() != null);
        return list(page(screen.getSupportFragmentManager(), type), atLeast);
    }

    /** The page's list once it holds at least the given number of rows. */
    static ListView list(Fragment page, int atLeast) {
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        waitFor(() -> rows(list) >= atLeast);
        return list;
    }

    /** The number of rows from the server the list holds. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a row (0 = first), bound as the list binds it. */
    static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The data of a row. */
    @SuppressWarnings("unchecked")
    static <T> T item(ListView list, int index) {
        return (T) list.getItemAtPosition(list.getHeaderViewsCount() + index);
    }

    /** Taps the list's "load more" footer. */
    static void tapLoadMore(ListView list) {
        list.getAdapter().getView(list.getHeaderViewsCount() + rows(list), null, list).performClick();
    }

    /** Pulls the list down from its top by the given distance and lets go. */
    static void pull(ListView list, int distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 10 + distance; y += distance / 4) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 20, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }
}
