/*
 * Exercises the account screens against StubServer under Robolectric: registering from the main
 * menu, and the order in which the register and login screens check their fields. It also covers
 * refusals for a taken phone, a wrong code, an unknown phone or a wrong password, plus phone
 * login, password reset and platform sign-in. Each test drives real screens by setting field texts
 * and clicking, and reads toasts through ShadowToast. It checks both the app's stored user and,
 * through sessionUser, the user whose session the app's cookie holds. Phone numbers come from
 * counters, so the tests register fresh users on the server that startServer starts only once.
 */
package com.lanletec.cestlavie.account;

import static com.lanletec.cestlavie.AppDriver.advance;
import static com.lanletec.cestlavie.AppDriver.logIn;
import static com.lanletec.cestlavie.AppDriver.main;
import static com.lanletec.cestlavie.AppDriver.menu;
import static com.lanletec.cestlavie.AppDriver.next;
import static com.lanletec.cestlavie.AppDriver.nextIntent;
import static com.lanletec.cestlavie.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.AppDriver;
import com.lanletec.cestlavie.Constant;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.activity.ChangePassWordActivity;
import com.lanletec.cestlavie.activity.LoginActivity;
import com.lanletec.cestlavie.activity.MainAvtivity;
import com.lanletec.cestlavie.activity.PersonalActivity;
import com.lanletec.cestlavie.activity.RegisterActivity;
import com.lanletec.cestlavie.model.User;
import com.lanletec.cestlavie.response.UserResponse;
import com.lanletec.cestlavie.youzan.StoreActivity;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import stubserver.StubServer;
import totem.util.JSONParser;

/** Register, log in by phone or through a platform, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static int mobiles;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void noCodeSentLately() {
        // Zero means no code was sent lately, so a register screen opened in a test offers a new
        // code instead of resuming a countdown left behind by an earlier test.
        Constant.CURRENT_TIME = 0;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and returns the toast it showed at once, or null. */
    static String click(Activity a, int id) {
        // Clears earlier toasts so that null means this click showed none.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits for the server's answer (a toast or the screen finishing). */
    static String answer(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // A screen that finishes may show no toast, so finishing also ends the wait and the result
        // can then be null; waitFor throws after 15 seconds.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The user whose session the app's cookie holds. */
    static long sessionUser() {
        // Comparing this with the stored user shows whether a screen also switched the session,
        // not just the stored user.
        return JSONParser.fromJson(AppDriver.post(Constant.UPDATE_USER_DETAILS, new RequestParams()),
                UserResponse.class).getData().getUser_id();
    }

    /** The file where the login screen remembers the phone number. */
    static SharedPreferences remembered() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
    }

    static User user() {
        return App.getInstance().getUser(User.class);
    }

    static String newMobile() {
        // The 1370000 prefix keeps these numbers apart from AppDriver.logIn's 1390000 numbers; the
        // first call gives 13700000001.
        return "1370000" + String.format("%04d", ++mobiles);
    }

    @Test
    public void registerFromTheMainScreen() {
        MainAvtivity main = main();
        menu(main, R.id.ll_me_item);
        // With no user stored, the me item leads to LoginActivity.
        next(LoginActivity.class).findViewById(R.id.register_button).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        String mobile = newMobile();
        type(register, R.id.phone_edittext, mobile);
        assertEquals(str(R.string.confir_code_send_success), answer(register, R.id.confir_code_button));
        // After the send, the button counts down, ending with the get-again text, and stays
        // unclickable until the minute runs out.
        assertTrue(text(register, R.id.confir_code_button).endsWith(str(R.string.get_confir_code_again)));
        assertFalse(register.findViewById(R.id.confir_code_button).isClickable());
        // reopened within the minute, the screen goes on counting
        advance(20000);
        // A new register screen opened 20 s into the minute picks up the running countdown instead
        // of offering a new code.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        advance(1000);
        assertTrue(text(again, R.id.confir_code_button).endsWith(str(R.string.get_confir_code_again)));
        // 20 + 1 + 40 = 61 s since the send, so the first screen's countdown has finished and its
        // button shows the get-code text again.
        advance(40000);
        assertEquals(str(R.string.get_confir_code), text(register, R.id.confir_code_button));

        type(register, R.id.confir_code_edittext, StubServer.getLastCode());
        type(register, R.id.password_edittext, "secret1");
        type(register, R.id.confir_password_edittext, "secret1");
        // Picks this role, after which the server holds user_type 2, as checked below.
        register.findViewById(R.id.gourmet_textview).performClick();
        assertEquals(str(R.string.register_success), answer(register, R.id.register_button));
        assertTrue(register.isFinishing());
        assertEquals(MainAvtivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(mobile, user().getMobile());
        // The stored user and the session's user agree, so registering also opened the session.
        assertEquals(user().getUser_id(), sessionUser());
        assertTrue(AppDriver.post(Constant.UPDATE_USER_DETAILS, new RequestParams()).contains("\"user_type\":2"));
        // With a user stored, the same item now leads to PersonalActivity.
        menu(main, R.id.ll_me_item);
        assertEquals(PersonalActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void registerAndLogInCheckTheirFieldsInOrder() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each click shows the toast of the first check that fails; the code button also checks
        // the phone first.
        assertEquals(str(R.string.please_enter_phone_number), click(register, R.id.confir_code_button));
        assertEquals(str(R.string.please_enter_phone_number), click(register, R.id.register_button));
        type(register, R.id.phone_edittext, "12812345678");
        // This 11-digit number is refused as malformed, while the next one passes.
        assertEquals(str(R.string.please_enter_correct_phone_number), click(register, R.id.register_button));
        type(register, R.id.phone_edittext, "13812345678");
        // A valid phone with no code requested stops at asking for a code.
        assertEquals(str(R.string.plase_get_confir_code), click(register, R.id.register_button));
        // a countdown resumed from a code sent lately counts once it has run out
        Constant.CURRENT_TIME = System.currentTimeMillis();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        advance(60000);
        type(register, R.id.phone_edittext, "13812345678");
        // Each row fills the code, password and confirmation and expects the toast of the first
        // check still failing: empty code, five-digit code, empty password, five-character
        // password, empty confirmation, mismatch.
        String[][] steps = {
                {"", "", "", str(R.string.confir_code_can_not_null)},
                {"12345", "", "", str(R.string.confir_code_format_erro)},
                {"123456", "", "", str(R.string.password_can_not_null)},
                {"123456", "12345", "", str(R.string.password_can_not_less_sex)},
                {"123456", "123456", "", str(R.string.confir_password_can_not_null)},
                {"123456", "123456", "1234567", str(R.string.different_password)}};
        for (String[] s : steps) {
            type(register, R.id.confir_code_edittext, s[0]);
            type(register, R.id.password_edittext, s[1]);
            type(register, R.id.confir_password_edittext, s[2]);
            assertEquals(s[3], click(register, R.id.register_button));
        }
        type(register, R.id.confir_password_edittext, "123456");
        // With every field valid but no role chosen, no toast shows; a dialog with the no-role
        // image appears instead.
        assertNull(click(register, R.id.register_button));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(R.drawable.no_select_role, shadowOf(((ImageView) hint.findViewById(R.id.please_select_role))
                .getDrawable()).getCreatedFromResId());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login checks in the same order: the phone is present, then well formed (ten digits
        // fail), then a password is present and five characters are too few.
        String[][] logins = {
                {"", "", str(R.string.please_enter_phone_number)},
                {"1381234567", "", str(R.string.please_enter_correct_phone_number)},
                {"13812345678", "", str(R.string.enter_pwd)},
                {"13812345678", "12345", str(R.string.password_can_not_less_sex)}};
        for (String[] s : logins) {
            type(login, R.id.user_name_edittext, s[0]);
            type(login, R.id.user_password_edittext, s[1]);
            assertEquals(s[2], click(login, R.id.login_button));
        }
    }

    @Test
    public void takenMobileAndWrongCodeAreRefused() {
        // logIn registers and stores a user; clearing the stored user leaves that phone taken on
        // the server.
        String taken = logIn().getMobile();
        App.getInstance().setUser(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone_edittext, taken);
        // A taken phone is refused at the code request, and no countdown starts.
        assertEquals(str(R.string.result_1001), answer(register, R.id.confir_code_button));
        assertEquals(str(R.string.get_confir_code), text(register, R.id.confir_code_button));

        type(register, R.id.phone_edittext, newMobile());
        answer(register, R.id.confir_code_button);
        // Picks whichever of two codes differs from the one sent, so the code is always wrong.
        type(register, R.id.confir_code_edittext, StubServer.getLastCode().equals("000000") ? "111111" : "000000");
        type(register, R.id.password_edittext, "secret1");
        type(register, R.id.confir_password_edittext, "secret1");
        // Choosing a role leaves the server's code check as the only one to fail.
        register.findViewById(R.id.master_textview).performClick();
        assertEquals(str(R.string.result_1002), answer(register, R.id.register_button));
        assertFalse(register.isFinishing());
        assertNull(user());
    }

    @Test
    public void logInByPhoneIsRememberedAndOpensTheSession() {
        User first = logIn();
        logIn(); // the app's session is now another user's
        App.getInstance().setUser(null);
        remembered().edit().putString("password", "123456").commit(); // as an older version kept it
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An unknown phone and then a wrong password each get the server's refusal as a toast, and
        // the screen stays open.
        type(login, R.id.user_name_edittext, newMobile());
        type(login, R.id.user_password_edittext, "123456");
        assertEquals(str(R.string.result_1004), answer(login, R.id.login_button));
        type(login, R.id.user_name_edittext, first.getMobile());
        type(login, R.id.user_password_edittext, "1234567");
        assertEquals(str(R.string.result_1003), answer(login, R.id.login_button));
        type(login, R.id.user_password_edittext, "123456");
        // A correct login finishes with result code 10, an isLogin extra and a CHANGE_DATA
        // broadcast. It also switches the stored user and the session back to the first user.
        answer(login, R.id.login_button);
        assertTrue(login.isFinishing());
        assertEquals(10, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", false));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "CHANGE_DATA".equals(i.getAction())));
        assertEquals(first.getUser_id(), user().getUser_id());
        assertEquals(first.getUser_id(), sessionUser());

        // the phone is remembered, the password is not kept
        assertFalse(remembered().contains("password"));
        // A new login screen fills in the remembered phone with an empty password, and editing the
        // phone leaves the password empty.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(first.getMobile(), text(login, R.id.user_name_edittext));
        assertEquals("", text(login, R.id.user_password_edittext));
        type(login, R.id.user_name_edittext, "1");
        assertEquals("", text(login, R.id.user_password_edittext));
    }

    @Test
    public void resetPasswordLogsIn() {
        User first = logIn();
        // The second logIn moves the session away, so the final checks show that the reset logged
        // the first user back in.
        logIn();
        App.getInstance().setUser(null);
        MainAvtivity main = main();
        menu(main, R.id.ll_me_item);
        next(LoginActivity.class).findViewById(R.id.forget_password_button).performClick();
        ChangePassWordActivity reset = next(ChangePassWordActivity.class);
        type(reset, R.id.phone_edittext, newMobile());
        // The reset screen asks the server for a code first, so an unknown phone is refused at
        // once.
        assertEquals(str(R.string.result_1004), answer(reset, R.id.confir_code_button));
        type(reset, R.id.phone_edittext, first.getMobile());
        assertEquals(str(R.string.confir_code_send_success), answer(reset, R.id.confir_code_button));
        String code = StubServer.getLastCode();
        type(reset, R.id.confir_code_edittext, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.password_edittext, "newpass");
        type(reset, R.id.confir_password_edittext, "newpass");
        // A wrong code is refused; the right one then changes the password, opens MainAvtivity and
        // logs the user in.
        assertEquals(str(R.string.result_1002), answer(reset, R.id.ok_button));
        type(reset, R.id.confir_code_edittext, code);
        assertEquals(str(R.string.modify_success), answer(reset, R.id.ok_button));
        assertEquals(MainAvtivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(first.getUser_id(), user().getUser_id());
        assertEquals(first.getUser_id(), sessionUser());

        // the login screen remembers the phone but keeps no password; the server takes the new one
        assertFalse(remembered().contains("password"));
        App.getInstance().setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(first.getMobile(), text(login, R.id.user_name_edittext));
        // Logging in with the new password succeeds, so the server stored it.
        type(login, R.id.user_password_edittext, "newpass");
        answer(login, R.id.login_button);
        assertEquals(first.getUser_id(), user().getUser_id());
    }

    @Test
    public void platformLogInCreatesTheUserAndOpensTheStore() {
        MainAvtivity main = main();
        menu(main, R.id.ll_wei_item);
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.wechat_login_button).performClick();
        // Before any account is set for the next sign-in, this one ends in the toast below and
        // stores no user.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertNull(user());
        // a sign-in the server refuses: its message, and the loading view goes
        ShareSDK.setNextAccount("token-0", "");
        login.findViewById(R.id.qq_login_button).performClick();
        // The loading dialog the click showed; it must be dismissed once the refusal arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> str(R.string.result_1004).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertNull(user());

        // newMobile makes the platform id unique, so the server creates a new user.
        String openId = "qq-" + newMobile();
        ShareSDK.setNextAccount("token-1", openId);
        login.findViewById(R.id.qq_login_button).performClick();
        waitFor(login::isFinishing);
        // Opened from this menu item, the login screen goes on to StoreActivity after a successful
        // sign-in, with result code 10.
        assertEquals(StoreActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(10, shadowOf(login).getResultCode());
        long id = user().getUser_id();
        // The server names the new user with a prefix followed by its id.
        assertEquals("QQ " + id, user().getNick_name());
        assertEquals(id, sessionUser());
    }
}
