/*
 * Receives the result of an IM SDK request for GroupMemberActivity. Every error or success
 * increments the activity's shared doneCount, and the loading indicator closes once that count
 * reaches totalCount. A success also fires MessageEvent so that listeners see a new message.
 */
package com.jw.im.ui;

import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

class GroupMemberCallback implements TIMValueCallBack {
    final GroupMemberActivity activity;

    GroupMemberCallback(GroupMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int i, String s) {
        // Failures count toward completion too, so the loader still closes when some requests
        // fail.
        activity.doneCount++;
        if (activity.doneCount >= activity.totalCount) { //已经全部完成
            activity.closeLoding();
        }
        Log.i("Debug-I", "failed  " + s);
    }

    @Override
    public void onSuccess(Object o) {
        TIMMessage message = (TIMMessage) o;
        MessageEvent.getInstance().onNewMessage(null);
        activity.doneCount++;
        if (activity.doneCount >= activity.totalCount) { //已经全部完成
            activity.closeLoding();
        }
    }
}
