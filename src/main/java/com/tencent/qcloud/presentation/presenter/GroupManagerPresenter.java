/*
 * Fetches group join requests from the IM SDK's pendency list and reports them to a
 * GroupManageMessageView. One method asks for a one-item page so it can show the newest request
 * with its unread count. The other pages through requests by timestamp. Both build a fresh request
 * parameter on each call, and failures are only logged, so the view hears nothing when a request
 * fails.
 */
package com.tencent.qcloud.presentation.presenter;

import android.util.Log;

import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.qcloud.presentation.viewfeatures.GroupManageMessageView;

import java.util.List;

/**
 * Group join requests seen by the signed-in user (his own applications and those to the groups he
 * manages).
 */
public class GroupManagerPresenter {
    private static final String TAG = "GroupManagerPresenter";

    private final GroupManageMessageView view;

    public GroupManagerPresenter(GroupManageMessageView view) {
        this.view = view;
    }

    /** The newest request with the unread count; nothing is reported when there is none. */
    public void getGroupManageLastMessage() {
        TIMGroupPendencyGetParam param = new TIMGroupPendencyGetParam();
        param.setTimestamp(0);
        // A page of one item is enough, since only the first entry is passed on.
        param.setNumPerPage(1);
        TIMGroupManagerExt.getInstance().getGroupPendencyList(param, new TIMValueCallBack<TIMGroupPendencyListGetSucc>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "pendency list failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMGroupPendencyListGetSucc result) {
                List<TIMGroupPendencyItem> items = result.getPendencies();
                // An empty list means there are no requests, so the view is left unchanged rather
                // than handed a missing item.
                if (!items.isEmpty()) {
                    view.onGetGroupManageLastMessage(items.get(0), result.getPendencyMeta().getUnReadCount());
                }
            }
        });
    }

    /** One page of count requests, starting at startTimestamp (0: the newest). */
    public void getGroupManageMessage(int count, long startTimestamp) {
        TIMGroupPendencyGetParam param = new TIMGroupPendencyGetParam();
        param.setTimestamp(startTimestamp);
        param.setNumPerPage(count);
        TIMGroupManagerExt.getInstance().getGroupPendencyList(param, new TIMValueCallBack<TIMGroupPendencyListGetSucc>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "pendency list failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMGroupPendencyListGetSucc result) {
                // The meta and the items go to the view unfiltered; unlike the method above, an
                // empty page is still reported.
                view.onGetGroupManageMessage(result.getPendencyMeta(), result.getPendencies());
            }
        });
    }
}
