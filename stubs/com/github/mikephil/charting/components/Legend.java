// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn: the data is kept and readable, styling is ignored.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }
}
