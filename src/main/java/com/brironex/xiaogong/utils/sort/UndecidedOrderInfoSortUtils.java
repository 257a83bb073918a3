package com.brironex.xiaogong.utils.sort;

import com.brironex.xiaogong.entity.UndecidedOrderInfo;
import com.brironex.xiaogong.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UndecidedOrderInfoSortUtils {

    //按领单时间升序
    public void sortByUnixTime(ArrayList<UndecidedOrderInfo> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<UndecidedOrderInfo>() {
            @Override
            public int compare(UndecidedOrderInfo o1, UndecidedOrderInfo o2) {
                return Long.compare(DateTimeUtils.parseTime(o1.getBegin_time()), DateTimeUtils.parseTime(o2.getBegin_time()));
            }
        });
    }
}
