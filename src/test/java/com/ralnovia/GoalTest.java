/*
 * Tests the investment goal screen against the seeded backend replacement. open logs a user in,
 * starts MainActivity, taps the goal tab and waits for InvestmentGoalFragment, and each test reads
 * from and types into that fragment's views. The tests cover the loaded goal and its figures, the
 * split of the month's income over expense rows, toasts for empty fields, saving and reloading a
 * new goal, the error when income is too low, editing a planned row, and the message on failed
 * goal requests.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Fragment.InvestmentGoalFragment;
import com.ralnovia.Graphs.SpeedometerGauge;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class GoalTest extends AppTestCase {
    private View open(String userId) {
        loginAs(userId);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.nav_goal).performClick();
        return shown(main, InvestmentGoalFragment.class).getView();
    }

    /** The list's shown rows as "category current planned percentage". */
    private static String rows(View v) {
        ListView list = v.findViewById(R.id.listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(text(row, R.id.tv_category)).append(' ').append(text(row, R.id.tv_current)).append(' ')
                    .append(text(row, R.id.et_planned)).append(' ').append(text(row, R.id.tv_planned)).append('\n');
        }
        return s.toString();
    }

    @Test
    public void loadsTheSavedGoalAndCalculates() {
        final View v = open("1");
        // Loading is asynchronous, so the test waits for the achieved figure before reading the
        // others.
        waitFor(() -> text(v, R.id.tv_goal_Achive).equals("61%"));
        assertEquals("100000", text(v, R.id.et_goal));
        assertEquals("16,393", text(v, R.id.tv_investment_per_year));
        // Monthly is the yearly figure over 12: 16,393 / 12 = 1,366.08, shown as 1,366.
        assertEquals("1,366", text(v, R.id.tv_investment_per_month));
        assertEquals("61%", SpeedometerGauge.speedLabel);
        // Two seconds let the needle animation finish, so speed rests at the percentage.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(61.0, ((SpeedometerGauge) v.findViewById(R.id.speedometer)).getSpeed(), 0.001);
    }

    @Test
    public void splitsTheMonthsIncomeOverTheExpenseCategories() {
        final View v = open("1");
        waitFor(() -> ((ListView) v.findViewById(R.id.listView)).getChildCount() == 4);
        // The totals include the investment line: 17,950 from the four rows plus 5,000 gives
        // 22,950 current, and 55,634 planned for the rows plus 1,366 gives 57,000. Split four
        // ways, 55,634 is 13,908.5, so three rows get 13,908 and the last 55,634 − 41,724 =
        // 13,910.
        assertEquals("22,950", text(v, R.id.tv_current_amount));
        assertEquals("57,000", text(v, R.id.tv_planned_amount));
        assertEquals("40.0%", text(v, R.id.tv_planned_percentage));
        // (57000 - 1366) over 4 rows; the last row takes the remainder
        assertEquals("Food 1,000 13,908 7.0%\nRent 15,000 13,908 108.0%\nTravel 1,200 13,908 9.0%\n"
                + "Other 750 13,910 5.0%\n", rows(v));
        // The investment sits in its own layout below the list, with the 5,000 current and the
        // monthly 1,366 as planned.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_investment).getVisibility());
        assertEquals("5,000", text(v, R.id.cal_current_amount));
        assertEquals("1,366", text(v, R.id.cal_planned_amount));
        assertEquals("366.0%", text(v, R.id.cal_planned_percentage));
    }

    @Test
    public void asksForEachEmptyField() {
        final View v = open("1");
        waitFor(() -> text(v, R.id.tv_goal_Achive).equals("61%"));
        // Fields and messages pair up by index.
        int[] fields = {R.id.et_goal, R.id.et_current_investment, R.id.et_growth_of_investment, R.id.et_investment_period};
        String[] messages = {"Please Enter Your Goal", "Please Enter Your Current Investment",
                "Please Enter Your Growth of Investment", "Please Enter Your Investment Period in Years"};
        for (int i = 0; i < fields.length; i++) {
            String kept = text(v, fields[i]);
            type(v, fields[i], "");
            v.findViewById(R.id.btn_calculate).performClick();
            waitForToast(messages[i]);
            // Restored so that only the next field is empty on the following pass.
            type(v, fields[i], kept);
        }
    }

    @Test
    public void calculateSavesTheGoalForTheNextScreen() {
        final View v = open("1");
        waitFor(() -> text(v, R.id.tv_goal_Achive).equals("61%"));
        type(v, R.id.et_goal, "200000");
        type(v, R.id.et_current_investment, "20000");
        type(v, R.id.et_growth_of_investment, "8");
        type(v, R.id.et_investment_period, "10");
        v.findViewById(R.id.btn_calculate).performClick();
        assertEquals("200,000", text(v, R.id.et_goal));
        // Asserted right after the click, so these figures are set before performClick returns,
        // while the list's planned investment is awaited below.
        assertEquals("145%", text(v, R.id.tv_goal_Achive));
        assertEquals("13,793", text(v, R.id.tv_investment_per_year));
        // 13,793 / 12 = 1,149.4, shown as 1,149.
        assertEquals("1,149", text(v, R.id.tv_investment_per_month));
        waitFor(() -> text(v, R.id.cal_planned_amount).equals("1,149"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the needle stops at the gauge's maximum, the label keeps the figure
        assertEquals(100.0, ((SpeedometerGauge) v.findViewById(R.id.speedometer)).getSpeed(), 0.001);
        assertEquals("145%", SpeedometerGauge.speedLabel);

        // A new MainActivity loads the goal again, so matching values show that calculate stored
        // them.
        final View again = open("1");
        waitFor(() -> text(again, R.id.tv_goal_Achive).equals("145%"));
        assertEquals("200,000", text(again, R.id.et_goal));
        assertEquals("20,000", text(again, R.id.et_current_investment));
        assertEquals("8", text(again, R.id.et_growth_of_investment));
        assertEquals("10", text(again, R.id.et_investment_period));
    }

    @Test
    public void incomeBelowTheMonthlyInvestmentShowsTheError() {
        // User 2 has an income below the monthly investment these inputs call for.
        final View v = open("2");
        type(v, R.id.et_goal, "100000");
        type(v, R.id.et_current_investment, "10000");
        type(v, R.id.et_growth_of_investment, "10");
        type(v, R.id.et_investment_period, "5");
        v.findViewById(R.id.btn_calculate).performClick();
        waitFor(() -> v.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("Your current Income is less than calculated Investment per month. Please Change Goal or Add Income.",
                text(v, R.id.tv_error));
        // While the error shows, the footer with the list totals is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.layout_footer_list).getVisibility());
    }

    @Test
    public void editingAPlannedShareRecomputesItsPercentage() {
        final View v = open("1");
        final ListView list = v.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 4);
        TextView food = list.getChildAt(0).findViewById(R.id.et_planned);
        food.setText("20000");
        // The Done action recomputes only the edited row: 1,000 / 20,000 gives 5.0%, and Rent
        // keeps 13,908.
        food.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(v).startsWith("Food 1,000 20,000 5.0%\nRent 15,000 13,908 108.0%"));
    }

    @Test
    public void aFailedGoalRequestShowsAMessageAndHidesTheLoader() {
        // no message (403), a server error (500) and a success status (200), each with a body that is not JSON
        for (int status : new int[] {403, 500, 200}) {
            // Cleared each round so the previous round's toast cannot satisfy the wait.
            ShadowToast.reset();
            // Set before open so the new screen's goal request meets the fault.
            Backend.fault("Goal/get_user_goal", status);
            open("1");
            waitForToast("Something went wrong. Please try again.");
            // The loading dialog must be closed after a failure, not left over the screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
