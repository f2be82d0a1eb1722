// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: user profiles.
// Every user id is an in-process account; a profile holds what that user set for himself.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Profiles of users, in the order asked. */
    public void getUsersProfile(List<String> users, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (users == null || users.isEmpty()) {
            IMCore.fail(cb, IMCore.ERR_INVALID_PARAMETERS, "no users");
            return;
        }
        List<TIMUserProfile> out = new ArrayList<>();
        for (String id : users) {
            IMCore.ensureUser(id);
            out.add(IMCore.profile(id));
        }
        IMCore.ok(cb, out);
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        String me = IMCore.current();
        if (me == null) {
            IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMCore.ok(cb, IMCore.profile(me));
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        answer(IMCore.setNickName(nickName), cb);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        answer(IMCore.setFaceUrl(faceUrl), cb);
    }

    private static void answer(int code, TIMCallBack cb) {
        if (code == 0) {
            IMCore.ok(cb);
        } else {
            IMCore.fail(cb, code, "not logged in");
        }
    }
}
