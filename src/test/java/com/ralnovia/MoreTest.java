/*
 * Opens the More tab for user "1" and checks its five menu rows and what each one does. Change
 * Password starts its own screen. The three page rows start WebActivity with a title and URL,
 * which that activity shows and loads. Logout asks for confirmation first. The fields main and
 * list are set by open and used by click, so every test calls open first.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralnovia.Activity.ChangePassActivity;
import com.ralnovia.Activity.Login_Activity;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Activity.WebActivity;
import com.ralnovia.Fragment.MoreFragment;

import app.util.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class MoreTest extends AppTestCase {
    private MainActivity main;
    private ListView list;

    private void open() {
        loginAs("1");
        main = start(MainActivity.class);
        main.findViewById(R.id.nav_more).performClick();
        list = shown(main, MoreFragment.class).getView().findViewById(R.id.list);
        // Rows are laid out after the fragment appears; waiting for five children means every row
        // can be clicked by position.
        waitFor(() -> list.getChildCount() == 5);
    }

    private void click(int position) {
        // The position is passed as both the position and the id, so the handler sees the same
        // index either way.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void listsTheMenuRows() {
        open();
        String[] rows = {"Change Password", "Privacy Policy", "Terms & Condition", "About Us", "Logout"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], text(list.getChildAt(i), android.R.id.text1));
        }
        assertEquals("More", text(main.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void changePasswordOpensItsScreen() {
        open();
        click(0);
        next(main, ChangePassActivity.class);
    }

    @Test
    public void pagesOpenInWebActivityWithTheirTitle() {
        open();
        // The row reads "Terms & Condition", but the title passed to the page is "Terms &
        // Conditions".
        String[] titles = {"Privacy Policy", "Terms & Conditions", "About Us"};
        String[] urls = {"https://www.backend.example/ralnovia/welcome/privacy_policy",
                "https://www.backend.example/ralnovia/welcome/terms",
                "https://www.backend.example/ralnovia/welcome/about"};
        for (int i = 0; i < titles.length; i++) {
            // Page rows sit at positions 1 to 3, right after Change Password.
            click(i + 1);
            // peek leaves the intent in place, so next can still take it below.
            Intent intent = shadowOf(main).peekNextStartedActivity();
            assertEquals(titles[i], intent.getStringExtra("TITLE"));
            assertEquals(urls[i], intent.getStringExtra("WEB_URL"));
            WebActivity web = next(main, WebActivity.class);
            assertEquals(titles[i], text(web.getWindow().getDecorView(), R.id.txtmain));
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        }
    }

    @Test
    public void logoutAsksThenClearsTheUserAndOpensLogin() {
        open();
        click(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handling run before the prefs are read.
        ShadowLooper.idleMainLooper();
        assertEquals("1", AppConstants.prefs.getString("user_id", null));
        // Cancelling keeps the user id and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(4);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(AppConstants.prefs.getString("user_id", null));
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // Masking to the two flags allows other flags on the intent, but both NEW_TASK and
        // CLEAR_TASK must be set, so login starts with the old task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        next(main, Login_Activity.class);
    }
}
