// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setFillColor(int color) {
    }

    public void setMode(Mode mode) {
    }
}
