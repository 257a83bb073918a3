package com.brironex.xiaogong.utils;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

public class MyMarkerView extends MarkerView {

    public MyMarkerView(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
