package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the backend does in the IM service (the real one calls the service's REST API; here the IM
 * service, ImService, runs in the backend's process): user names and avatars, each chatroom's IM group
 * with its members (a member who turned the group's notices off is muted there), and the custom group
 * messages of red packs, tips to a live's host and members joining or leaving (payload: UTF-8 JSON, with
 * "userAction" as the app's MessageParser reads it, or "cmd" as its live room reads it).
 */
final class ImBridge {
    private static ImService im;

    private ImBridge() {
    }

    static void bind(ImService service) {
        im = service;
    }

    /** The user's IM profile follows the account's name and avatar. */
    static void profile(Map<String, Object> user) {
        im.profile(Store.U.s(user.get("user_id")), Store.U.s(user.get("username")), Store.U.s(user.get("icon_url")));
    }

    /** The chatroom's IM group follows the room and its member rows. */
    static void syncRoom(Map<String, Object> room, List<Map<String, Object>> members) {
        List<String> ids = new ArrayList<>();
        List<String> muted = new ArrayList<>();
        for (Map<String, Object> m : members) {
            ids.add(Store.U.s(m.get("user_id")));
            if ("0".equals(Store.U.s(m.get("receive_notice")))) {
                muted.add(Store.U.s(m.get("user_id")));
            }
        }
        im.syncGroup(Store.U.s(room.get("group_id")), Store.U.s(room.get("user_id")), Store.U.s(room.get("room_name")),
                Store.U.s(room.get("cover_pic")), "1".equals(Store.U.s(room.get("free_entry"))), ids, muted);
    }

    /** Sends a custom message with the JSON payload from sender to the group; desc is the summary. */
    static void groupMessage(String groupId, String sender, String json, String desc) {
        if (groupId.isEmpty() || sender.isEmpty()) {
            return;
        }
        List<Object> data = new ArrayList<>();
        for (byte b : json.getBytes(StandardCharsets.UTF_8)) {
            data.add((long) b);
        }
        List<Object> elems = new ArrayList<>();
        elems.add(Store.U.m("type", "Custom", "data", data, "desc", desc));
        im.sendToGroup(groupId, sender, elems);
    }
}
