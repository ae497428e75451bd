// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... sets) {
        dataSets.addAll(Arrays.asList(sets));
    }

    public void setBarWidth(float width) {
    }
}
