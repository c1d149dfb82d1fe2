/*
 * Books services from the main screen's Si lists through to payment, and checks the order the
 * server stores. open() goes through the Si menu and a tab, finds the list whose rows are of the
 * given type, clicks the chosen row and returns the ReserveActivity it starts. chooseTime() sets
 * the time wheel and confirms it. reserve() builds ReserveActivity directly with the extras it
 * needs. Both payment paths end unpaid, with a toast, then the order list; each test then reads
 * the first order of status 10 from Screens.orders.
 */
package com.lanletec.cestlavie.booking;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.booking.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.AddressListActivity;
import com.lanletec.cestlavie.activity.AppointmentActivity;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.OrderListActivity;
import com.lanletec.cestlavie.activity.ReserveActivity;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.cestlavie.model.Time;
import com.lanletec.cestlavie.model.WangLai;
import com.lanletec.cestlavie.model.XieHou;
import com.lanletec.cestlavie.response.TimeListResponse;
import com.lanletec.cestlavie.widget.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import totem.util.JSONParser;

/** Book from the main screen's lists, fill the appointment, pay, and land on the order list. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    /** A row's detail page from a tab (by its title) of the main screen's Si content. */
    private static ReserveActivity open(int tab, Class<?> rowType, int row) {
        // The row position is offset by the list's header count; rows with an item_layout take the
        // click on that view, and the others go through the list's item click.
        MainAvtivity main = AppDriver.main();
        AppDriver.menu(main, R.id.ll_si_item);
        main.findViewById(tab).performClick();
        ListView list = Screens.rows(main, rowType::isInstance);
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        if (view.findViewById(R.id.item_layout) != null) {
            view.findViewById(R.id.item_layout).performClick();
        } else {
            list.performItemClick(view, list.getHeaderViewsCount() + row, 0);
        }
        return next(ReserveActivity.class);
    }

    /**
     * The wheel index picks a slot from the time dialog, and confirming writes it to service_time,
     * which the first test reads before paying.
     */
    private static void chooseTime(AppointmentActivity appointment, int index) {
        appointment.findViewById(R.id.time_btn).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        ((WheelView) times.findViewById(R.id.reserve_select_time_dialog_wheel_view)).setCurrentItem(index);
        times.findViewById(R.id.ok_dialog).performClick();
    }

    @Test
    public void bookAChefAfterLoggingInWithAPickedAddressAndPayByWeChat() {
        // this build orders the Si tabs courses, chefs, feasts
        ReserveActivity reserve = open(R.id.wang_lai_textview, XieHou.class, 0);
        reserve.findViewById(R.id.appointment_button).performClick();
        // With nobody logged in, booking starts the login screen for a result; the intent is kept
        // so the login can be answered after it happens.
        Intent login = shadowOf(reserve).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        // The login and two addresses are done through the server while the login screen is only
        // queued.
        AppDriver.logIn();
        Screens.addAddress("李雷", "13812345678", "建国路 1 号");
        Screens.addAddress("王芳", "13698765432", "光华路 2 号");
        // Result code 10 with isLogin true makes the reserve screen go on to the appointment,
        // which Screens.waitStarted waits for.
        shadowOf(reserve).receiveResult(login, 10, new Intent().putExtra("isLogin", true));
        Screens.waitStarted();
        AppointmentActivity appointment = next(AppointmentActivity.class);
        // the default address is filled in; another is picked
        waitFor(() -> text(appointment, R.id.address_textview).equals("北京市北京朝阳区建国路 1 号"));
        appointment.findViewById(R.id.address_btn).performClick();
        AddressListActivity addresses = next(AddressListActivity.class);
        // Position 0 is the newest address, the second one seeded, so the order must carry its
        // receiver and street.
        Screens.rows(addresses, Address.class::isInstance).performItemClick(null, 0, 0);
        Screens.returnResult(addresses, appointment);
        chooseTime(appointment, 1);
        String time = text(appointment, R.id.service_time);
        appointment.findViewById(R.id.wechat_pay_button).performClick();
        Screens.waitStarted();
        // The WeChat entry activity reports a cancelled payment, and the app then moves on to the
        // order list.
        next(com.lanletec.vanguard.wxapi.WXPayEntryActivity.class);
        assertEquals(appointment.getString(R.string.pay_cancle), ShadowToast.getTextOfLatestToast());
        next(OrderListActivity.class);
        // The first order of status 10 is this booking, and it keeps the chosen time and address.
        Order order = Screens.orders(10).get(0);
        assertEquals(10, order.getStatus());
        assertEquals(time, order.getWant_time());
        assertEquals("王芳", order.getReceiver_name());
        assertEquals("北京市北京朝阳区光华路 2 号", order.getDelivery().getAddress());
    }

    @Test
    public void feastBookingAsksNameAndPhoneInTurnThenPaysByAlipay() {
        AppDriver.logIn();
        // the second feast is of type 20: no address, name and phone typed in
        ReserveActivity reserve = open(R.id.jing_yan_textview, WangLai.class, 1);
        // Already logged in, so booking goes straight to the appointment screen.
        reserve.findViewById(R.id.appointment_button).performClick();
        Screens.waitStarted();
        AppointmentActivity appointment = next(AppointmentActivity.class);
        // For this type the address row is hidden; a name and phone are typed in instead.
        assertEquals(View.GONE, appointment.findViewById(R.id.relative_address).getVisibility());
        // Each row fills what earlier checks need; a ten-digit phone fails the format check, and a
        // valid one brings the missing service time check.
        Object[][] steps = {
                {"", "", R.string.please_enter_name},
                {"韩\u2615", "", R.string.can_not_contains_emoji},
                {"韩", "", R.string.name_is_two_fifteen},
                {"韩梅梅", "", R.string.please_enter_phone},
                {"韩梅梅", "1391234567", R.string.phone_format_erro},
                {"韩梅梅", "13912345678", R.string.select_service_time_please},
        };
        for (Object[] step : steps) {
            ((TextView) appointment.findViewById(R.id.txt_name)).setText((String) step[0]);
            ((TextView) appointment.findViewById(R.id.tel_textview)).setText((String) step[1]);
            appointment.findViewById(R.id.alipay_Button).performClick();
            assertEquals(appointment.getString((Integer) step[2]), ShadowToast.getTextOfLatestToast());
        }
        chooseTime(appointment, 0);
        // With a time chosen the form passes, the Alipay path runs and answers pay_fail.
        appointment.findViewById(R.id.alipay_Button).performClick();
        // the Alipay SDK answers unpaid
        Screens.waitStarted();
        assertEquals(appointment.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        next(OrderListActivity.class);
        Order order = Screens.orders(10).get(0);
        assertEquals("韩梅梅", order.getReceiver_name());
        assertEquals("13912345678", order.getDelivery().getMobile());
        // The order's first item keeps type 20 and the name and phone typed in.
        assertEquals(20, order.getItems().get(0).getType());
    }

    /** ReserveActivity as OrderServiceDetails opens it to book again. */
    private static ReserveActivity reserve(int type, long id, String kind, int status) {
        String page = AppDriver.server.getUrl() + "/page/" + kind + "/" + id + ".html";
        return Robolectric.buildActivity(ReserveActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReserveActivity.class)
                .putExtra("type", type).putExtra("object_id", id).putExtra("price", "299.00").putExtra("title", kind)
                .putExtra("detail_url", page).putExtra("share_url", page).putExtra("status", status)).setup().get();
    }

    @Test
    public void detailPageShowsPriceByTypeSoldOutAndFullyBooked() {
        AppDriver.logIn();
        // Type 60 with status 20 shows the sold-out layout instead of the booking button, and
        // still shows the price.
        ReserveActivity course = reserve(60, 3, "course", 20);
        assertEquals(View.VISIBLE, course.findViewById(R.id.sold_out_layout).getVisibility());
        assertEquals(View.GONE, course.findViewById(R.id.appointment_button).getVisibility());
        assertTrue(text(course, R.id.price).endsWith("299.00"));
        // Type 30 hides the price row and labels the button with i_want_reserver_her.
        ReserveActivity feast = reserve(30, 3, "feast", 10);
        assertEquals(View.GONE, feast.findViewById(R.id.price_linear_layout).getVisibility());
        assertEquals(feast.getString(R.string.i_want_reserver_her), text(feast, R.id.appointment_button));
        feast.findViewById(R.id.share_button).performClick();
        // Sharing starts a chooser; the share intent itself is wrapped in its EXTRA_INTENT.
        Intent share = AppDriver.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/feast/3.html"));
        // every time of chef 4 is taken
        for (Time time : JSONParser.fromJson(Screens.call("/chef/time_list", "chef_id", 4), TimeListResponse.class).getData()) {
            Screens.reserve(10, 4, time.getTime(), "0");
        }
        // A fully booked chef gets an image toast with already_reserve_fully, and no screen is
        // started.
        reserve(10, 4, "chef", 10).findViewById(R.id.appointment_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        ImageView image = (ImageView) ShadowToast.getLatestToast().getView();
        assertEquals(R.drawable.already_reserve_fully, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(AppDriver.nextIntent());
    }
}
