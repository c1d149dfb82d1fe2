/*
 * Walks the stored-value card screens after logging in: the balance and a record row on the card
 * screen, the rule that recharge needs the agreement accepted, and the recharge screen's amount
 * wheel and payment choice. Results between screens are handed over with receiveResult, because
 * Robolectric delivers none by itself.
 */
package com.lanletec.cestlavie.more;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.PayAgreementActivity;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.activity.RechargeActivity;
import com.lanletec.cestlavie.activity.SLWCardActivity;
import com.lanletec.cestlavie.widget.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The stored-value card, its agreement and the recharge screen. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void rechargeOpensOnlyOnceTheAgreementIsAccepted() {
        AppDriver.logIn();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.personal_slw_card).performClick();
        SLWCardActivity card = next(SLWCardActivity.class);
        // The balance must read with a thousands separator and two decimals.
        assertEquals("20,325.22", ((TextView) card.findViewById(R.id.account_balance)).getText().toString());
        ListView records = (ListView) card.findViewById(R.id.recharge_record);
        // the sample record the screen sets: create_time in seconds
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1333323424L * 1000));
        // The seconds are multiplied by 1000 because Date takes milliseconds, and the expected
        // time is formatted in the default time zone, as the row's text is expected to be; the row
        // sits at adapter position 1.
        assertEquals(time + "\n¥600\n", AppDriver.texts(records.getAdapter().getView(1, null, records)));

        card.findViewById(R.id.recharge_btn).performClick();
        // Without the agreement ticked, recharge only shows a toast and starts no screen, so
        // nextIntent returns null.
        assertEquals("您还未同意私乐味卡消费协议", ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());

        card.findViewById(R.id.agreement_text).performClick();
        PayAgreementActivity agreement = next(PayAgreementActivity.class);
        agreement.findViewById(R.id.agree_btn).performClick();
        // The agreement screen's result code and intent are passed back for the request the card
        // screen started, which must tick the checkbox.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
                shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        assertTrue(((CheckBox) card.findViewById(R.id.slw_card_checkbox)).isChecked());
        card.findViewById(R.id.recharge_btn).performClick();
        next(RechargeActivity.class);
    }

    @Test
    public void rechargeTakesTheAmountFromTheWheelAndOnePaymentMethod() {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.recharge_button).performClick();
        assertEquals(recharge.getString(R.string.please_choose_payment_money), ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.select_recharge_money_relative).performClick();
        Dialog amounts = ShadowDialog.getLatestDialog();
        ((WheelView) amounts.findViewById(R.id.select_money)).setCurrentItem(2);
        // Wheel item 2 must show 300 in the amount field once confirmed, and confirming closes the
        // dialog.
        amounts.findViewById(R.id.confirm).performClick();
        assertFalse(amounts.isShowing());
        assertEquals("300", ((TextView) recharge.findViewById(R.id.recharge_money)).getText().toString());

        // Alipay is selected at first; each payment row tapped must select its own mark and clear
        // the one before, leaving one method selected.
        assertTrue(recharge.findViewById(R.id.alipay_select).isSelected());
        recharge.findViewById(R.id.we_chat_pay_relative).performClick();
        assertFalse(recharge.findViewById(R.id.alipay_select).isSelected());
        assertTrue(recharge.findViewById(R.id.wechat_select).isSelected());
        recharge.findViewById(R.id.unionpay_relative).performClick();
        assertFalse(recharge.findViewById(R.id.wechat_select).isSelected());
        assertTrue(recharge.findViewById(R.id.unionpay_select).isSelected());
    }
}
