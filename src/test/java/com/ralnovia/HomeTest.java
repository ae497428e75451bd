/*
 * Drives the Home fragment inside MainActivity for a seeded user and checks the month's income,
 * expense and balance text, the labels and values of both pie charts, and the category rows of the
 * recycler view. User "1" has figures to show, while user "2" has none. One test reads the static
 * category lists that Home fills for the spinners. The pie and slices helpers turn a chart's first
 * data set into one label=value string, so a whole chart is compared in a single assertion.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Fragment.Home;

import app.model.LabeledItem;

import java.util.List;

import org.junit.Test;

public class HomeTest extends AppTestCase {
    @Test
    public void showsTheMonthTotalsAPieSlicePerCategoryAndTheExpenseRows() {
        loginAs("1");
        MainActivity main = start(MainActivity.class);
        final View home = shown(main, Home.class).getView();
        // The figures and charts fill in after the replies arrive, so the test waits for a
        // non-zero balance and for data in both charts before reading any of them.
        waitFor(() -> !text(home, R.id.txt_balance).equals("0") && pie(home, R.id.piechart_expense) != null
                && pie(home, R.id.piechart_income) != null);
        // this month: incomes 50000 + 5000 + the unfiled 2000; expenses 400 + 600 + 15000 + 5000 + 1200 + 750
        assertEquals("57,000", text(home, R.id.txt_income));
        assertEquals("22,950", text(home, R.id.txt_expense));
        // Balance is income minus expense: 57,000 − 22,950 = 34,050.
        assertEquals("34,050", text(home, R.id.txt_balance));
        assertEquals("Salary=50000.0 Business=5000.0 Other=2000.0 ", slices(home, R.id.piechart_income));
        // Food's slice sums the two food expenses, 400 + 600 = 1000, while each other category
        // holds a single amount.
        assertEquals("Food=1000.0 Rent=15000.0 Investment=5000.0 Travel=1200.0 Other=750.0 ",
                slices(home, R.id.piechart_expense));

        RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycler_view);
        // One row per expense category, the same five as the expense pie.
        assertEquals(5, rows.getAdapter().getItemCount());
        View food = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Food", text(food, R.id.tv_category));
        assertEquals("Rs. 1,000", text(food, R.id.tv_amount));
        assertEquals("Rs. 15,000", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_amount));
    }

    @Test
    public void loadsTheIncomeAndExpenseCategoriesForTheSpinners() {
        // The category lists are static, so they are cleared first; otherwise entries left by an
        // earlier test would satisfy the wait below at once.
        Home.incomeCategories.clear();
        Home.expenseCategories.clear();
        loginAs("1");
        shown(start(MainActivity.class), Home.class);
        waitFor(() -> !Home.expenseCategories.isEmpty());
        assertEquals("1:Salary 2:Business 3:Interest ", names(Home.incomeCategories));
        assertEquals("4:Food 5:Rent 6:Travel 7:Shopping 8:Investment ", names(Home.expenseCategories));
    }

    @Test
    public void aUserWithNoTransactionsGetsZerosEmptyPiesAndNoRows() {
        loginAs("2");
        MainActivity main = start(MainActivity.class);
        final View home = shown(main, Home.class).getView();
        // A user with no transactions still gets a data set in each chart, only an empty one, so
        // waiting on non-null data is enough and slices then returns "".
        waitFor(() -> pie(home, R.id.piechart_expense) != null && pie(home, R.id.piechart_income) != null);
        assertEquals("", slices(home, R.id.piechart_income));
        assertEquals("", slices(home, R.id.piechart_expense));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private static DataSet<?> pie(View home, int id) {
        PieChart chart = (PieChart) home.findViewById(id);
        // Returns null while the chart has no data yet, which the waits use as the not-loaded
        // signal; slices expects a non-null set.
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(0);
    }

    private static String slices(View home, int id) {
        DataSet<?> set = pie(home, id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = (PieEntry) set.getEntryForIndex(i);
            s.append(e.getLabel()).append('=').append(e.getY()).append(' ');
        }
        return s.toString();
    }

    private static String names(List<LabeledItem> items) {
        StringBuilder s = new StringBuilder();
        for (LabeledItem item : items) s.append(item.getId()).append(':').append(item.getName()).append(' ');
        return s.toString();
    }
}
