/*
 * Every SDK call goes through call, which holds the store's lock, runs the operation named by op,
 * turns a refusal into the answer's code and then saves the store even when the call was refused.
 * A message is stored as one copy per owner, all sharing one uid, so reading, unread counts,
 * deletion and revocation each work on the caller's own copies. Each new copy is pushed as a
 * WebSocket text frame to every push socket that serve has registered for its owner. A send that
 * is refused still stores a SendFail copy for the sender only.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.server.Store.U;

/**
 * Stand-in for the IM service (the chat cloud behind the app's IM SDK), run in the backend
 * replacement's process. Accounts with their profiles, each user's conversations holding that user's
 * copies of the messages, groups with their members, and join requests live in the backend's store
 * (collections im_users, im_groups, im_pendencies, im_msgs, im_convs). The SDK stand-in
 * (stubs/java/com/tencent/imsdk) calls it over HTTP (POST .../im/{op} with a JSON body naming the
 * logged-in "user") and keeps a WebSocket (/imSocket/{user}/{sig}) on which the service pushes each
 * new message of that user as a JSON text frame. The backend itself calls it directly (ImBridge).
 * Any non-empty user sig is accepted. Error codes: 10013 (already a member) is the SDK's, which the
 * app tests; the others are stand-in values.
 */
final class ImService {
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_INVALID_SIG = 70003;
    static final int ERR_GROUP_INVALID_PARAMETERS = 10004;
    static final int ERR_PERMISSION_DENIED = 10007;
    static final int ERR_OWNER_CANNOT_QUIT = 10009;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_ALREADY_MEMBER = 10013;
    static final int ERR_GROUP_ID_IN_USE = 10021;
    static final int ERR_REVOKE_TIME_LIMIT = 20016;
    private static final String SYSTEM_SENDER = "@TIM#SYSTEM";
    private static final long REVOKE_LIMIT_SECONDS = 120;
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Store db;
    private final Map<String, Set<OutputStream>> pushes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

    ImService(Store db) {
        this.db = db;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super("refused " + code);
            this.code = code;
        }
    }

    private static void refuseIf(boolean cond, int code) {
        if (cond) {
            throw new Refused(code);
        }
    }

    // ---------------------------------------------------------------- the SDK's calls

    /** One call of the SDK; answers {"code":0,...} or {"code":error}. */
    Map<String, Object> call(String op, Map<String, Object> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        synchronized (db) {
            String me = U.s(in.get("user"));
            try {
                refuseIf(me.isEmpty(), ERR_INVALID_PARAMETERS);
                switch (op) {
                    case "login":
                        refuseIf(U.s(in.get("sig")).isEmpty(), ERR_INVALID_SIG);
                        account(me);
                        break;
                    case "send":
                        out.put("msg", send(me, U.s(in.get("ctype")), U.s(in.get("peer")),
                                Boolean.TRUE.equals(in.get("online")), U.list(in.get("elems"))));
                        break;
                    case "convs":
                        out.put("convs", conversations(me));
                        break;
                    case "deleteConv":
                        out.put("ok", deleteConversation(me, key(in)));
                        break;
                    case "msgs":
                        out.put("msgs", messages(me, key(in), (int) U.lng(in.get("count")), U.s(in.get("before"))));
                        break;
                    case "unread":
                        out.put("n", unread(me, key(in)));
                        break;
                    case "read":
                        setRead(me, key(in));
                        break;
                    case "revoke":
                        revoke(me, U.s(in.get("uid")));
                        break;
                    case "setDraft":
                        Map<String, Object> conv = conv(me, key(in));
                        conv.put("draft", in.get("elems"));
                        conv.put("draft_time", now());
                        if (in.get("elems") != null) {
                            conv.put("hidden", false);
                        }
                        db.touch();
                        break;
                    case "draft":
                        out.put("elems", conv(me, key(in)).get("draft"));
                        break;
                    case "customInt":
                        own(me, U.s(in.get("uid"))).put("custom", U.lng(in.get("value")));
                        db.touch();
                        break;
                    case "remove":
                        own(me, U.s(in.get("uid"))).put("status", "HasDeleted");
                        db.touch();
                        break;
                    case "profiles":
                        List<Object> profiles = new ArrayList<>();
                        for (Object id : U.list(in.get("users"))) {
                            Map<String, Object> u = account(U.s(id));
                            profiles.add(U.m("nickName", U.s(u.get("nick")), "faceUrl", U.s(u.get("face"))));
                        }
                        out.put("profiles", profiles);
                        break;
                    case "createGroup":
                        out.put("id", createGroup(me, U.s(in.get("type")), U.s(in.get("name")), U.s(in.get("groupId"))));
                        break;
                    case "applyJoin":
                        applyJoin(me, U.s(in.get("groupId")), U.s(in.get("reason")));
                        break;
                    case "quit":
                        quit(me, U.s(in.get("groupId")));
                        break;
                    case "dismiss":
                        dismiss(me, U.s(in.get("groupId")));
                        break;
                    case "groupInfo":
                        List<Object> infos = new ArrayList<>();
                        for (Object id : U.list(in.get("ids"))) {
                            Map<String, Object> g = db.get("im_groups", U.s(id));
                            if (g != null) {
                                infos.add(U.m("groupId", g.get("id"), "groupName", g.get("name"), "groupType", g.get("type"),
                                        "faceUrl", U.s(g.get("face"))));
                            }
                        }
                        refuseIf(infos.isEmpty(), ERR_GROUP_NOT_FOUND);
                        out.put("infos", infos);
                        break;
                    case "selfInfo":
                        out.put("nameCard", U.s(memberOf(me, U.s(in.get("groupId"))).get("card")));
                        break;
                    case "pendencies":
                        pendencies(me, U.lng(in.get("timestamp")), U.lng(in.get("num")), out);
                        break;
                    case "report":
                        Map<String, Object> u = account(me);
                        u.put("reported", Math.max(U.lng(u.get("reported")), U.lng(in.get("timestamp"))));
                        db.touch();
                        break;
                    case "handle":
                        handle(me, U.s(in.get("key")), Boolean.TRUE.equals(in.get("accept")));
                        break;
                    default:
                        throw new Refused(ERR_INVALID_PARAMETERS);
                }
            } catch (Refused e) {
                out.put("code", e.code);
            }
            try {
                db.save();
            } catch (IOException e) {
                System.err.println("[backend] could not save data: " + e);
            }
        }
        return out;
    }

    private Map<String, Object> account(String id) {
        Map<String, Object> u = db.get("im_users", id);
        return u != null ? u : db.put("im_users", id, U.m("nick", "", "face", ""));
    }

    // ---------------------------------------------------------------- conversations and messages

    /** "C2C/peer", "Group/group id" or "System/". */
    private static String key(Map<String, Object> in) {
        return U.s(in.get("ctype")) + "/" + U.s(in.get("peer"));
    }

    private Map<String, Object> conv(String owner, String key) {
        Map<String, Object> c = db.get("im_convs", owner + "|" + key);
        return c != null ? c : db.put("im_convs", owner + "|" + key, U.m("owner", owner, "conv", key, "read", 0L, "hidden", false));
    }

    private List<Map<String, Object>> copies(String owner, String key) {
        return db.find("im_msgs", "owner", owner, "conv", key);
    }

    private static long seq(Map<String, Object> copy) {
        return U.lng(copy.get("id"));
    }

    private Map<String, Object> own(String owner, String uid) {
        Map<String, Object> m = db.first("im_msgs", "owner", owner, "uid", uid);
        refuseIf(m == null, ERR_INVALID_PARAMETERS);
        return m;
    }

    /** Stores a copy of a message for owner (unless online) and answers it as the SDK reads it. */
    private Map<String, Object> copy(String owner, String key, String uid, String sender, long time, List<Object> elems,
                                     String status, String recv, boolean online) {
        Map<String, Object> m = U.m("owner", owner, "conv", key, "uid", uid, "sender", sender, "time", time,
                "elems", elems, "status", status, "recv", recv, "custom", 0L);
        if (!online) {
            db.add("im_msgs", m);
            conv(owner, key).put("hidden", false);
        }
        return view(m);
    }

    /** A message copy with what the receiving SDK shows of it: the sender's profile, the group's name. */
    private Map<String, Object> view(Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        v.remove("id");
        Map<String, Object> u = account(U.s(m.get("sender")));
        v.put("nick", u.get("nick"));
        v.put("face", u.get("face"));
        String key = U.s(m.get("conv"));
        Map<String, Object> g = key.startsWith("Group/") ? db.get("im_groups", key.substring(6)) : null;
        v.put("group_name", g == null ? "" : g.get("name"));
        return v;
    }

    /** Stores msg for sender and receivers and pushes the receivers' copies; answers the sender's copy. */
    Map<String, Object> send(String sender, String ctype, String peer, boolean online, List<Object> elems) {
        String key = ctype + "/" + peer;
        List<String> receivers = new ArrayList<>();
        int code = elems.isEmpty() ? ERR_INVALID_PARAMETERS : 0;
        if ("C2C".equals(ctype) && !peer.isEmpty()) {
            if (!peer.equals(sender)) {
                receivers.add(peer);
            }
        } else if ("Group".equals(ctype) && !peer.isEmpty()) {
            Map<String, Object> g = db.get("im_groups", peer);
            if (g == null) {
                code = ERR_GROUP_NOT_FOUND;
            } else if (!members(g).containsKey(sender)) {
                code = ERR_PERMISSION_DENIED;
            } else {
                receivers.addAll(members(g).keySet());
                receivers.remove(sender);
            }
        } else {
            throw new Refused(ERR_INVALID_PARAMETERS);
        }
        String uid = String.valueOf(ids.incrementAndGet());
        long time = now();
        if (code != 0) {
            copy(sender, key, uid, sender, time, elems, "SendFail", "ReceiveAndNotify", online);
            throw new Refused(code);
        }
        Map<String, Object> mine = copy(sender, key, uid, sender, time, elems, "SendSucc", "ReceiveAndNotify", online);
        for (String r : receivers) {
            String recv = "Group".equals(ctype) ? U.s(members(db.get("im_groups", peer)).get(r).get("recv")) : "ReceiveAndNotify";
            push(r, copy(r, "C2C".equals(ctype) ? "C2C/" + sender : key, uid, sender, time, elems, "SendSucc", recv, online));
        }
        return mine;
    }

    /** The owner's conversations that hold messages or a draft, latest activity first. */
    private List<Object> conversations(String owner) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Long> last = new LinkedHashMap<>();
        for (Map<String, Object> c : db.find("im_convs", "owner", owner)) {
            List<Map<String, Object>> ms = copies(owner, U.s(c.get("conv")));
            if (Boolean.TRUE.equals(c.get("hidden")) || (ms.isEmpty() && c.get("draft") == null)) {
                continue;
            }
            long t = ms.isEmpty() ? 0 : U.lng(ms.get(ms.size() - 1).get("time"));
            last.put(U.s(c.get("conv")), c.get("draft") != null ? Math.max(t, U.lng(c.get("draft_time"))) : t);
            list.add(c);
        }
        list.sort((a, b) -> Long.compare(last.get(U.s(b.get("conv"))), last.get(U.s(a.get("conv")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list) {
            String k = U.s(c.get("conv"));
            out.add(U.m("ctype", k.substring(0, k.indexOf('/')), "peer", k.substring(k.indexOf('/') + 1)));
        }
        return out;
    }

    /** Hides the conversation and drops its messages. */
    private boolean deleteConversation(String owner, String key) {
        if (db.get("im_convs", owner + "|" + key) == null) {
            return false;
        }
        db.removeAll("im_msgs", "owner", owner, "conv", key);
        Map<String, Object> c = conv(owner, key);
        c.put("draft", null);
        c.put("hidden", true);
        return true;
    }

    /** Up to count messages older than the one with uid before ("": from the newest), newest first. */
    private List<Object> messages(String owner, String key, int count, String before) {
        List<Map<String, Object>> ms = copies(owner, key);
        int end = ms.size();
        for (int i = 0; i < ms.size() && !before.isEmpty(); i++) {
            if (before.equals(U.s(ms.get(i).get("uid")))) {
                end = i;
            }
        }
        List<Object> out = new ArrayList<>();
        for (int i = end - 1; i >= 0 && out.size() < count; i--) {
            out.add(view(ms.get(i)));
        }
        return out;
    }

    private long unread(String owner, String key) {
        long read = U.lng(conv(owner, key).get("read"));
        long n = 0;
        for (Map<String, Object> m : copies(owner, key)) {
            if (seq(m) > read && !owner.equals(U.s(m.get("sender")))) {
                n++;
            }
        }
        return n;
    }

    private void setRead(String owner, String key) {
        List<Map<String, Object>> ms = copies(owner, key);
        conv(owner, key).put("read", ms.isEmpty() ? 0L : seq(ms.get(ms.size() - 1)));
        db.touch();
    }

    /** Revokes a message the owner sent, within 2 minutes: every copy gets HasRevoked. */
    private void revoke(String owner, String uid) {
        Map<String, Object> m = own(owner, uid);
        refuseIf(!owner.equals(U.s(m.get("sender"))) || !"SendSucc".equals(U.s(m.get("status"))), ERR_PERMISSION_DENIED);
        refuseIf(now() - U.lng(m.get("time")) > REVOKE_LIMIT_SECONDS, ERR_REVOKE_TIME_LIMIT);
        for (Map<String, Object> copy : db.find("im_msgs", "uid", uid)) {
            copy.put("status", "HasRevoked");
        }
        db.touch();
    }

    /** A group system message in the System conversation of every recipient. */
    private void system(String groupId, String subtype, Collection<String> recipients) {
        List<Object> elems = new ArrayList<>();
        elems.add(U.m("type", "GroupSystem", "subtype", subtype, "groupId", groupId));
        String uid = String.valueOf(ids.incrementAndGet());
        for (String r : new ArrayList<>(recipients)) {
            push(r, copy(r, "System/", uid, SYSTEM_SENDER, now(), elems, "SendSucc", "ReceiveAndNotify", false));
        }
    }

    // ---------------------------------------------------------------- groups

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> members(Map<String, Object> g) {
        return (Map<String, Map<String, Object>>) (Map<String, ?>) g.get("members");
    }

    private static boolean isAdmin(Map<String, Object> g, String user) {
        Map<String, Object> m = members(g).get(user);
        return m != null && !"Normal".equals(U.s(m.get("role")));
    }

    private Map<String, Object> group(String groupId) {
        Map<String, Object> g = db.get("im_groups", groupId);
        refuseIf(g == null, ERR_GROUP_NOT_FOUND);
        return g;
    }

    private Map<String, Object> memberOf(String user, String groupId) {
        Map<String, Object> m = members(group(groupId)).get(user);
        refuseIf(m == null, ERR_PERMISSION_DENIED);
        return m;
    }

    private static Map<String, Object> member(String role) {
        return U.m("role", role, "card", "", "recv", "ReceiveAndNotify");
    }

    /** Types "Private" (no joining), "Public" (joining needs approval), "ChatRoom", "AVChatRoom" (anyone joins). */
    private String createGroup(String owner, String type, String name, String groupId) {
        refuseIf(!List.of("Private", "Public", "ChatRoom", "AVChatRoom").contains(type) || name.isEmpty(), ERR_GROUP_INVALID_PARAMETERS);
        refuseIf(db.get("im_groups", groupId) != null, ERR_GROUP_ID_IN_USE);
        String id = groupId;
        for (long n = db.col("im_groups").size() + 1; id.isEmpty() || db.get("im_groups", id) != null; n++) {
            id = "@TGS#" + n;
        }
        Map<String, Object> members = new LinkedHashMap<>();
        members.put(owner, member("Owner"));
        db.put("im_groups", id, U.m("type", type, "owner", owner, "name", name, "face", "", "members", members,
                "add", "Private".equals(type) ? "forbid" : "Public".equals(type) ? "auth" : "any"));
        return id;
    }

    private void applyJoin(String user, String groupId, String reason) {
        Map<String, Object> g = group(groupId);
        refuseIf(members(g).containsKey(user), ERR_ALREADY_MEMBER);
        refuseIf("forbid".equals(g.get("add")), ERR_PERMISSION_DENIED);
        if ("any".equals(g.get("add"))) {
            members(g).put(user, member("Normal"));
            db.touch();
            return;
        }
        Map<String, Object> p = db.first("im_pendencies", "group", groupId, "from", user, "handled", false);
        if (p == null) {
            p = db.add("im_pendencies", U.m("group", groupId, "from", user, "handled", false, "op", "REFUSE"));
        }
        long last = 0;
        for (Map<String, Object> q : db.all("im_pendencies")) {
            last = Math.max(last, U.lng(q.get("add_time")));
        }
        p.put("reason", reason);
        p.put("add_time", Math.max(now(), last + 1));
        List<String> admins = new ArrayList<>();
        for (String m : members(g).keySet()) {
            if (isAdmin(g, m)) {
                admins.add(m);
            }
        }
        system(groupId, "JOIN_GROUP_REQUEST_TYPE", admins);
    }

    private void quit(String user, String groupId) {
        Map<String, Object> g = group(groupId);
        refuseIf(!members(g).containsKey(user), ERR_PERMISSION_DENIED);
        refuseIf(user.equals(g.get("owner")) && !"AVChatRoom".equals(g.get("type")), ERR_OWNER_CANNOT_QUIT);
        members(g).remove(user);
        system(groupId, "QUIT_GROUP_TYPE", List.of(user));
    }

    private void dismiss(String user, String groupId) {
        Map<String, Object> g = group(groupId);
        refuseIf(!user.equals(g.get("owner")), ERR_PERMISSION_DENIED);
        db.remove("im_groups", groupId);
        db.removeAll("im_pendencies", "group", groupId);
        system(groupId, "DELETE_GROUP_TYPE", members(g).keySet());
    }

    /**
     * Join requests the user made or may handle (owner/admin of the group), newest first, a page of num
     * (0: all) older than timestamp (0: from the newest).
     */
    private void pendencies(String me, long timestamp, long num, Map<String, Object> out) {
        long seen = U.lng(account(me).get("reported"));
        List<Map<String, Object>> visible = new ArrayList<>();
        long unread = 0;
        for (Map<String, Object> p : db.all("im_pendencies")) {
            Map<String, Object> g = db.get("im_groups", U.s(p.get("group")));
            boolean handler = g != null && isAdmin(g, me);
            boolean mine = me.equals(U.s(p.get("from")));
            if (mine || handler) {
                visible.add(p);
            }
            if (handler && !mine && !Boolean.TRUE.equals(p.get("handled")) && U.lng(p.get("add_time")) > seen) {
                unread++;
            }
        }
        visible.sort((a, b) -> Long.compare(U.lng(b.get("add_time")), U.lng(a.get("add_time"))));
        List<Object> page = new ArrayList<>();
        long next = 0;
        for (Map<String, Object> p : visible) {
            long t = U.lng(p.get("add_time"));
            if (timestamp != 0 && t >= timestamp) {
                continue;
            }
            if (num > 0 && page.size() >= num) {
                next = U.lng(((Map<?, ?>) page.get(page.size() - 1)).get("addTime"));
                break;
            }
            boolean handled = Boolean.TRUE.equals(p.get("handled"));
            page.add(U.m("key", p.get("id"), "groupId", p.get("group"), "fromUser", p.get("from"), "addTime", t,
                    "requestMsg", p.get("reason"), "pendencyType", "APPLY_BY_SELF", "operationType", p.get("op"),
                    "handledStatus", !handled ? "NOT_HANDLED" : me.equals(p.get("handler")) ? "HANDLED_BY_SELF" : "HANDLED_BY_OTHER"));
        }
        out.put("meta", U.m("nextStartTimestamp", next, "unReadCount", unread));
        out.put("pendencies", page);
    }

    private void handle(String me, String key, boolean accept) {
        Map<String, Object> p = db.get("im_pendencies", key);
        Map<String, Object> g = group(p == null ? "" : U.s(p.get("group")));
        refuseIf(!isAdmin(g, me), ERR_PERMISSION_DENIED);
        refuseIf(Boolean.TRUE.equals(p.get("handled")), ERR_GROUP_INVALID_PARAMETERS);
        p.put("handled", true);
        p.put("handler", me);
        p.put("op", accept ? "ACCEPT" : "REFUSE");
        String from = U.s(p.get("from"));
        if (accept) {
            members(g).putIfAbsent(from, member("Normal"));
        }
        system(U.s(g.get("id")), accept ? "JOIN_GROUP_ACCEPT_TYPE" : "JOIN_GROUP_REFUSE_TYPE", List.of(from));
    }

    // ---------------------------------------------------------------- the backend's calls (the service's server API)

    /** Sets a user's nick name and avatar. */
    void profile(String uid, String nick, String face) {
        if (!uid.isEmpty()) {
            synchronized (db) {
                Map<String, Object> u = account(uid);
                u.put("nick", nick);
                u.put("face", face);
                db.touch();
            }
        }
    }

    /**
     * Creates the group when new ("Public": joining through the SDK needs the owner's approval unless
     * freeEntry) or updates its profile, then makes its members match memberIds (the owner stays);
     * the members in muted are set to NotReceive (the app posts no notifications for them).
     */
    void syncGroup(String groupId, String owner, String name, String faceUrl, boolean freeEntry,
                   Collection<String> memberIds, Collection<String> muted) {
        if (groupId.isEmpty() || owner.isEmpty()) {
            return;
        }
        synchronized (db) {
            Map<String, Object> g = db.get("im_groups", groupId);
            if (g == null) {
                createGroup(owner, "Public", name.isEmpty() ? groupId : name, groupId);
                g = db.get("im_groups", groupId);
            }
            if (!name.isEmpty()) {
                g.put("name", name);
            }
            g.put("face", faceUrl);
            g.put("add", freeEntry ? "any" : "auth");
            Map<String, Map<String, Object>> members = members(g);
            for (String user : memberIds) {
                members.putIfAbsent(user, member("Normal"));
            }
            String groupOwner = U.s(g.get("owner"));
            members.keySet().removeIf(user -> !user.equals(groupOwner) && !memberIds.contains(user));
            for (Map.Entry<String, Map<String, Object>> m : members.entrySet()) {
                m.getValue().put("recv", muted.contains(m.getKey()) ? "NotReceive" : "ReceiveAndNotify");
            }
            db.touch();
        }
    }

    /**
     * Sends a message from sender to the group, the sender's own clients included (quietly nothing
     * when the group or membership is missing).
     */
    void sendToGroup(String groupId, String sender, List<Object> elems) {
        synchronized (db) {
            try {
                push(sender, send(sender, "Group", groupId, false, elems));
            } catch (Refused e) {
                System.err.println("[backend] IM message to " + groupId + " refused: " + e.code);
            }
        }
    }

    // ---------------------------------------------------------------- the push socket

    /** Runs one push connection (/imSocket/{user}/{sig}) to its end; head is the request head already read. */
    void serve(Socket socket, InputStream in, String head) throws IOException {
        String[] seg = head.split(" ", 3)[1].split("\\?")[0].split("/");
        String key = RoomHub.header(head, "Sec-WebSocket-Key");
        OutputStream out = socket.getOutputStream();
        if (key == null || seg.length < 3 || seg[seg.length - 1].isEmpty()) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String user = seg[seg.length - 2];
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.trim() + GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Set<OutputStream> set = pushes.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        // registered before the handshake answer: once the client sees it open, it gets every new message
        set.add(out);
        try {
            synchronized (out) {
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            while (in.read() >= 0) {
                // the client sends nothing the service needs; the socket lives until it is closed
            }
        } finally {
            set.remove(out);
        }
    }

    private void push(String user, Map<String, Object> message) {
        byte[] text = Store.GSON.toJson(message).getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : pushes.getOrDefault(user, Collections.emptySet())) {
            synchronized (out) {
                try {
                    RoomHub.writeFrame(out, 0x1, text);
                } catch (IOException e) {
                    pushes.get(user).remove(out);
                }
            }
        }
    }
}
