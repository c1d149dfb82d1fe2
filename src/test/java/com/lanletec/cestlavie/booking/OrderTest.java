/*
 * Drives the order screens against the stub server, one Robolectric test per scenario. The helpers
 * form a chain: orderList opens the list from the personal centre, tab waits for the list whose
 * first row is an order of a given type, open builds that row and clicks through to its details,
 * and pay picks a way in the pay-way dialog of a details screen. Tests that take the server down
 * rely on serverUp to bring it back after each test, so no later test starts against a dead
 * server.
 */
package com.lanletec.cestlavie.booking;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.booking.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.OrderCommodityDetails;
import com.lanletec.cestlavie.activity.OrderListActivity;
import com.lanletec.cestlavie.activity.OrderServiceDetails;
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.widget.PullToRefreshListView;
import com.lanletec.cestlavie.youzan.WeiActivity;
import com.lanletec.vanguard.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The order list's two tabs, the details of each kind, paying an unpaid order, booking again. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every test here reaches it both through the screens and
        // through Screens' direct server calls.
        AppDriver.startServer();
    }

    /** The order list, opened from the personal centre. */
    static OrderListActivity orderList() {
        Screens.personal().findViewById(R.id.personal_my_order).performClick();
        return next(OrderListActivity.class);
    }

    /** The loaded list of the tab with orders of the type. */
    static ListView tab(Activity orders, int type) {
        // The tab is matched by the type of its first order, so the wait ends only once the wanted
        // tab (10 for service, 50 for goods) has loaded rows.
        return Screens.rows(orders, o -> o instanceof Order && ((Order) o).getType() == type);
    }

    /** Opens a row's details. */
    static <T extends Activity> T open(ListView list, int row, Class<T> details) {
        // Adapter positions count the header rows, so row 0 sits at getHeaderViewsCount(); the row
        // view is built fresh from the adapter, which also works for rows not laid out on screen.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.look_more).performClick();
        T activity = next(details);
        // The details screen fills itself from a server answer; an order number that is no longer
        // empty marks that load as done.
        waitFor(() -> text(activity, R.id.order_number).length() > 0);
        return activity;
    }

    /** Pays through the pay-way dialog. */
    static void pay(Activity details, int way) {
        details.findViewById(R.id.go_pay_btn).performClick();
        // The pay-way dialog opened by the click is taken as the latest dialog, so nothing else
        // may open a dialog between these two calls.
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
    }

    @After
    public void serverUp() {
        // A test that set the server down may fail before setting it up again; resetting here
        // keeps the next test independent.
        StubServer.setDown(false);
    }

    @Test
    public void serviceOrderDetailsPayAndBookAgain() {
        AppDriver.logIn();
        // Books service object 1 at the new address, so the newest row of the service tab below is
        // this order.
        Screens.reserve(10, 1, "2030-01-01 11:30", Screens.addAddress("李雷", "13812345678", "建国路 1 号"));
        ListView list = tab(orderList(), 10);
        // Only the first line of the row's texts is checked, the same title the details screen
        // shows as chef_name.
        assertEquals("王师傅的家宴", AppDriver.texts(list.getChildAt(list.getHeaderViewsCount())).split("\n")[0]);
        OrderServiceDetails details = open(list, 0, OrderServiceDetails.class);
        assertEquals("李雷", text(details, R.id.order_name));
        assertEquals("王师傅的家宴", text(details, R.id.chef_name));
        assertEquals(details.getString(R.string.yuan) + "688.00", text(details, R.id.txt_price));
        assertEquals("2030-01-01 11:30", text(details, R.id.service_time));
        // The address is province, city, district and street joined without spaces: 北京市 + 北京 + 朝阳区
        // + 建国路 1 号.
        assertEquals("北京市北京朝阳区建国路 1 号", text(details, R.id.service_address));
        assertEquals(details.getString(R.string.status_no_paid), text(details, R.id.txt_order_status));
        ((TextView) details.findViewById(R.id.order_number)).setText("");
        // With the order number cleared just above, the wait after the WeChat cancel can only pass
        // once the screen has filled it again.
        pay(details, R.id.wx_pay_btn);
        Screens.waitStarted();
        // The WeChat answer screen closes at once and leaves the cancel toast.
        assertTrue(next(WXPayEntryActivity.class).isFinishing());
        assertEquals(details.getString(R.string.pay_cancle), ShadowToast.getTextOfLatestToast());
        // the payresult broadcast reloads the order
        waitFor(() -> text(details, R.id.order_number).length() > 0);
        pay(details, R.id.alipay_btn);
        waitFor(() -> details.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Neither payment changes the order: the server still reports status 10 for the newest
        // service order.
        assertEquals(10, Screens.orders(10).get(0).getStatus());
        // Tapping the order item books again; the new booking screen gets the order's type and
        // object id, 10 and 1 as booked above.
        details.findViewById(R.id.relative_order_item).performClick();
        Screens.waitStarted();
        ReserveActivity again = next(ReserveActivity.class);
        assertEquals(10, again.getIntent().getIntExtra("type", 0));
        assertEquals(1, again.getIntent().getLongExtra("object_id", 0));
    }

    @Test
    public void goodsOrderDetailsStatusGoodsPageAndPay() {
        AppDriver.logIn();
        OrderListActivity orders = orderList();
        // Switches to the goods tab, whose rows tab then waits for by type 50.
        orders.findViewById(R.id.produce_order).performClick();
        // the store's sample orders: goods 2, shipped, then goods 1, unpaid
        OrderCommodityDetails details = open(tab(orders, 50), 0, OrderCommodityDetails.class);
        assertEquals("青瓷茶具一套", text(details, R.id.chef_name));
        assertEquals(details.getString(R.string.status_already_send_out), text(details, R.id.txt_order_status));
        // The shipped order hides its pay button, yet performClick still runs its handler, which
        // refuses with the cant_not_paid toast.
        assertEquals(View.GONE, details.findViewById(R.id.go_pay_btn).getVisibility());
        details.findViewById(R.id.go_pay_btn).performClick();
        assertEquals(details.getString(R.string.cant_not_paid), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.relative_order_item).performClick();
        // The goods row opens the store page in WeiActivity, flagged as coming from an order
        // detail, with a URL ending in goods 2 and the goods name.
        Intent goods = AppDriver.nextIntent();
        assertEquals(WeiActivity.class.getName(), goods.getComponent().getClassName());
        assertTrue(goods.getBooleanExtra("is_OrderDetail", false));
        assertTrue(goods.getStringExtra("url").endsWith("/store/goods/2.html"));
        assertEquals("青瓷茶具一套", goods.getStringExtra("goodsName"));
        // Row 1 is the unpaid goods order; its Alipay payment ends with the failure toast, as the
        // service order's did.
        OrderCommodityDetails unpaid = open(tab(orders, 50), 1, OrderCommodityDetails.class);
        assertEquals(unpaid.getString(R.string.status_no_paid), text(unpaid, R.id.txt_order_status));
        pay(unpaid, R.id.alipay_btn);
        waitFor(() -> unpaid.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        // the goods row waits for the order, which does not come
        StubServer.setDown(true);
        // A fresh details screen for the same order, built while the server is down, never gets
        // its order, so tapping the goods row starts no screen.
        OrderCommodityDetails loading = Robolectric.buildActivity(OrderCommodityDetails.class, unpaid.getIntent()).setup().get();
        loading.findViewById(R.id.relative_order_item).performClick();
        assertNull(AppDriver.nextIntent());
    }

    @Test
    public void serviceListPagesByTheLastOrder() {
        AppDriver.logIn();
        for (int i = 0; i < 12; i++) {
            // Twelve bookings with times 10:10 to 10:21, two more than the first page shows.
            Screens.reserve(60, 1, "2030-01-01 10:" + (10 + i), "0");
        }
        PullToRefreshListView list = (PullToRefreshListView) tab(orderList(), 10);
        // The first page shows 10 orders; header and footer rows are left out of the count.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.loadMore();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
        // After loading more, row index 11 is the 10:10 booking, the first one made, so the second
        // page continues after the last order of the first.
        assertEquals("2030-01-01 10:10", ((Order) list.getItemAtPosition(list.getHeaderViewsCount() + 11)).getWant_time());
    }

    @Test
    public void theServiceTabKeepsItsOrdersWhenRecreatedAndAfterAFailedRefresh() {
        AppDriver.logIn();
        Screens.reserve(60, 1, "2030-01-01 10:10", "0");
        Screens.personal().findViewById(R.id.personal_my_order).performClick();
        // A controller built from the started intent lets the test recreate the list screen as a
        // configuration change would.
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class, AppDriver.nextIntent()).setup();
        // Waits for the first load so the recreate happens with orders already on screen.
        tab(controller.get(), 10);
        controller.recreate();
        PullToRefreshListView list = (PullToRefreshListView) tab(controller.get(), 10);
        StubServer.setDown(true);
        // The finally brings the server back even if the wait fails, so the steps after it still
        // reach the server.
        try {
            list.triggerRefresh(false);
            waitFor(() -> list.getContext().getString(R.string.network_or_server_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.setDown(false);
        }
        Screens.reserve(60, 1, "2030-01-01 10:11", "0");
        // After one more booking a refresh shows both orders, so the failed refresh left the list
        // able to load again.
        list.triggerRefresh(false);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
    }
}
