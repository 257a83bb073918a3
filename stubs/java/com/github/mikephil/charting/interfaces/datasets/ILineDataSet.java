// Stand-in for MPAndroidChart (not served by any registry here): a line data set as the chart sees it.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    boolean isVisible();

    String getLabel();

    int getEntryCount();
}
