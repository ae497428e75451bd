// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn; the data is kept and readable.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private float lineWidth = 1f;
    private int circleColor;
    private float circleRadius = 4f;
    private int fillColor;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
