/*
 * Tests the address list and the add-or-edit form against the shared server. Addresses are seeded
 * and read back through Screens. row() inflates a fresh view for an adapter position. save() fills
 * and submits the form, then hands its result back to the list. refused() waits for the refusal of
 * an address the server no longer has. The first test reaches the list from the account settings
 * and walks add, edit, set default and delete, then the three refusals for an address removed on
 * the server. The second checks the form's fields in their order of validation, and how the area
 * wheels handle a rewritten area file.
 */
package com.lanletec.cestlavie.booking;

import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.booking.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.AccountSettingActivity;
import com.lanletec.cestlavie.activity.AddressAddOrEdit;
import com.lanletec.cestlavie.activity.AddressListActivity;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.model.Address;
import com.lanletec.cestlavie.response.AddressResponse;
import com.lanletec.cestlavie.widget.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import totem.util.JSONParser;

/** The address list and form, from the account settings. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    /**
     * A null convertView makes the adapter inflate a new row each time, so the view shows the
     * adapter's current data rather than what was last drawn.
     */
    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** Fills and saves the form; hands its result back to the list. */
    private static void save(AddressAddOrEdit form, AddressListActivity list, String name, String phone, String street) {
        ((TextView) form.findViewById(R.id.name)).setText(name);
        ((TextView) form.findViewById(R.id.phone)).setText(phone);
        ((TextView) form.findViewById(R.id.details_address)).setText(street);
        // The form finishes only after a successful save, so the wait must come before its result
        // is handed back to the list.
        form.findViewById(R.id.save_btn).performClick();
        waitFor(form::isFinishing);
        Screens.returnResult(form, list);
    }

    /** Waits for the server's refusal of an address it no longer has; the loading view is gone. */
    private static void refused(Dialog loading) {
        // Waits until the latest toast is the result_1007 string, then checks that the loading
        // dialog passed in has closed.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.result_1007).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        // Cleared so the next refused() call cannot match the toast from this one.
        ShadowToast.reset();
    }

    private static List<Address> onServer() {
        // Asks the server directly for the stored list and parses it with JSONParser into
        // AddressResponse, independent of what the screen shows.
        return JSONParser.fromJson(Screens.call("/address/list"), AddressResponse.class).getData();
    }

    @Test
    public void addEditSetDefaultAndDelete() {
        AppDriver.logIn();
        // Seeded on the server before any screen opens, so the list loads it as its only address.
        Screens.addAddress("李雷", "13812345678", "建国路 1 号");
        PersonalActivity personal = Screens.personal();
        ((View) personal.findViewById(R.id.head_image).getParent()).performClick();
        next(AccountSettingActivity.class).findViewById(R.id.relative_service_address).performClick();
        AddressListActivity list = next(AddressListActivity.class);
        // Picks the list whose items are Address objects.
        ListView rows = Screens.rows(list, Address.class::isInstance);
        assertEquals("138****5678", text(row(rows, 0, R.id.phone)));
        // The only address is the default, and its row marks that with a selected image.
        assertTrue(row(rows, 0, R.id.address_item_img).isSelected());
        // add, with the area from the wheels
        row(rows, rows.getAdapter().getCount() - 1, R.id.add_address_btn_foot_view).performClick();
        AddressAddOrEdit form = next(AddressAddOrEdit.class);
        form.findViewById(R.id.select_area_btn).performClick();
        // The three wheels set province, city and district, and confirming writes them into the
        // area field with no separators.
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.wv_province)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.wv_city)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.wv_distrinct)).setCurrentItem(1);
        wheels.findViewById(R.id.confirm).performClick();
        assertEquals("广东省深圳南山区", text(form.findViewById(R.id.area)));
        save(form, list, "王芳", "13698765432", "科技园 3 号");
        assertEquals(list.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        // The new address comes first in the list, so position 0 is the one just saved.
        assertEquals("广东省深圳南山区科技园 3 号", text(row(rows, 0, R.id.address_detial)));
        // edit: the form is filled in
        row(rows, 0, R.id.edit_address).performClick();
        form = next(AddressAddOrEdit.class);
        assertEquals("136 9876 5432", text(form.findViewById(R.id.phone)));
        assertEquals("广东省深圳南山区", text(form.findViewById(R.id.area)));
        form.findViewById(R.id.select_area_btn).performClick();
        // Cancelling the wheels leaves the area as loaded from the address.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick(); // the area stays
        save(form, list, "王芳芳", "136 9876 5432", "科技园 4 号");
        assertEquals(list.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("王芳芳", text(row(rows, 0, R.id.name)));
        assertEquals("广东省深圳南山区科技园 4 号", text(row(rows, 0, R.id.address_detial)));
        // set default
        rows.performItemClick(null, 0, 0);
        waitFor(() -> list.getString(R.string.default_address_set_successfull).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, onServer().get(0).getIs_default());
        // delete, after the confirmation
        row(rows, 1, R.id.delete_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> list.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getAdapter().getCount() - 1);
        assertEquals("王芳芳", onServer().get(0).getReal_name());
        // an address removed elsewhere: set default, delete and save are refused
        String gone = Screens.addAddress("韩梅梅", "13712345678", "东路 2 号");
        AddressListActivity again = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView more = Screens.rows(again, Address.class::isInstance);
        Screens.call("/address/remove", "address_id", gone);
        // Set default, delete and save on the stale address each end in result_1007 with the
        // loading dialog closed.
        more.performItemClick(null, 0, 0);
        refused(ShadowDialog.getLatestDialog());
        row(more, 0, R.id.delete_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        refused(ShadowDialog.getLatestDialog());
        row(more, 0, R.id.edit_address).performClick();
        form = next(AddressAddOrEdit.class);
        form.findViewById(R.id.save_btn).performClick();
        refused(ShadowDialog.getLatestDialog());
    }

    @Test
    public void formChecksEachFieldInTurn() throws Exception {
        AppDriver.logIn();
        AppDriver.main();
        // The main screen writes the area file that the wheels read, so the form is built only
        // once that file exists.
        waitFor(() -> RuntimeEnvironment.getApplication().getFileStreamPath("save_area_file_name").exists());
        // GOTO_ADD__ADDRESS under "skipSign" opens the form in add mode, with every field empty.
        AddressAddOrEdit form = Robolectric.buildActivity(AddressAddOrEdit.class,
                new Intent().putExtra("skipSign", AddressListActivity.GOTO_ADD__ADDRESS)).setup().get();
        // Each row fills what earlier checks need so the next check is reached; spaces around one
        // character do not make the name long enough, and 12698765432 fails the phone format.
        Object[][] steps = {
                {"", "", R.string.please_enter_name},
                {"王\u2615", "", R.string.can_not_contains_emoji},
                {" 王 ", "", R.string.name_is_two_fifteen},
                {"王芳", "", R.string.please_enter_phone},
                {"王芳", "12698765432", R.string.phone_format_erro},
                {"王芳", "13698765432", R.string.please_select_area},
        };
        for (Object[] step : steps) {
            ((TextView) form.findViewById(R.id.name)).setText((String) step[0]);
            ((TextView) form.findViewById(R.id.phone)).setText((String) step[1]);
            form.findViewById(R.id.save_btn).performClick();
            assertEquals(form.getString((Integer) step[2]), ShadowToast.getTextOfLatestToast());
        }
        // Confirming the wheels without moving them takes the first province, city and district.
        form.findViewById(R.id.relative_select_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("北京市北京东城区", text(form.findViewById(R.id.area)));
        ((TextView) form.findViewById(R.id.details_address)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        form.findViewById(R.id.save_btn).performClick();
        assertEquals(form.getString(R.string.please_enter_details_address), ShadowToast.getTextOfLatestToast());
        assertTrue(onServer().isEmpty());
        // a province with no cities, and a city with no districts
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("save_area_file_name", 0)) {
            out.write("[{\"province\":\"台湾省\",\"cities\":[]},{\"province\":\"香港\",\"cities\":[{\"city_name\":\"香港\",\"districts\":[]}]}]"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Built after the file is rewritten, so this form's wheels read the new data.
        form = Robolectric.buildActivity(AddressAddOrEdit.class).setup().get();
        form.findViewById(R.id.select_area_btn).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.wv_province)).setCurrentItem(1);
        // With the second province chosen, the area is province and city only, since there is no
        // district.
        wheels.findViewById(R.id.confirm).performClick();
        assertEquals("香港香港", text(form.findViewById(R.id.area)));
    }
}
