/*
 * Exercises the login form. A correct mobile and password store user_id "1" and open MainActivity
 * with that user's income. A wrong password shows the server's message and keeps the login screen.
 * Empty or short input is refused with a toast before any request is sent. The sign-up and
 * forgot-password links are checked by the activity each click starts. Stored state is read back
 * through AppConstants.prefs.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralnovia.Activity.ForgetPassActivity;
import com.ralnovia.Activity.Login_Activity;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Activity.SignUp_Activity;

import app.util.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
    @Test
    public void loginStoresTheUserAndOpensMainWithTheirFigures() {
        final Login_Activity login = start(Login_Activity.class);
        Activity screen = login;
        type(login.getWindow().getDecorView(), R.id.mobileNumber_editText, "9876543210");
        type(login.getWindow().getDecorView(), R.id.password_editText, "secret123");
        login.findViewById(R.id.login_button).performClick();
        // The screen finishes only after the reply, so the test waits on isFinishing rather than
        // idling once.
        waitFor(login::isFinishing);
        assertEquals("1", AppConstants.prefs.getString("user_id", null));
        final MainActivity main = next(login, MainActivity.class);
        // Income reads "0" until the main screen's figures arrive; 57,000 is the same month total
        // Home shows for this user.
        waitFor(() -> !text(main.getWindow().getDecorView(), R.id.txt_income).equals("0"));
        assertEquals("57,000", text(main.getWindow().getDecorView(), R.id.txt_income));
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessageAndStaysOnLogin() {
        Login_Activity login = start(Login_Activity.class);
        type(login.getWindow().getDecorView(), R.id.mobileNumber_editText, "9876543210");
        type(login.getWindow().getDecorView(), R.id.password_editText, "wrong-one");
        login.findViewById(R.id.login_button).performClick();
        waitForToast("Invalid mobile number or password");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no user id.
        assertNull(AppConstants.prefs.getString("user_id", null));
    }

    @Test
    public void theFormChecksMobileThenPasswordBeforePosting() {
        Login_Activity login = start(Login_Activity.class);
        // Checks run mobile first: an empty mobile is reported even though the password is filled
        // in.
        submit(login, "", "secret123");
        assertEquals(login.getString(R.string.msg_enter_mobile), ShadowToast.getTextOfLatestToast());
        // Five digits is refused as not a valid mobile, while the ten-digit number below passes on
        // to the password check.
        submit(login, "98765", "secret123");
        assertEquals(login.getString(R.string.msg_enter_valid_mobile), ShadowToast.getTextOfLatestToast());
        submit(login, "9876543210", "");
        assertEquals(login.getString(R.string.msg_enter_pass), ShadowToast.getTextOfLatestToast());
        // One toast per submit, three in all.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        assertNull(AppConstants.prefs.getString("user_id", null));
    }

    @Test
    public void linksOpenSignUpAndForgotPassword() {
        Login_Activity login = start(Login_Activity.class);
        login.findViewById(R.id.signup_text).performClick();
        next(login, SignUp_Activity.class);
        login.findViewById(R.id.forgot_text).performClick();
        next(login, ForgetPassActivity.class);
    }

    private static void submit(Login_Activity login, String mobile, String password) {
        type(login.getWindow().getDecorView(), R.id.mobileNumber_editText, mobile);
        type(login.getWindow().getDecorView(), R.id.password_editText, password);
        login.findViewById(R.id.login_button).performClick();
        // Idling the main looper runs the click's pending work, so the validation toast is in
        // place when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
