/*
 * Rewards an article's author from the reading screen, first by Alipay and then by WeChat, and
 * checks the orders that leaves on the stub server. Tapping reward while logged out sends the user
 * to login first; after logging in, the reward helper opens the dialog that holds the price and
 * the pay ways.
 */
package com.lanletec.cestlavie.booking;

import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.ReadAllActivity;
import com.lanletec.cestlavie.model.Article;
import com.lanletec.cestlavie.model.Order;
import com.lanletec.vanguard.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Reward an article's author from the reading screen; each payment ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    /**
     * Returns the latest dialog, so the reward button must be the last thing to open one.
     */
    private static Dialog reward(ReadAllActivity read) {
        read.findViewById(R.id.reward_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rewardAfterLoggingInByAlipayThenWeChat() {
        ListView articles = Screens.rows(AppDriver.main(), Article.class::isInstance);
        // The position after the header rows is the first article.
        articles.performItemClick(null, articles.getHeaderViewsCount(), 0);
        // A controller rather than a bare activity lets the test pause and resume the screen after
        // logging in.
        ActivityController<ReadAllActivity> controller = Robolectric.buildActivity(ReadAllActivity.class, AppDriver.nextIntent()).setup();
        ReadAllActivity read = controller.get();
        // The price shown in the dialog and charged in each order is the article's reward_price.
        String price = ((Article) read.getIntent().getSerializableExtra("article")).getReward_price();
        read.findViewById(R.id.reward_button).performClick();
        assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        AppDriver.logIn();
        // The screen passes through pause and resume after the login, and only then is the reward
        // button expected to open the dialog.
        controller.pause().resume();
        Dialog dialog = reward(read);
        // The dialog shows the reward price prefixed by ￥.
        assertEquals("￥" + price, ((TextView) dialog.findViewById(R.id.tips_price)).getText().toString());
        dialog.findViewById(R.id.tips_zhifubao).performClick();
        // the Alipay SDK answers unpaid
        waitFor(() -> read.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        reward(read).findViewById(R.id.tips_wechat).performClick();
        Screens.waitStarted();
        AppDriver.next(WXPayEntryActivity.class);
        assertEquals(read.getString(R.string.pay_cancle), ShadowToast.getTextOfLatestToast());
        // Each attempt leaves one order in the type-10 list, two in all: each has an item of type
        // 40, the article's price as total, and status 10.
        List<Order> orders = Screens.orders(10);
        assertEquals(2, orders.size());
        for (Order order : orders) {
            assertEquals(40, order.getItems().get(0).getType());
            assertEquals(price, order.getTotal_price());
            assertEquals(10, order.getStatus());
        }
    }
}
