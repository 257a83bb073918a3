// Stand-in for MPAndroidChart (not served by any registry here): a marker shown on a chart.
package com.github.mikephil.charting.components;

public interface IMarker {
}
