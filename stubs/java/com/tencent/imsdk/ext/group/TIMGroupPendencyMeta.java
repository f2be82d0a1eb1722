// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: paging and unread state of a join request list.
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyMeta {
    private long nextStartTimestamp;
    private long unReadCount;

    /** 0 when this page is the last one. */
    public long getNextStartTimestamp() {
        return nextStartTimestamp;
    }

    /** Requests to handle that arrived after the last reportGroupPendency. */
    public long getUnReadCount() {
        return unReadCount;
    }
}
