// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
