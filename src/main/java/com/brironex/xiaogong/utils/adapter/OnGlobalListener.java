package com.brironex.xiaogong.utils.adapter;

import com.chad.library.adapter.base.BaseViewHolder;

public interface OnGlobalListener {
    <T> void logic(BaseViewHolder helper, T item);
}
