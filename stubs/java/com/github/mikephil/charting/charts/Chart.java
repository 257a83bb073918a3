// Stand-in for MPAndroidChart (not served by any registry here): base class of the charts (a plain View).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class Chart extends View {
    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyDataSetChanged() {
        invalidate();
    }
}
