// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which is not served here;
// it holds only the members the app calls. Nothing is drawn; the data is kept and readable.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean wordWrapEnabled;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }
}
