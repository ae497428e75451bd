// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Shared base of the chart data: keeps the data sets. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    final List<T> dataSets = new ArrayList<T>();

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Largest x over all entries of all sets; -Float.MAX_VALUE when there are none. */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets) {
            max = Math.max(max, set.getXMax());
        }
        return max;
    }
}
