/*
 * Connects a Home instance to the views of its inflated layout and later releases them. The
 * constructor looks up six views by id in the given root view, each required to exist with the
 * stated type, and stores them in Home's fields. unbind sets those same fields back to null and
 * forgets the target, so the binding can be cleared exactly once.
 */
package com.ralnovia.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnovia.R;
import com.github.mikephil.charting.charts.PieChart;

public class Home_ViewBinding implements Unbinder {
    private Home target;

    /**
     * Each lookup fails with an exception naming the field if the id is missing from source or the
     * view has another type, so binding stops at the first bad view.
     */
    public Home_ViewBinding(Home target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.piechart_expense = Utils.findRequiredViewAsType(source, R.id.piechart_expense, "field 'piechart_expense'", PieChart.class);
        target.piechart_income = Utils.findRequiredViewAsType(source, R.id.piechart_income, "field 'piechart_income'", PieChart.class);
        target.txt_balance = Utils.findRequiredViewAsType(source, R.id.txt_balance, "field 'txt_balance'", TextView.class);
        target.txt_income = Utils.findRequiredViewAsType(source, R.id.txt_income, "field 'txt_income'", TextView.class);
        target.txt_expense = Utils.findRequiredViewAsType(source, R.id.txt_expense, "field 'txt_expense'", TextView.class);
    }

    /**
     * Clears the six view fields of the target, once.
     */
    @Override
    public void unbind() {
        Home target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target reference here is what makes a second unbind call hit the null check
        // above and throw.
        this.target = null;
        target.recyclerView = null;
        target.piechart_expense = null;
        target.piechart_income = null;
        target.txt_balance = null;
        target.txt_income = null;
        target.txt_expense = null;
    }
}
