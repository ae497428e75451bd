// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.data;

/** Line and bar data together; its data sets are the line sets followed by the bar sets. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public CombinedData() {
    }

    public void setData(LineData data) {
        lineData = data;
        collect();
    }

    public void setData(BarData data) {
        barData = data;
        collect();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    private void collect() {
        dataSets.clear();
        if (lineData != null) {
            dataSets.addAll(lineData.dataSets);
        }
        if (barData != null) {
            dataSets.addAll(barData.dataSets);
        }
    }
}
