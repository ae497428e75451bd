// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn; the data is kept and readable.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Shared base of XAxis and YAxis. */
public abstract class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private float granularity = 1f;
    private ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
