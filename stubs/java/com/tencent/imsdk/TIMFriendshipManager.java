// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: user profiles, asked of the IM service
// (the backend sets each user's nick name and avatar there).
package com.tencent.imsdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
            IMCore.fail(cb, IMCore.ERR_INVALID_PARAMETERS);
            return;
        }
        JsonObject answer = IMCore.call("profiles", "users", users);
        if (IMCore.code(answer) != 0) {
            IMCore.fail(cb, IMCore.code(answer));
            return;
        }
        List<TIMUserProfile> out = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("profiles")) {
            out.add(IMCore.decode(e, TIMUserProfile.class));
        }
        IMCore.ok(cb, out);
    }
}
