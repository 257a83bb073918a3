package com.brironex.xiaogong.utils.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class RecyclerViewUtils {

    //纵向列表
    public static <T> GlobalAdapter<T> initLiner(Context context, RecyclerView recyclerView, int layoutResId, List<T> data,
                                                 OnGlobalListener listener, BaseQuickAdapter.OnItemClickListener itemClickListener) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        GlobalAdapter<T> adapter = new GlobalAdapter<>(layoutResId, data, listener);
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    //纵向列表，关闭嵌套滑动
    public static <T> GlobalAdapter<T> initLinerNoSc(Context context, RecyclerView recyclerView, int layoutResId, List<T> data,
                                                     OnGlobalListener listener, BaseQuickAdapter.OnItemClickListener itemClickListener) {
        GlobalAdapter<T> adapter = initLiner(context, recyclerView, layoutResId, data, listener, itemClickListener);
        recyclerView.setNestedScrollingEnabled(false);
        return adapter;
    }
}
