// Stand-in for MPAndroidChart (not served by any registry here): a y axis settings.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency {
        LEFT
    }

    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private boolean mStartAtZero;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }
}
