/*
 * Tests the forgot-password and change-password screens. It covers success, the server's own error
 * text, a generic message when a failed request carries none, and form checks that stop a request
 * from being sent. Change-password results are confirmed through a real login with assertLogsIn,
 * so the stored password is seen to change or stay the same. forgot and change fill the form,
 * click, and idle the main looper once, so validation toasts are already shown when they return,
 * while replies are awaited with waitForToast.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralnovia.Activity.ChangePassActivity;
import com.ralnovia.Activity.ForgetPassActivity;
import com.ralnovia.Activity.Login_Activity;

import backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestCase {
    // ---- forgot password ----

    @Test
    public void forgotPasswordForAKnownEmailShowsTheBackendsSuccess() {
        forgot("asha@example.com");
        // The success text comes back with the address in it.
        waitForToast("Password reset instructions have been sent to asha@example.com");
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsItIsNotRegistered() {
        forgot("nobody@example.com");
        waitForToast("This email is not registered");
    }

    @Test
    public void forgotPasswordChecksTheEmailBeforePosting() {
        forgot("");
        assertEquals("Enter email address", ShadowToast.getTextOfLatestToast());
        forgot("asha@example");
        assertEquals("Please Enter Valid Email address", ShadowToast.getTextOfLatestToast());
        // Still two toasts after a second of waiting: neither refused address brought a reply
        // toast.
        idleFor(1000);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void forgotPasswordShowsAFailedRequestWithoutAMessage() {
        Backend.fault("registration/forgotpassword", 403);
        forgot("asha@example.com");
        // The expected text is read from the msg_request_failed resource.
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.msg_request_failed));
    }

    // ---- change password ----

    @Test
    public void changePasswordShowsAFailedRequestWithoutAMessage() {
        Backend.fault("api_changepassword/changePassword", 403);
        ChangePassActivity screen = change("secret123", "fresh456", "fresh456");
        waitForToast(screen.getString(R.string.msg_request_failed));
    }

    @Test
    public void changePasswordSucceedsAndTheNewPasswordLogsIn() {
        change("secret123", "fresh456", "fresh456");
        waitForToast("Password changed successfully");
        // Once changed, the old password is refused with the backend's login message, and the new
        // one logs in.
        assertLogsIn("secret123", "Invalid mobile number or password");
        assertLogsIn("fresh456", null);
    }

    @Test
    public void changePasswordWithAWrongOldPasswordShowsTheBackendsMessage() {
        change("not-mine", "fresh456", "fresh456");
        waitForToast("Old password is incorrect");
        // The refused change leaves the old password working.
        assertLogsIn("secret123", null);
    }

    @Test
    public void changePasswordChecksItsFieldsBeforePosting() {
        ChangePassActivity screen = change("secret123", "fresh456", "fresh789");
        // Each call starts a fresh screen and shows one toast; here the new and confirm values
        // differ.
        assertEquals(screen.getString(R.string.msg_pass_not_match), ShadowToast.getTextOfLatestToast());
        change("secret123", "secret123", "secret123");
        // Equal old and new passwords are refused even though the confirm value matches.
        assertEquals("Old Password & New Password should not same", ShadowToast.getTextOfLatestToast());
        change("", "fresh456", "fresh456");
        assertEquals(screen.getString(R.string.msg_enter_pass), ShadowToast.getTextOfLatestToast());
        change("secret123", "fresh456", "");
        assertEquals(screen.getString(R.string.msg_enter_conf_pass), ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        // Four toasts for four submits, with no reply toast added during the wait.
        assertEquals(4, ShadowToast.shownToastCount());
        assertLogsIn("secret123", null);
    }

    // ---- no connection ----

    @Test
    public void withoutAConnectionChangePasswordShowsConnectionLostAndPostsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the screen reports it without posting.
        shadowOf(cm).setActiveNetworkInfo(null);
        ChangePassActivity screen = change("secret123", "fresh456", "fresh456");
        assertEquals(screen.getString(R.string.msg_connection_lost), ShadowToast.getTextOfLatestToast());
        idleFor(1500);
        assertEquals(1, ShadowToast.shownToastCount());
        // The connection is restored so assertLogsIn can reach the backend; the old password still
        // working shows the change was never applied.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertLogsIn("secret123", null);
    }

    private static void forgot(String email) {
        ForgetPassActivity screen = start(ForgetPassActivity.class);
        type(screen.getWindow().getDecorView(), R.id.email_editText, email);
        screen.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChangePassActivity change(String oldPass, String newPass, String confirm) {
        // Each call logs in as user "1" and opens a fresh screen.
        loginAs("1");
        ChangePassActivity screen = start(ChangePassActivity.class);
        type(screen.getWindow().getDecorView(), R.id.oldPass_editText, oldPass);
        type(screen.getWindow().getDecorView(), R.id.newPass_editText, newPass);
        type(screen.getWindow().getDecorView(), R.id.confirmPass_editText, confirm);
        screen.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Logs in as the seeded user with the password; null error means the login succeeds. */
    private static void assertLogsIn(String password, String error) {
        final Activity login = start(Login_Activity.class);
        type(login.getWindow().getDecorView(), R.id.mobileNumber_editText, "9876543210");
        type(login.getWindow().getDecorView(), R.id.password_editText, password);
        login.findViewById(R.id.login_button).performClick();
        // A null error means success, seen as the login activity finishing; otherwise the error
        // toast must appear and the login screen stays open.
        if (error == null) {
            waitFor(login::isFinishing);
        } else {
            waitForToast(error);
            assertFalse(login.isFinishing());
        }
    }

    /** Lets the main looper run for a while of real time, for any reply that might come. */
    private static void idleFor(long ms) {
        // The deadline is fixed before waiting, and waitFor returns once wall-clock time passes
        // it.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
