package com.ralnovia.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.a_2;

import com.ralnovia.R;
import com.github.mikephil.charting.charts.PieChart;

/**
 * Fills six view fields of the target Home from the source view. Each call passes the layout id, a
 * label naming the field and the view class the field expects.
 */
public class Home_ViewBinding implements Unbinder {
    public Home_ViewBinding(Home target, View source) {
        target.recyclerView = a_2.b(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.piechart_expense = a_2.b(source, R.id.piechart_expense, "field 'piechart_expense'", PieChart.class);
        target.piechart_income = a_2.b(source, R.id.piechart_income, "field 'piechart_income'", PieChart.class);
        target.txt_balance = a_2.b(source, R.id.txt_balance, "field 'txt_balance'", TextView.class);
        target.txt_income = a_2.b(source, R.id.txt_income, "field 'txt_income'", TextView.class);
        target.txt_expense = a_2.b(source, R.id.txt_expense, "field 'txt_expense'", TextView.class);
    }
}
