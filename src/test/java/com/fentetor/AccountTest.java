/*
 * Drives the account screens against the local test server that AppTest starts. Each test opens a
 * screen, types into its fields, taps buttons by their label and then waits for the server's reply
 * to show up as an error, a toast or a started screen. The recovery tests chain ForgetPassword,
 * OtpActivity and ResetPassword by opening each screen from the intent the previous one started,
 * so a later step runs only after the earlier screen finished. The server's issued codes are read
 * back from server.otps by user id ("1" for demo, "2" for guest), and a new password is proved by
 * running the real login with it.
 */
package com.fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fentetor.Utilites.SharedClass;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 7 and 25: forgot password, OTP, reset and change password, profile, logout. */
public class AccountTest extends AppTest {
    /**
     * Waits until the recovery form finishes itself and then opens the OTP screen from the intent
     * it started. next asserts that this intent targets OtpActivity, so a failed lookup fails here
     * and not in a later step.
     */
    OtpActivity forgot(String user) {
        ForgetPassword forget = open(ForgetPassword.class);
        type(forget, R.id.username, user);
        click(forget, "Find Account");
        await(forget::isFinishing);
        return next(forget, OtpActivity.class);
    }

    /**
     * Only submits the code and does not wait. A short code is rejected at once, but a six-digit
     * one goes to the server, so callers follow this with awaitError or await when they need the
     * reply.
     */
    static void otp(OtpActivity screen, String code) {
        type(screen, R.id.ed_otp, code);
        click(screen, "Reset Password");
    }

    /**
     * Polls because the error comes from a network reply. A message that never appears fails only
     * after await's ten-second limit.
     */
    static void awaitError(Activity activity, int layout, String message) {
        await(() -> message.equals(error(activity, layout)));
    }

    /**
     * An unknown name keeps the form open with an error, and the help link starts FAQ. A known
     * name reaches the OTP screen with the username extra, and the server holds a six-digit code
     * for user 1.
     */
    @Test
    public void forgotPassword() {
        ForgetPassword forget = open(ForgetPassword.class);
        type(forget, R.id.username, "nobody");
        click(forget, "Find Account");
        awaitError(forget, R.id.layout_username, "Please, enter correct username or emailid.");
        click(forget, "Need help?");
        assertEquals(FAQ.class.getName(), started(forget).getComponent().getClassName());

        OtpActivity otp = forgot("demo");
        assertEquals("demo", otp.getIntent().getStringExtra("username"));
        assertEquals(6, server.otps.get("1").length());
    }

    /**
     * Walks the OTP checks from local to remote. Five digits fail without a request, a wrong
     * six-digit code fails at the server, and an unreachable server gives a retry message even for
     * the right code. Finally a resend is followed by the current code.
     */
    @Test
    public void otpChecksResendsAndOpensReset() throws Exception {
        OtpActivity otp = forgot("demo");
        otp(otp, "12345");
        assertEquals("Please Enter Proper OTP.", error(otp, R.id.layout_otp));
        String first = server.otps.get("1");
        // Picks a six-digit code that surely differs from the issued one. If the issued code is
        // 000000 it uses 111111, and otherwise 000000.
        otp(otp, first.equals("000000") ? "111111" : "000000");
        awaitError(otp, R.id.layout_otp, "Please Enter Correct OTP.");
        serverDown();
        otp(otp, first);
        awaitError(otp, R.id.layout_otp, "Please try again.");
        serverUp();

        click(otp, "Resend OTP");
        awaitError(otp, R.id.layout_otp, "Please check your email id for otp. Pleas check spam folder also.");
        // Reads server.otps again after the resend instead of reusing first, so the code typed is
        // whatever the server now holds for user 1.
        otp(otp, server.otps.get("1"));
        await(otp::isFinishing);
        ResetPassword reset = next(otp, ResetPassword.class);
        assertEquals("demo", reset.getIntent().getStringExtra("username"));
    }

    /**
     * Three wrong codes lock the account. Afterwards even the right code gets the lockout message,
     * and the screen stays open.
     */
    @Test
    public void threeWrongCodesBlock() {
        OtpActivity otp = forgot("guest");
        String wrong = server.otps.get("2").equals("000000") ? "111111" : "000000";
        otp(otp, wrong);
        awaitError(otp, R.id.layout_otp, "Please Enter Correct OTP.");
        // The second and third tries are not awaited one by one. The await after them covers both
        // replies.
        otp(otp, wrong);
        otp(otp, wrong);
        awaitError(otp, R.id.layout_otp, "You try your maximum attempt. please try after one hour for reset your password.");
        otp(otp, server.otps.get("2"));
        awaitError(otp, R.id.layout_otp, "You try your maximum attempt. please try after one hour for reset your password.");
        assertFalse(otp.isFinishing());
    }

    /**
     * A mismatched confirmation is caught before any request. A tap with the server down keeps the
     * screen with a retry toast. The real reset closes the screen, asks the user to log in, and
     * the new password then works.
     */
    @Test
    public void resetPassword() throws Exception {
        OtpActivity otp = forgot("demo");
        otp(otp, server.otps.get("1"));
        await(otp::isFinishing);
        ResetPassword reset = next(otp, ResetPassword.class);
        type(reset, R.id.ed_password, "fresh1");
        type(reset, R.id.ed_cpassword, "fresh2");
        click(reset, "Reset Password");
        assertEquals("Please Enter Same Password.", error(reset, R.id.layout_cpassword));
        type(reset, R.id.ed_cpassword, "fresh1");
        tapWithServerDown(reset, "Reset Password", "Please try again.");
        click(reset, "Reset Password");
        await(reset::isFinishing);
        assertEquals("Please Login Again.", ShadowToast.getTextOfLatestToast());
        assertLogsIn("demo", "fresh1");
    }

    /**
     * Logs in through StartLoginTest.tryLogin and expects the login screen to finish and start
     * MainActivity.
     */
    void assertLogsIn(String user, String password) {
        LoginActivity login = StartLoginTest.tryLogin(user, password);
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    /**
     * Logs in as user 2 with zero plan days. A wrong old password is rejected with an error. The
     * correct one, guest123, changes the password, which a toast confirms, and guest then logs in
     * with the new one.
     */
    @Test
    public void changePassword() throws Exception {
        loggedIn("2", 0);
        ChangePassword change = open(ChangePassword.class);
        type(change, R.id.ed_oldpassword, "wrong");
        type(change, R.id.ed_password, "newpass");
        type(change, R.id.ed_cpassword, "newpass");
        click(change, "Change Password");
        awaitError(change, R.id.layout_oldpassword, "Please Enter Correct Old Password.");
        type(change, R.id.ed_oldpassword, "guest123");
        click(change, "Change Password");
        await(() -> "Your password is changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertLogsIn("guest", "newpass");
    }

    /**
     * With zero remaining days the profile shows 0 and NOT ACTIVE. After remaining_days is set to
     * 12 on the server's record, a freshly opened profile shows 12 and ACTIVE.
     */
    @Test
    public void profileShowsUserAndItsMenu() throws Exception {
        loggedIn("1", 0);
        ProfileActivity profile = open(ProfileActivity.class);
        await(() -> text(profile, R.id.tv_name).equals("Demo User"));
        assertEquals("9000000001", text(profile, R.id.tv_mobileno));
        assertEquals("demo@example.com", text(profile, R.id.tv_emailid));
        assertEquals("0", text(profile, R.id.tv_rem_days));
        assertEquals("NOT ACTIVE", text(profile, R.id.tv_status));

        server.users.get("1").put("remaining_days", 12);
        ProfileActivity paid = open(ProfileActivity.class);
        await(() -> text(paid, R.id.tv_status).equals("ACTIVE"));
        assertEquals("12", text(paid, R.id.tv_rem_days));

        // Clicks the menu items through the shadow without opening the drawer. Logout must start
        // LoginActivity and store "fail" under the login key.
        shadowOf(paid).clickMenuItem(R.id.nav_changepassword);
        assertEquals(ChangePassword.class.getName(), started(paid).getComponent().getClassName());
        shadowOf(paid).clickMenuItem(R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), started(paid).getComponent().getClassName());
        assertEquals("fail", new SharedClass(paid).getData("login", ""));
    }

    /**
     * The first back press only toasts, and the second moves the task to the back. Logout from the
     * drawer menu finishes MainActivity, the login screen opened from its intent stays open, and
     * the stored login is no longer "success".
     */
    @Test
    public void drawerLogoutAndDoubleBack() throws Exception {
        loggedIn("1", 30);
        MainActivity main = open(MainActivity.class);
        main.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(main.isFinishing());
        Intent login = started(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity next = open(LoginActivity.class, login);
        assertFalse(next.isFinishing());
        assertNotEquals("success", new SharedClass(RuntimeEnvironment.getApplication()).getData("login", ""));
    }
}
