/*
 * Drives the profile screen of MainActivity through AppTestCase helpers. Each test logs in as a
 * user, opens the profile tab, waits for its data, then edits fields and checks the views, toasts
 * and saved values. Mobile changes go through a phone verification whose SMS is read back from the
 * PhoneAuthProvider log. They also need a TimerService, which the test starts itself from the
 * intent the screen queued. Countdowns are moved on by idling the main looper for set times, and
 * Backend.fault makes update requests fail in the last test.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Fragment.ProfileFragment;
import com.ralnovia.Service.TimerService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class ProfileTest extends AppTestCase {
    /**
     * Every call logs in again and starts a fresh MainActivity, so calling it a second time reads
     * the profile back from the backend rather than from the old views.
     */
    private View open() {
        loginAs("1");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.nav_profile).performClick();
        final View v = shown(main, ProfileFragment.class).getView();
        // The mobile field holding ten characters is taken as the sign that the user's data has
        // been loaded into the form.
        waitFor(() -> text(v, R.id.mobileNumber_editText).length() == 10);
        return v;
    }

    private static boolean checked(View v, int id) {
        return ((CompoundButton) v.findViewById(id)).isChecked();
    }

    private static boolean visible(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The code in the latest "SMS" sent to the number. */
    private static String smsCode(String mobile) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.startsWith("SMS to +91" + mobile + ": "));
        // The prefix was just asserted, so the first ": " follows the number and the six
        // characters after it are the code; e.g. "SMS to +919876543211: 123456 …" yields "123456".
        return msg.substring(msg.indexOf(": ") + 2, msg.indexOf(": ") + 8);
    }

    /** Checks that the screen asked for TimerService, and runs one as the host would. */
    private static void runTimerService() {
        // This takes the next queued start request off the application shadow; if the screen asked
        // for no service, started is null and the next line fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the countdown only begins once
        // this controller creates the service and delivers the intent.
        Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
    }

    /** Deletes the mobile's last digit and types a new one: a code goes to the new number. */
    private static void changeMobile(View v, String mobile) {
        // Going through a nine-digit value first makes the final ten-digit text a fresh edit of
        // the field.
        type(v, R.id.mobileNumber_editText, mobile.substring(0, 9));
        type(v, R.id.mobileNumber_editText, mobile);
        // The code must be sent before the service start is read, as runTimerService takes
        // whatever start request is next in the queue.
        waitForToast("A verification code has been sent to your mobile");
        runTimerService();
    }

    @Test
    public void loadsTheUsersData() {
        View v = open();
        assertEquals("Asha Verma", text(v, R.id.fullname_editText));
        // The date is shown as day/month/year without zero padding.
        assertEquals("12/4/1994", text(v, R.id.dateOfbirth_editText));
        assertTrue(checked(v, R.id.female_radiobutton));
        assertEquals("411001", text(v, R.id.pincode_editText));
        assertEquals("asha@example.com", text(v, R.id.emailAddress_editText));
        assertEquals("9876543210", text(v, R.id.mobileNumber_editText));
        assertTrue(checked(v, R.id.radiobutton_loan_no));
        // With the loan answer "no", the PAN section stays hidden, and the resend button stays
        // hidden while the mobile is unchanged.
        assertFalse(visible(v, R.id.layout_pan));
        assertFalse(visible(v, R.id.btn_resend));
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        View v = open();
        // Each block empties one field and restores the one before, so every submit also checks
        // that the earlier error has cleared.
        type(v, R.id.fullname_editText, "");
        v.findViewById(R.id.submit_button).performClick();
        assertTrue(visible(v, R.id.nameError_text));

        type(v, R.id.fullname_editText, "Asha Verma");
        type(v, R.id.pincode_editText, "");
        v.findViewById(R.id.submit_button).performClick();
        assertFalse(visible(v, R.id.nameError_text));
        assertTrue(visible(v, R.id.pincodeError_text));

        type(v, R.id.pincode_editText, "411001");
        // The PAN and loan amount fields are only shown, and only checked, once the loan answer is
        // "yes".
        v.findViewById(R.id.radiobutton_loan_yes).performClick();
        assertTrue(visible(v, R.id.layout_pan));
        v.findViewById(R.id.submit_button).performClick();
        assertTrue(visible(v, R.id.panNumberError_text));

        type(v, R.id.panNumber_editText, "ABCDE1234F");
        type(v, R.id.loanamount_editText, "");
        v.findViewById(R.id.submit_button).performClick();
        assertFalse(visible(v, R.id.panNumberError_text));
        assertTrue(visible(v, R.id.loanamountError_text));
    }

    @Test
    public void updateIsSavedAndReadBack() {
        View v = open();
        type(v, R.id.fullname_editText, "Asha Sharma");
        v.findViewById(R.id.dateOfbirth_editText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so month 0 is shown as 1 in "15/1/1990".
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date-set callback write the chosen date into the field
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("15/1/1990", text(v, R.id.dateOfbirth_editText));
        v.findViewById(R.id.radiobutton_loan_yes).performClick();
        type(v, R.id.panNumber_editText, "ABCDE1234F");
        type(v, R.id.loanamount_editText, "250000");
        v.findViewById(R.id.submit_button).performClick();
        waitForToast("Profile updated successfully");

        View again = open();
        assertEquals("Asha Sharma", text(again, R.id.fullname_editText));
        assertEquals("15/1/1990", text(again, R.id.dateOfbirth_editText));
        assertTrue(checked(again, R.id.female_radiobutton));
        assertTrue(checked(again, R.id.radiobutton_loan_yes));
        assertTrue(visible(again, R.id.layout_pan));
        assertEquals("ABCDE1234F", text(again, R.id.panNumber_editText));
        // Reopening the screen proves the values were saved; the amount comes back with thousands
        // grouping, 250000 as "250,000".
        assertEquals("250,000", text(again, R.id.loanamount_editText));
    }

    @Test
    public void aNewMobileIsVerifiedBySmsCode() {
        final View v = open();
        changeMobile(v, "9876543211");
        String code = smsCode("9876543211");
        // Three seconds into a one-minute countdown, the button reads "00:57" and stays disabled
        // until the countdown ends.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:57", text(v, R.id.btn_resend));
        assertFalse(v.findViewById(R.id.btn_resend).isEnabled());
        assertTrue(visible(v, R.id.layout_otp));

        // Adding one modulo a million always changes the code and keeps six digits; e.g. "999999"
        // becomes "000000".
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        type(v, R.id.otp_editText, wrong);
        waitForToast("The sms verification code used to create the phone auth credential is invalid.");
        assertFalse(visible(v, R.id.tv_verified));

        type(v, R.id.otp_editText, code);
        // Only the right code shows the verified mark, and verification also hides the resend
        // button.
        waitFor(() -> visible(v, R.id.tv_verified));
        assertFalse(visible(v, R.id.btn_resend));
    }

    @Test
    public void resendSendsANewCodeOnceTheCountdownEnds() {
        final View v = open();
        changeMobile(v, "9876543211");
        // A full 60 seconds of idling runs the countdown out, leaving the button labelled Resend
        // and enabled.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Resend", text(v, R.id.btn_resend));
        assertTrue(v.findViewById(R.id.btn_resend).isEnabled());

        v.findViewById(R.id.btn_resend).performClick();
        // The button is disabled at once on click, before the new code arrives.
        assertFalse(v.findViewById(R.id.btn_resend).isEnabled());
        // A second PhoneAuthProvider log entry marks the new SMS, and smsCode then reads this
        // latest one.
        waitFor(() -> ShadowLog.getLogsForTag("PhoneAuthProvider").size() == 2);
        runTimerService();
        type(v, R.id.otp_editText, smsCode("9876543211"));
        waitFor(() -> visible(v, R.id.tv_verified));
    }

    @Test
    public void backendErrorsAreShownOneALine() {
        View v = open();
        type(v, R.id.emailAddress_editText, "ravi@example.com");
        type(v, R.id.mobileNumber_editText, "9123456780");
        v.findViewById(R.id.submit_button).performClick();
        // The backend's messages are joined with line breaks into one toast.
        waitForToast("The email is already registered\nThe mobile number is already registered");
    }

    @Test
    public void aChangedMobileIsSavedOnlyOnceVerified() {
        final View v = open();
        // A nine-digit number differs from the verified one, so saving is refused until a number
        // is verified.
        type(v, R.id.mobileNumber_editText, "987654321");
        v.findViewById(R.id.submit_button).performClick();
        waitForToast("Please verify your mobile number");
        changeMobile(v, "9876543211");
        v.findViewById(R.id.submit_button).performClick();
        waitForToast("Please verify your mobile number");
        // A code that was sent but not yet entered is still not enough, so this is the first point
        // at which the save may go through.
        type(v, R.id.otp_editText, smsCode("9876543211"));
        waitFor(() -> visible(v, R.id.tv_verified));
        v.findViewById(R.id.submit_button).performClick();
        waitForToast("Profile updated successfully");
        // open() reloads the profile, so the stored mobile is read back from the backend.
        assertEquals("9876543211", text(open(), R.id.mobileNumber_editText));
    }

    @Test
    public void aFailedUpdateShowsAMessageAndHidesTheLoader() {
        View v = open();
        // no message (403), a server error (500) and a success status (200), each with a body that is not JSON
        for (int status : new int[] {403, 500, 200}) {
            // Clearing the toasts makes waitForToast match only this iteration's message, not one
            // left from the last pass.
            ShadowToast.reset();
            Backend.fault("update_profile/update", status);
            v.findViewById(R.id.submit_button).performClick();
            waitForToast("Something went wrong. Please try again.");
            // The loader dialog must be dismissed on each failure, including a 200 whose body
            // cannot be read.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
