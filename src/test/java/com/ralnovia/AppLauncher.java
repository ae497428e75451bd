/*
 * Walks through the app screen by screen in one Robolectric test method. It starts the backend,
 * builds the launcher activity from the package manager's launch intent, then loops: it prints the
 * screen and waits up to 5 s for it to request another activity, which it then builds from that
 * intent. The walk ends when a screen starts nothing in time or after 10 screens. print and
 * printTexts write each activity's label and a depth-first dump of its visible texts, and button
 * finds a button by its text.
 */
package com.ralnovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would, under Robolectric: the backend replacement, then the
 * manifest's launcher activity, then each screen the app opens, printing its title and the texts
 * it shows. On the intro it presses the slides' button, which is what leads on to the login screen.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the intent's component, so the walk needs no
        // compile-time list of screens.
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The cap of 10 stops a cycle of screens from running forever.
        for (int screens = 0; screen != null && screens < 10; screens++) {
            print(screen);
            Intent next = null;
            // Each round idles the main looper so posted work can run, then checks for a started
            // activity; the 50 ms sleep gives other threads time between rounds.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                Button slideButton = button(screen.getWindow().getDecorView(), "NEXT", "DONE");
                // Pressed only while nothing has been started yet; the screen is printed again
                // after the click unless that finished it, so each slide shows in the output.
                if (next == null && slideButton != null) {
                    slideButton.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    if (!screen.isFinishing()) print(screen);
                }
                Thread.sleep(50);
            }
            screen = next == null ? null : Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity screen) throws Exception {
        ActivityInfo info = screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + info.loadLabel(screen.getPackageManager()) + ")");
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty TextView, which includes buttons and input fields, falls back to its hint.
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0) System.out.println("   " + shown);
        } else if (view.getContentDescription() != null) {
            System.out.println("   [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static Button button(View view, String... texts) {
        if (view instanceof Button) {
            // Needs an exact, case-sensitive match, so a button showing "Next" is not found.
            for (String t : texts) if (t.contentEquals(((Button) view).getText())) return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), texts);
                if (b != null) return b;
            }
        }
        return null;
    }
}
