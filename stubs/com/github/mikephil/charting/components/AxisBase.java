// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Shared base of XAxis and YAxis. */
public abstract class AxisBase {
    public void setEnabled(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    public void setGranularity(float granularity) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
