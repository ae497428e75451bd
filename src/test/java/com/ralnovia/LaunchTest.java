/*
 * Covers the launch path. The splash screen picks IntroActivity or MainActivity depending on
 * whether a user is logged in. The intro walks three slides with NEXT, DONE and SKIP buttons
 * before opening login, and a stored firstTime flag makes later intros finish at once. Each screen
 * is checked through the next activity it starts. shows and button search the view tree
 * recursively for visible text or a button label, so no view ids are needed.
 */
package com.ralnovia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnovia.Activity.IntroActivity;
import com.ralnovia.Activity.Login_Activity;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Activity.Splash_Screen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestCase {
    @Test
    public void splashWithoutAStoredUserOpensTheIntroAfterThreeSeconds() {
        // No loginAs call here, so there is no stored user and the splash goes to the intro.
        next(splashWaited(), IntroActivity.class);
    }

    @Test
    public void splashWithAStoredUserOpensMain() {
        loginAs("1");
        next(splashWaited(), MainActivity.class);
    }

    @Test
    public void introShowsItsThreeSlidesThenLoginAndLaterLaunchesSkipThem() {
        IntroActivity intro = start(IntroActivity.class);
        for (int slide = 1; slide <= 3; slide++) {
            View root = intro.getWindow().getDecorView();
            assertTrue("slide " + slide, shows(root, "Headline " + slide));
            // slide % 3 + 1 names the following slide, wrapping 3 back to 1, so each step also
            // checks that only the current headline is visible.
            assertFalse(shows(root, "Headline " + (slide % 3 + 1)));
            // No activity may start until the last button is pressed.
            assertNull(shadowOf(intro).peekNextStartedActivity());
            // The first two slides offer NEXT; the third offers DONE, which ends the intro.
            Button next = button(root, slide == 3 ? "DONE" : "NEXT");
            assertNotNull("slide " + slide + "'s button", next);
            next.performClick();
        }
        assertTrue(intro.isFinishing());
        next(intro, Login_Activity.class);
        // The flag defaults to true when absent, so reading false proves the intro stored it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("firstTime", true));

        // A later launch goes straight to the login screen, with no slide shown.
        IntroActivity again = start(IntroActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(shows(again.getWindow().getDecorView(), "Headline 1"));
        next(again, Login_Activity.class);
    }

    @Test
    public void skipOnTheFirstSlideOpensLogin() {
        IntroActivity intro = start(IntroActivity.class);
        button(intro.getWindow().getDecorView(), "SKIP").performClick();
        assertTrue(intro.isFinishing());
        next(intro, Login_Activity.class);
    }

    /** Starts the splash and waits (really) until it asks for the next screen. */
    private static Splash_Screen splashWaited() {
        // Timing starts before the activity is created, so the delay is measured from launch.
        long begin = System.currentTimeMillis();
        final Splash_Screen splash = start(Splash_Screen.class);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        long waited = System.currentTimeMillis() - begin;
        // 2900 rather than 3000 leaves 100 ms of slack around the three-second delay.
        assertTrue("opened after " + waited + " ms", waited >= 2900);
        waitFor(splash::isFinishing);
        return splash;
    }

    static boolean shows(View view, String text) {
        // An invisible view hides its whole subtree, so a slide kept in the hierarchy but not
        // shown does not count.
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares characters, so a styled CharSequence from getText still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static Button button(View root, String text) {
        // Unlike shows, this ignores visibility, so it also finds a button that is present but
        // hidden.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
