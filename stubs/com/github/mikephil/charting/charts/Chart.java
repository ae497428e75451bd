// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/** Shared base of the charts: a plain View that keeps its data. */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }
}
