// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: one page of join requests.
package com.tencent.imsdk.ext.group;

import java.util.List;

public class TIMGroupPendencyListGetSucc {
    private TIMGroupPendencyMeta meta;
    private List<TIMGroupPendencyItem> pendencies;

    public TIMGroupPendencyMeta getPendencyMeta() {
        return meta;
    }

    public List<TIMGroupPendencyItem> getPendencies() {
        return pendencies;
    }
}
