// Stand-in for MPAndroidChart (not served by any registry here): a line: its entries and looks, kept as given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> mValues;
    private String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = 0xFF8CEAFF;
    private int mCircleColor = 0xFF8CEAFF;
    private float mLineWidth = 1f;
    private float mCircleRadius = 8f;
    private boolean mDrawCircleHole = true;
    private boolean mVisible = true;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<Entry>() : values;
        mLabel = label;
    }

    public void clear() {
        mValues.clear();
    }

    public void setValues(List<Entry> values) {
        mValues = values == null ? new ArrayList<Entry>() : values;
    }

    public List<Entry> getValues() {
        return mValues;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
