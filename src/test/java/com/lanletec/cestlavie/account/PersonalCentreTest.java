/*
 * Drives the personal centre and the account settings screen through Robolectric, against a server
 * that AppDriver starts once for the class. Most tests log in and reach PersonalActivity through
 * personal(), which clicks the main screen's menu item. They then click views and check the
 * started intents, dialogs, toasts and the stored user. Screens started for a result are answered
 * with answer(), which takes the next such intent off the queue, so the answers must come in the
 * order the screen starts them. MediaScanner is registered under the MediaStore authority so the
 * camera test can learn which file path the app hands to the provider.
 */
package com.lanletec.cestlavie.account;

import static com.lanletec.cestlavie.AppDriver.logIn;
import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static com.lanletec.cestlavie.AppDriver.main;
import static com.lanletec.cestlavie.AppDriver.menu;
import static com.lanletec.cestlavie.account.AccountTest.str;
import static com.lanletec.cestlavie.account.AccountTest.text;
import static com.lanletec.cestlavie.account.AccountTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.AccountSettingActivity;
import com.lanletec.cestlavie.activity.CollectionActivity;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.OrderListActivity;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.activity.SLWCardActivity;
import com.lanletec.cestlavie.activity.SettingsActivity;
import com.lanletec.cestlavie.activity.ShareActivity;
import com.lanletec.cestlavie.activity.SystemMessageActivity;
import com.lanletec.cestlavie.activity.VIPActivity;
import com.lanletec.cestlavie.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The personal centre, its account settings and the VIP stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest {

    /**
     * Runs once before any test in the class; login, the nickname save and the avatar upload all
     * go to this server.
     */
    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    /**
     * Reaches the personal centre the way a user does: the main screen, its menu item, then the
     * activity that item starts.
     */
    private static PersonalActivity personal() {
        MainAvtivity main = main();
        menu(main, R.id.ll_me_item);
        return next(PersonalActivity.class);
    }

    /** Feeds the screen the answer of the screen it last started for a result. */
    private static Intent answer(Activity a, int resultCode, Intent data) {
        // The intent is consumed here, so a second call sees the next screen started for a result,
        // as the pick and then the crop in the avatar test do.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // receiveResult delivers to the activity's onActivityResult, matched by the request code
        // the activity used when it started that intent.
        shadowOf(a).receiveResult(asked, resultCode, data);
        return asked;
    }

    @Test
    public void profileNicknameAndAvatarFromTheMainScreen() throws Exception {
        // The logged-in user's mobile is kept so the masked form shown on the screen can be built
        // from it.
        String mobile = logIn().getMobile();
        PersonalActivity personal = personal();
        // Keeps the first three digits, masks four and shows the rest; 13812345678 would read
        // 138****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(personal, R.id.pick_name_txt));
        ((View) personal.findViewById(R.id.head_image).getParent()).performClick();
        AccountSettingActivity settings = next(AccountSettingActivity.class);

        // Editing the nickname opens a dialog, and ShadowDialog.getLatestDialog is taken right
        // after the click so it is that dialog.
        settings.findViewById(R.id.relative_nickname).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.pick_name_edt)).setText(" 小厨 ");
        // Saving is asynchronous; the dialog closes only once the save has finished, so the wait
        // comes before the user is read, and the spaces around the typed name are gone by then.
        nickname.findViewById(R.id.ok_dialog).performClick();
        waitFor(() -> !nickname.isShowing());
        assertEquals("小厨", user().getNick_name());

        settings.findViewById(R.id.relative_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_photos).performClick();
        // The first screen started is the gallery pick; it is answered with a content URI, and
        // that same URI must reach the crop.
        Intent pick = answer(settings, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The crop is answered with a 250 by 250 red bitmap in the "data" extra, which the app
        // then uploads.
        Intent crop = answer(settings, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/images/7"), crop.getData());
        // The old avatar is captured first so the wait can tell when the upload has replaced it.
        String before = user().getAvatar();
        waitFor(() -> !before.equals(user().getAvatar())); // uploaded

        settings.findViewById(R.id.navigation_left).performClick();
        assertEquals(30, shadowOf(settings).getResultCode());
        answer(personal, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("小厨", text(personal, R.id.pick_name_txt));
        // the new avatar, red, replaces the one drawn at the start
        ImageView head = (ImageView) personal.findViewById(R.id.head_image);
        // Waits until the head image holds a bitmap whose pixel at 20,20 is red, which only the
        // uploaded photo is.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && red(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(20, 20)));
    }

    /**
     * Margins allow for lossy encoding: a pure 255,0,0 passes, and so does 250,10,5, while a grey
     * 128,128,128 fails.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 230 && Color.green(pixel) < 40 && Color.blue(pixel) < 40;
    }

    @Test
    public void rowsOpenTheirScreens() {
        logIn();
        PersonalActivity personal = personal();
        // Rows and screens pair by index; both arrays hold six entries, so each click is checked
        // against the screen at the same position.
        int[] rows = {R.id.set_btn, R.id.personal_slw_card, R.id.personal_my_collect, R.id.personal_my_order,
                R.id.personal_magazine, R.id.personal_system_msg};
        Class<?>[] screens = {SettingsActivity.class, SLWCardActivity.class, CollectionActivity.class,
                OrderListActivity.class, ShareActivity.class, SystemMessageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            personal.findViewById(rows[i]).performClick();
            // Only the component of the started intent is compared; none of these screens is
            // built.
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
        personal.findViewById(R.id.personal_vip).performClick();
        VIPActivity vip = next(VIPActivity.class);
        ListView list = (ListView) vip.findViewById(R.id.vip_list);
        // The VIP list fills asynchronously, so the adapter is awaited before its count is read.
        waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 0);
        // The first row is inflated with no recycled view and its texts are searched for the store
        // label.
        assertTrue(AppDriver.texts(list.getAdapter().getView(0, null, list)).contains("会员店"));
    }

    @Test
    public void customerServiceCall() {
        logIn();
        PersonalActivity personal = personal();
        personal.findViewById(R.id.call_to_kefu).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        call.findViewById(R.id.phone_txt).performClick();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dialled URI is "tel:" followed by the kefu_phone_number string resource.
        assertEquals("tel:" + str(R.string.kefu_phone_number), dial.getDataString());
        assertFalse(call.isShowing());
    }

    @Test
    public void logOutAfterConfirming() {
        logIn();
        PersonalActivity personal = personal();
        personal.findViewById(R.id.quit_laout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Backing out of the confirmation closes it and leaves the user logged in.
        confirm.findViewById(R.id.details_back).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(user().isLogin());
        personal.findViewById(R.id.quit_laout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.details_confirm).performClick();
        assertNull(user());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "CHANGE_DATA".equals(i.getAction())));
        assertEquals(MainAvtivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(personal.isFinishing());
    }

    @Test
    public void nicknameRulesAndNoSession() {
        // a stored user whose session the server does not know
        App.getInstance().setUser(new Gson().fromJson("{\"user_id\":9999,\"mobile\":\"13800009999\"}", User.class));
        // The settings screen is built directly, with no login, so its requests carry a session
        // the server rejects.
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.pick_name_btn).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        EditText name = (EditText) nickname.findViewById(R.id.pick_name_edt);
        // Checked in order: blank input, a name holding a surrogate-pair emoji, and a single
        // character, which gets the name_is_two_fifteen message.
        String[][] rules = {{"  ", str(R.string.nick_name_can_not_null)},
                {"小\uD83D\uDE00", str(R.string.can_not_contains_emoji)}, {"小", str(R.string.name_is_two_fifteen)}};
        for (String[] r : rules) {
            name.setText(r[0]);
            // Resetting before each click makes the latest toast the one this click raised.
            ShadowToast.reset();
            nickname.findViewById(R.id.ok_dialog).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        name.setText("小厨");
        ShadowToast.reset();
        nickname.findViewById(R.id.ok_dialog).performClick();
        // Only the server can refuse this name, so the test waits for that toast, which must be
        // result_1005.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.result_1005), ShadowToast.getTextOfLatestToast());
        // On the refusal the dialog stays open and the stored nickname stays unset.
        assertTrue(nickname.isShowing());
        assertNull(user().getNick_name());
        settings.findViewById(R.id.navigation_left).performClick();
        // With nothing changed, leaving gives RESULT_CANCELED rather than the 30 seen after an
        // edit.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void cameraPhotoGoesToTheCrop() throws Exception {
        // Storage is mounted and MediaScanner is registered before the activity starts, so taking
        // a photo can reach the provider's call method.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.set_head_icn_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photos).performClick();
        Intent camera = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Set by MediaScanner.call from the path the app passed it; the app names the file with a
        // .jpg ending.
        File photo = MediaScanner.scanned;
        assertTrue(photo.getName().endsWith(".jpg"));
        // Writes 64 bytes so the photo file exists before the camera result arrives.
        Files.write(photo.toPath(), new byte[64]);
        // The camera result carries no data; the crop is started on the file's own URI instead.
        answer(settings, Activity.RESULT_OK, null);
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
    }

    /** The system's media scanner, which gives the camera a content URI for the file the app names. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance received; each call overwrites
         * it and nothing resets it between tests.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is taken as a file path, and the answer is always the same content URI
            // under EXTRA_STREAM.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be set up; it keeps no data.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations do nothing: query, getType and insert answer null, and
            // delete and update report zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
