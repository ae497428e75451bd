/*
 * Exercises SignUp_Activity's flow. Typing a ten-digit mobile sends a code, logged under
 * PhoneAuthProvider and parsed by SMS into {mobile, code}, and asks for a TimerService that the
 * tests start and stop themselves with startedTimer and stopped. Entering the code shows the
 * verified mark and ends the countdown. fill then submits the email and passwords; on success the
 * screen finishes, stores the user in AppConstants.prefs and starts MainActivity. The main looper
 * is idled by fixed durations to walk the resend countdown. ShadowToast.reset is needed before
 * waiting again for a toast already shown in the same test.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Activity.SignUp_Activity;
import com.ralnovia.Service.TimerService;

import app.util.AppConstants;
import backend.Backend;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestCase {
    /**
     * Group 1 is the ten-digit mobile after +91 and group 2 the six-digit code; sms() keeps only
     * log lines of this shape.
     */
    private static final Pattern SMS = Pattern.compile("SMS to \\+91(\\d{10}): (\\d{6}) is your verification code");

    @Test
    public void verifiedNumberSignsUpAndLogsStraightIn() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        // typeMobile has already waited for the sent toast and checked that one SMS went to this
        // number.
        String code = typeMobile(signUp, "9000000001");
        Button resend = signUp.findViewById(R.id.btn_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Before the TimerService runs, the resend button is already visible but disabled.
        assertFalse(resend.isEnabled());

        ServiceController<TimerService> timer = startedTimer();
        // startedTimer idles the looper, so the countdown starts at one minute, shown as "01:00".
        assertEquals("01:00", resend.getText().toString());
        // Idling the main looper by one second moves the countdown one tick, to "00:59".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:59", resend.getText().toString());
        assertFalse(resend.isEnabled());

        type(signUp.getWindow().getDecorView(), R.id.otp_editText, code);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, resend.getVisibility());
        // Verifying the number makes the screen request the service's stop, which stopped checks
        // before destroying it.
        stopped(timer);

        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        waitFor(signUp::isFinishing);
        // After sign-up the user is stored in the shared preferences, so the app starts logged in
        // without a separate login.
        assertEquals("3", AppConstants.prefs.getString("user_id", null));
        assertEquals("9000000001", AppConstants.prefs.getString("mobile", null));
        assertEquals("neha@example.com", AppConstants.prefs.getString("email", null));
        Intent main = shadowOf(signUp).peekNextStartedActivity();
        // NEW_TASK together with CLEAR_TASK makes the main screen start a fresh task, so the
        // sign-up screen is not left behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        next(signUp, MainActivity.class);
    }

    @Test
    public void countdownEndsOnAnEnabledResendWhichSendsANewCode() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        String first = typeMobile(signUp, "9000000002");
        Button resend = signUp.findViewById(R.id.btn_resend);
        ServiceController<TimerService> timer = startedTimer();
        // Thirty seconds in, half the minute is left and the button is still disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:30", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // By 59 seconds in, the button already reads Resend and is enabled.
        assertEquals("Resend", resend.getText().toString());
        assertTrue(resend.isEnabled());
        assertEquals(View.VISIBLE, resend.getVisibility());
        stopped(timer);

        // The first send already showed otp_Sent, so the toasts are cleared for waitForToast to
        // see the resend's own toast.
        ShadowToast.reset();
        resend.performClick();
        assertFalse(resend.isEnabled());
        waitForToast(signUp.getString(R.string.otp_Sent));
        List<String[]> sms = sms();
        assertEquals(2, sms.size());
        assertEquals("9000000002", sms.get(1)[0]);
        String second = sms.get(1)[1];
        // Each resend asks for a new TimerService, and the countdown restarts from "01:00".
        startedTimer();
        assertEquals("01:00", resend.getText().toString());
        // Two sends may produce the same six digits; the stale-code check only makes sense when
        // they differ.
        if (!first.equals(second)) {
            // The first code no longer verifies the number: it is the new one that counts.
            type(signUp.getWindow().getDecorView(), R.id.otp_editText, first);
            waitForToast(INVALID_CODE);
            assertEquals(View.GONE, signUp.findViewById(R.id.tv_verified).getVisibility());
        }
        type(signUp.getWindow().getDecorView(), R.id.otp_editText, second);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
    }

    private static final String INVALID_CODE =
            "The sms verification code used to create the phone auth credential is invalid.";

    @Test
    public void aWrongCodeIsRefusedAndTheNumberStaysUnverified() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        String code = typeMobile(signUp, "9000000003");
        // wrong() returns a six-digit code that is never equal to the sent one.
        type(signUp.getWindow().getDecorView(), R.id.otp_editText, wrong(code));
        waitForToast(INVALID_CODE);
        // Idling after the toast lets any pending UI work run, so the hidden verified mark is
        // checked in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, signUp.findViewById(R.id.tv_verified).getVisibility());

        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        // fill idles the main looper, so the refusal toast can be read at once without waiting.
        assertEquals(signUp.getString(R.string.msg_verify_mobile), ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
        assertNull(AppConstants.prefs.getString("user_id", null));
    }

    @Test
    public void theFormsOwnChecks() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        assertEquals(signUp.getString(R.string.msg_enter_mobile), ShadowToast.getTextOfLatestToast());
        // Five digits pass the empty check but fail the length check, and no code is sent for
        // them.
        type(signUp.getWindow().getDecorView(), R.id.mobileNumber_editText, "90000");
        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        assertEquals(signUp.getString(R.string.msg_enter_valid_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue("no SMS for a short number", sms().isEmpty());

        String code = typeMobile(signUp, "9000000004");
        fill(signUp, "neha@example", "pass1234", "pass1234");
        assertEquals(signUp.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        assertEquals(signUp.getString(R.string.msg_enter_otp), ShadowToast.getTextOfLatestToast());

        type(signUp.getWindow().getDecorView(), R.id.otp_editText, code);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
        // The checks run in order: mobile, email, code, then matching passwords, so each message
        // appears only once the earlier fields pass.
        fill(signUp, "neha@example.com", "pass1234", "pass4321");
        assertEquals(signUp.getString(R.string.msg_pass_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
        assertNull(AppConstants.prefs.getString("user_id", null));
    }

    @Test
    public void takenMobileAndEmailShowTheBackendsErrorsOnePerLine() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        String code = typeMobile(signUp, "9876543210");
        type(signUp.getWindow().getDecorView(), R.id.otp_editText, code);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
        fill(signUp, "ravi@example.com", "pass1234", "pass1234");
        // Here the mobile's error comes first, then the email's, one per line in the toast.
        waitForToast("The mobile number is already registered\nThe email is already registered");
        assertFalse(signUp.isFinishing());
        assertNull(AppConstants.prefs.getString("user_id", null));
    }

    @Test
    public void aNumberChangedAfterItsCodeMustBeVerifiedAgain() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        String code = typeMobile(signUp, "9000000005");
        type(signUp.getWindow().getDecorView(), R.id.otp_editText, code);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
        // Editing the verified number through a nine-digit value to a new ten-digit one removes
        // its verified state and sends a code to the new number.
        type(signUp.getWindow().getDecorView(), R.id.mobileNumber_editText, "900000000");
        type(signUp.getWindow().getDecorView(), R.id.mobileNumber_editText, "9000000006");
        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        // Two toasts come after the submit: the refusal and then otp_Sent, so showedToast checks
        // the first among all toasts shown.
        assertTrue(ShadowToast.showedToast(signUp.getString(R.string.msg_verify_mobile)));
        waitForToast(signUp.getString(R.string.otp_Sent));
        assertEquals(View.GONE, signUp.findViewById(R.id.tv_verified).getVisibility());

        // A number pasted over the verified one gets a code of its own too.
        ShadowToast.reset();
        // Toasts were cleared first, because otp_Sent was already shown and typeMobile waits for
        // that same text.
        String pasted = typeMobile(signUp, "9000000007");
        assertEquals(View.GONE, signUp.findViewById(R.id.tv_verified).getVisibility());
        type(signUp.getWindow().getDecorView(), R.id.otp_editText, pasted);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        waitFor(signUp::isFinishing);
        assertEquals("9000000007", AppConstants.prefs.getString("mobile", null));
    }

    @Test
    public void resendIsEnabledEvenIfTheLastSecondsTickCameWhilePaused() {
        // An ActivityController is kept here so the test can pause and resume the screen, which
        // start() does not offer.
        ActivityController<SignUp_Activity> screen = Robolectric.buildActivity(SignUp_Activity.class).setup();
        SignUp_Activity signUp = screen.get();
        typeMobile(signUp, "9000000008");
        Button resend = signUp.findViewById(R.id.btn_resend);
        startedTimer();
        // After 58.5 seconds, "00:02" is still on the button, just short of the last ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(58500));
        assertEquals("00:02", resend.getText().toString());
        screen.pause();
        // The countdown runs on while the screen is paused; resuming must still leave the button
        // in its final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 60.5 seconds in, the button must show Resend and be enabled, even though the last
        // tick came while the screen was paused.
        assertEquals("Resend", resend.getText().toString());
        assertTrue(resend.isEnabled());
    }

    @Test
    public void aFailedRequestWithoutAMessageShowsTheGeneralOne() {
        SignUp_Activity signUp = start(SignUp_Activity.class);
        String code = typeMobile(signUp, "9000000009");
        type(signUp.getWindow().getDecorView(), R.id.otp_editText, code);
        waitFor(() -> signUp.findViewById(R.id.tv_verified).getVisibility() == View.VISIBLE);
        // The fault is set only after verification, so the sign-up request itself is the one that
        // fails.
        Backend.fault("registration/signup", 403);
        fill(signUp, "neha@example.com", "pass1234", "pass1234");
        waitForToast(signUp.getString(R.string.msg_request_failed));
        assertFalse(signUp.isFinishing());
    }

    /** Types a 10-digit mobile, waits for the code to be sent, and returns the code from the log. */
    private static String typeMobile(SignUp_Activity signUp, String mobile) {
        // Counting beforehand means the new SMS sits at index before, whatever earlier sends the
        // test made.
        int before = sms().size();
        type(signUp.getWindow().getDecorView(), R.id.mobileNumber_editText, mobile);
        waitForToast(signUp.getString(R.string.otp_Sent));
        List<String[]> sms = sms();
        assertEquals(before + 1, sms.size());
        // Exactly one new message, sent to this mobile, is expected; its code group is returned.
        assertEquals(mobile, sms.get(before)[0]);
        return sms.get(before)[1];
    }

    /** The SMS "sent" so far, from the log: {mobile, code} each. */
    private static List<String[]> sms() {
        List<String[]> sms = new java.util.ArrayList<String[]>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            Matcher m = SMS.matcher(item.msg);
            // find(), not matches(), so the message may carry text around the pattern; the log
            // order keeps the sends in order.
            if (m.find()) sms.add(new String[] {m.group(1), m.group(2)});
        }
        return sms;
    }

    /** Runs the TimerService the screen asked for, as the system would. */
    private static ServiceController<TimerService> startedTimer() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("TimerService started", intent);
        assertEquals(TimerService.class.getName(), intent.getComponent().getClassName());
        // Started with flags 0 and startId 1, as the system would deliver the first command to a
        // new service.
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
        // Idling runs the service's first update, so callers can read "01:00" straight after.
        shadowOf(Looper.getMainLooper()).idle();
        return timer;
    }

    /** Checks that the screen asked the TimerService to stop, and stops it. */
    private static void stopped(ServiceController<TimerService> timer) {
        // A null intent means the screen never asked for the stop, and the assertion fails there.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull("TimerService stopped", intent);
        assertEquals(TimerService.class.getName(), intent.getComponent().getClassName());
        // Destroying the controller runs the service's teardown, as the system would after the
        // stop request.
        timer.destroy();
    }

    private static void fill(SignUp_Activity signUp, String email, String password, String confirm) {
        View root = signUp.getWindow().getDecorView();
        type(root, R.id.email_editText, email);
        type(root, R.id.password_editText, password);
        type(root, R.id.Confirmpassword_editText, confirm);
        signUp.findViewById(R.id.next_button).performClick();
        // Idling runs the click's work on the main looper, so the latest toast and isFinishing can
        // be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String wrong(String code) {
        // Adding one modulo 1000000 and padding to six digits always yields a different code; e.g.
        // "000041" becomes "000042".
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        assertNotEquals(code, wrong);
        return wrong;
    }
}
