package com.brironex.xiaogong.utils.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 通用适配器，item的绑定交给 OnGlobalListener
 */
public class GlobalAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private OnGlobalListener mListener;

    public GlobalAdapter(int layoutResId, List<T> data, OnGlobalListener listener) {
        super(layoutResId, data);
        mListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        if (mListener != null) {
            mListener.logic(helper, item);
        }
    }
}
