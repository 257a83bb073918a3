// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): a history track query.
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

public class HistoryTrackRequest {
    private final int mTag;
    private final long mServiceId;
    private final String mEntityName;
    private long mStartTime;
    private long mEndTime;
    private boolean mProcessed;
    private ProcessOption mProcessOption;
    private SupplementMode mSupplementMode;
    private int mPageIndex = 1;
    private int mPageSize = 100;

    public HistoryTrackRequest(int tag, long serviceId, String entityName) {
        mTag = tag;
        mServiceId = serviceId;
        mEntityName = entityName;
    }

    public String getEntityName() {
        return mEntityName;
    }

    /** 单位秒 */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /** 单位秒 */
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setProcessed(boolean processed) {
        mProcessed = processed;
    }

    public void setProcessOption(ProcessOption processOption) {
        mProcessOption = processOption;
    }

    public void setSupplementMode(SupplementMode supplementMode) {
        mSupplementMode = supplementMode;
    }

    /** 从 1 开始 */
    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }
}
