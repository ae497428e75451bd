/*
 * Tests the transactions tab of MainActivity for the current month: the income, expense and
 * balance totals, the list rows, the per-day chart, the dialog that files a row under another
 * category with a note, the month picker, and failing or empty backend replies. The tests share
 * the activity and the tab's root view through the main and screen fields, which open sets. rows
 * and rowView read the list through its adapter, and typeShownWhileRepliesArrive steps the main
 * looper by hand to see the list between replies.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Fragment.Home;
import com.ralnovia.Fragment.TransactionsFragment;

import app.model.Expense;
import app.util.MonthYearPickerFragment;
import backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class TransactionsTest extends AppTestCase {
    /**
     * Set by open(userId) and read by the helpers; a test must call open before any of them.
     */
    private MainActivity main;
    private View screen;

    private void open() {
        open("1");
        // "000" is taken as the income text before data arrives; user 1's current month has three
        // income rows, so both must change before the checks run.
        waitFor(() -> !text(screen, R.id.txt_income).equals("000") && rows().size() == 3);
    }

    private void open(String userId) {
        loginAs(userId);
        main = start(MainActivity.class);
        shown(main, Home.class);
        // Home's static income categories must be filled before the transactions tab is opened.
        waitFor(() -> !Home.incomeCategories.isEmpty());
        main.findViewById(R.id.nav_transactions).performClick();
        screen = shown(main, TransactionsFragment.class).getView();
    }

    @Test
    public void showsTheMonthSummaryAndTheIncomeAndExpenseLists() {
        open();
        // Income 50,000 + 5,000 + 2,000 = 57,000.
        assertEquals("57,000", text(screen, R.id.txt_income));
        assertEquals("22,950", text(screen, R.id.txt_expense));
        // The balance is income less expense: 57,000 − 22,950 = 34,050.
        assertEquals("34,050", text(screen, R.id.txt_balance));
        assertEquals("[Salary Rs. 50,000, Business Rs. 5,000, Other Rs. 2,000]", rows().toString());

        screen.findViewById(R.id.btn_expense).performClick();
        waitFor(() -> rows().size() == 6);
        assertEquals("[Food Rs. 400, Food Rs. 600, Rent Rs. 15,000, Investment Rs. 5,000, Travel Rs. 1,200, Other Rs. 750]",
                rows().toString());
    }

    @Test
    public void theChartHasOneEntryPerDayWithTheDaysAmountsAddedUp() {
        open();
        screen.findViewById(R.id.btn_expense).performClick();
        waitFor(() -> rows().size() == 6);
        CombinedData data = ((CombinedChart) screen.findViewById(R.id.combine_chart)).getData();
        DataSet<?> expenses = data.getDataSetByIndex(0);
        DataSet<?> incomes = data.getDataSetByIndex(1);
        // Each data set holds as many entries as the current month has days.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(days, incomes.getEntryCount());
        assertEquals(days, expenses.getEntryCount());
        // Two incomes on the same day are summed into one entry, 50,000 + 5,000 = 55,000, while a
        // day without records holds 0.
        assertEquals(55000f, incomes.getEntryForIndex(1).getY(), 0);   // Salary and Business on day 1
        assertEquals(2000f, incomes.getEntryForIndex(14).getY(), 0);
        assertEquals(0f, incomes.getEntryForIndex(2).getY(), 0);
        assertEquals(1000f, expenses.getEntryForIndex(3).getY(), 0);   // two Food expenses on day 3
        assertEquals(15000f, expenses.getEntryForIndex(5).getY(), 0);
        assertEquals(750f, expenses.getEntryForIndex(12).getY(), 0);
    }

    @Test
    public void tappingARowFilesItUnderTheChosenCategoryWithTheNote() {
        open();
        Dialog dialog = tapRow(2);
        // The dialog shows the amount without grouping, "Rs. 2000", unlike the list's "Rs. 2,000".
        assertEquals("Rs. 2000", text(dialog.getWindow().getDecorView(), R.id.tv_amount));
        pick(dialog, 2); // Interest
        type(dialog.getWindow().getDecorView(), R.id.et_add_note, "Fixed deposit interest");
        dialog.findViewById(R.id.btn_save).performClick();
        // The row keeps its position after the save, now under the chosen category.
        waitFor(() -> !dialog.isShowing() && rows().size() == 3 && rows().get(2).startsWith("Interest"));
        // rowView builds a fresh row view from the adapter, so the note is read from the saved
        // item.
        assertEquals("Fixed deposit interest", text(rowView(2), R.id.tv_notes));
    }

    @Test
    public void theDialogAsksForACategoryThenForANote() {
        open();
        Dialog dialog = tapRow(2);
        // A save without a category is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        // With a category chosen, the note becomes the next required field.
        pick(dialog, 0);
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please add a note", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theMonthPickerMovesTheScreenToThePreviousMonth() throws InterruptedException {
        open();
        screen.findViewById(R.id.btn_date_selector).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog") != null);
        MonthYearPickerFragment picker = (MonthYearPickerFragment)
                main.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        findPickers(dialog.getWindow().getDecorView(), pickers);
        // Going back one month from January moves to December of the year before, so the year
        // picker is set too.
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        // The first picker holds the month 1-based, hence MONTH + 1; the second holds the year.
        pickers.get(0).setValue(previous.get(Calendar.MONTH) + 1);
        pickers.get(1).setValue(previous.get(Calendar.YEAR));
        // After the confirm, the list is watched while replies are handled one by one, and no
        // expense item may ever show while the income tab is selected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the income tab is selected, so no reply puts expenses in its list
        assertFalse(typeShownWhileRepliesArrive("expense"));

        // previous month: Salary 48000 on day 10, Food 900 on day 15
        waitFor(() -> text(screen, R.id.txt_income).equals("48,000"));
        assertEquals("900", text(screen, R.id.txt_expense));
        assertEquals("47,100", text(screen, R.id.txt_balance));
        // The label is "Month - " followed by the abbreviated month name and four-digit year, in
        // US locale.
        assertEquals("Month - " + String.format(Locale.US, "%tb %<tY", previous), text(screen, R.id.btn_date_selector));
        // Only the previous month's single income row should be left in the list.
        waitFor(() -> rows().equals(Arrays.asList("Salary Rs. 48,000")));
    }

    @Test
    public void aFailedRequestWithoutAMessageShowsOne() {
        // The income list request fails with 403 before the screen opens.
        Backend.fault("api_income/income_list", 403);
        open("1");
        waitForToast("Something went wrong. Please try again.");
    }

    @Test
    public void aServerErrorWhoseBodyIsNotJsonShowsAMessage() {
        Backend.fault("api_income/income_list", 500);
        open("1");
        waitForToast("Something went wrong. Please try again.");
    }

    @Test
    public void aMonthWithoutRecordsShowsTheNoRecordLayoutInsteadOfListAndChart() {
        open("2");
        // User 2 has no records in the current month, so the no-record layout replaces both list
        // and chart.
        waitFor(() -> screen.findViewById(R.id.layout_norecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.combine_chart).getVisibility());
    }

    /**
     * Runs the main looper one due task at a time for two seconds, so that each reply is handled
     * on its own, telling whether the list held an item of the type after any of them.
     */
    private boolean typeShownWhileRepliesArrive(String type) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The two-second window is wall-clock time, giving background replies time to be posted to
        // the main looper.
        long end = System.currentTimeMillis() + 2000;
        boolean shown = false;
        while (System.currentTimeMillis() < end) {
            // Only tasks already due run, one at a time, so the list can be inspected after each
            // reply's handling.
            if (!looper.isIdle() && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()) {
                looper.runOneTask();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // The |= keeps shown true once any item of the type has appeared, even if a
                    // later reply removes it.
                    shown |= type.equals(((Expense) list.getAdapter().getItem(i)).getCategoryType());
                }
            } else {
                // With nothing due, a short sleep lets other threads post their replies.
                Thread.sleep(5);
            }
        }
        return shown;
    }

    private List<String> rows() {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter, so rows are read whether or not the
            // ListView has laid them out.
            View row = rowView(i);
            rows.add(text(row, R.id.tv_category) + " " + text(row, R.id.tv_amount));
        }
        return rows;
    }

    private View rowView(int position) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Passing null for convertView makes the adapter inflate a new row each time.
        return list.getAdapter().getView(position, null, list);
    }

    private Dialog tapRow(int position) {
        // The click goes through the ListView shadow, and the dialog it opens is the latest one
        // shown.
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void pick(Dialog dialog, int position) {
        ((Spinner) dialog.findViewById(R.id.spinner_dialog_add_category)).setSelection(position);
        waitFor(() -> true);
    }

    private static void findPickers(View view, List<NumberPicker> found) {
        // Depth-first in child order, so the pickers are collected in the order they appear in the
        // layout.
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findPickers(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
