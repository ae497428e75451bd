// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn; the data is kept and readable.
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
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis xAxis = new XAxis();
    private boolean drawGridBackground;
    private boolean drawBarShadow;
    private boolean highlightFullBarEnabled;
    private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER };
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX;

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

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }
}
