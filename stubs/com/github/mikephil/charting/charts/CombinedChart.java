// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends Chart<CombinedData> {
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * This and the next four setters ignore their argument; MPAndroidChart applies each when
     * drawing.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setDrawOrder(DrawOrder[] order) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
    }

    /**
     * MPAndroidChart scrolls the view to this x; here it only redraws.
     */
    public void moveViewToX(float xValue) {
        invalidate();
    }
}
