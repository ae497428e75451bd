// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** Shared base of the data sets: keeps the entries and the label. */
public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries == null ? 0 : entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Largest x of the entries; -Float.MAX_VALUE when there are none. */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < getEntryCount(); i++) {
            max = Math.max(max, entries.get(i).getX());
        }
        return max;
    }

    public void setColors(int... colors) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
