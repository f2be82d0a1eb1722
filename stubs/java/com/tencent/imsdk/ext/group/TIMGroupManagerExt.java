// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group: group profiles, the current
// user's membership and join requests, asked of the IM service (see IMCore); answers on the main looper.
package com.tencent.imsdk.ext.group;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {
    }

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    /** Profiles of the groups that exist, in the order asked; error 10010 when none does. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        JsonObject answer = IMCore.call("groupInfo", "ids", groupIds == null ? new ArrayList<String>() : groupIds);
        if (IMCore.code(answer) != 0) {
            IMCore.fail(cb, IMCore.code(answer));
            return;
        }
        List<TIMGroupDetailInfo> out = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("infos")) {
            out.add(IMCore.decode(e, TIMGroupDetailInfo.class));
        }
        IMCore.ok(cb, out);
    }

    /** The current user's membership of the group (members only). */
    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        JsonObject answer = IMCore.call("selfInfo", "groupId", groupId);
        if (IMCore.code(answer) == 0) {
            IMCore.ok(cb, IMCore.decode(answer, TIMGroupSelfInfo.class));
        } else {
            IMCore.fail(cb, IMCore.code(answer));
        }
    }

    /** A page of join requests the current user made or may handle, newest first. */
    public void getGroupPendencyList(TIMGroupPendencyGetParam param, TIMValueCallBack<TIMGroupPendencyListGetSucc> cb) {
        JsonObject answer = IMCore.call("pendencies", "timestamp", param.timestamp, "num", param.numPerPage);
        if (IMCore.code(answer) == 0) {
            IMCore.ok(cb, IMCore.decode(answer, TIMGroupPendencyListGetSucc.class));
        } else {
            IMCore.fail(cb, IMCore.code(answer));
        }
    }

    /** Marks join requests up to timestamp as read (drops them from the unread count). */
    public void reportGroupPendency(long timestamp, TIMCallBack cb) {
        IMCore.answer(IMCore.call("report", "timestamp", timestamp), cb);
    }
}
