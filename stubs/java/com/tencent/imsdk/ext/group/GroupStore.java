// Stand-in for the Tencent IM SDK 4.x (old TIM API): the in-process group registry behind TIMGroupManager
// and TIMGroupManagerExt (not an SDK API). Groups with members (role, name card, receive option), join
// requests ("pendencies") and their handling. Changes post group tips to the group conversation and group
// system messages to the System conversation (through IMCore), and tell the current user's group
// assistant listener. Everything runs under IMCore.LOCK; callbacks run on the main looper.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GroupStore {
    static final String PRIVATE = "Private";
    static final String PUBLIC = "Public";
    static final String CHAT_ROOM = "ChatRoom";
    static final String AV_CHAT_ROOM = "AVChatRoom";

    static final class Group {
        final String id;
        final String type;
        final String owner;
        final long createTime;
        String name;
        String introduction;
        String notification;
        String faceUrl;
        TIMGroupAddOpt addOption;
        final Map<String, Member> members = new LinkedHashMap<>();

        Group(String id, String type, String owner, String name) {
            this.id = id;
            this.type = type;
            this.owner = owner;
            this.name = name;
            this.createTime = IMCore.now();
        }
    }

    static final class Member {
        final String user;
        final long joinTime;
        TIMGroupMemberRoleType role;
        String nameCard = "";
        TIMGroupReceiveMessageOpt recvOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;

        Member(String user, TIMGroupMemberRoleType role) {
            this.user = user;
            this.role = role;
            this.joinTime = IMCore.now();
        }
    }

    static final class Pendency {
        final long key;
        final String groupId;
        final String fromUser;
        String reason;
        long addTime;
        boolean handled;
        String handler = "";
        TIMGroupPendencyOperationType operation = TIMGroupPendencyOperationType.REFUSE;
        String handledMsg = "";

        Pendency(long key, String groupId, String fromUser) {
            this.key = key;
            this.groupId = groupId;
            this.fromUser = fromUser;
        }
    }

    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final List<Pendency> pendencies = new ArrayList<>();
    private static final Map<String, Long> reported = new HashMap<>();
    private static long groupSeq;
    private static long pendencySeq;
    private static long lastAddTime;

    private GroupStore() {
    }

    // ---- used by the core (IMCore) ------------------------------------------------------------------------

    /** Member ids of the group, or null when there is no such group. */
    public static Collection<String> memberIds(String groupId) {
        synchronized (IMCore.LOCK) {
            Group g = groups.get(groupId);
            return g == null ? null : new ArrayList<>(g.members.keySet());
        }
    }

    public static TIMGroupReceiveMessageOpt recvOpt(String groupId, String user) {
        synchronized (IMCore.LOCK) {
            Group g = groups.get(groupId);
            Member m = g == null ? null : g.members.get(user);
            return m == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : m.recvOpt;
        }
    }

    /** The group's name, or null when there is no such group. */
    public static String name(String groupId) {
        synchronized (IMCore.LOCK) {
            Group g = groups.get(groupId);
            return g == null ? null : g.name;
        }
    }

    // ---- TIMGroupManager ---------------------------------------------------------------------------------

    public static void create(String type, String name, String groupId, String introduction, String notification,
                              String faceUrl, TIMGroupAddOpt addOption, List<String> members,
                              TIMValueCallBack<String> cb) {
        Group g;
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            if (me == null) {
                IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!Arrays.asList(PRIVATE, PUBLIC, CHAT_ROOM, AV_CHAT_ROOM).contains(type) || name == null || name.isEmpty()) {
                IMCore.fail(cb, IMCore.ERR_GROUP_INVALID_PARAMETERS, "bad group type or empty name");
                return;
            }
            String id = groupId;
            if (id == null || id.isEmpty()) {
                do {
                    id = "@TGS#" + (++groupSeq);
                } while (groups.containsKey(id));
            } else if (groups.containsKey(id)) {
                IMCore.fail(cb, IMCore.ERR_GROUP_ID_IN_USE, "group id in use");
                return;
            }
            g = new Group(id, type, me, name);
            g.introduction = introduction;
            g.notification = notification;
            g.faceUrl = faceUrl;
            g.addOption = addOption != null ? addOption
                    : PRIVATE.equals(type) ? TIMGroupAddOpt.TIM_GROUP_ADD_FORBID
                    : PUBLIC.equals(type) ? TIMGroupAddOpt.TIM_GROUP_ADD_AUTH : TIMGroupAddOpt.TIM_GROUP_ADD_ANY;
            g.members.put(me, new Member(me, TIMGroupMemberRoleType.Owner));
            List<String> invited = new ArrayList<>();
            for (String user : members) {
                if (user != null && !user.isEmpty() && !g.members.containsKey(user)) {
                    IMCore.ensureUser(user);
                    g.members.put(user, new Member(user, TIMGroupMemberRoleType.Normal));
                    invited.add(user);
                }
            }
            groups.put(id, g);
            IMCore.groupSystem(id, TIMGroupSystemElemType.INVITED_TO_GROUP_TYPE, me, "", invited);
            notifyJoined(g, Collections.singletonList(me));
        }
        IMCore.ok(cb, g.id);
    }

    public static void applyJoin(String groupId, String reason, TIMCallBack cb) {
        int code = 0;
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            Group g = groups.get(groupId);
            if (me == null) {
                code = IMCore.ERR_NOT_LOGGED_IN;
            } else if (g == null) {
                code = IMCore.ERR_GROUP_NOT_FOUND;
            } else if (g.members.containsKey(me)) {
                code = IMCore.ERR_ALREADY_MEMBER;
            } else if (g.addOption == TIMGroupAddOpt.TIM_GROUP_ADD_FORBID) {
                code = IMCore.ERR_PERMISSION_DENIED;
            } else if (g.addOption == TIMGroupAddOpt.TIM_GROUP_ADD_ANY) {
                addMember(g, me, me);
            } else {
                Pendency p = null;
                for (Pendency q : pendencies) {
                    if (!q.handled && q.groupId.equals(groupId) && q.fromUser.equals(me)) {
                        p = q;
                    }
                }
                if (p == null) {
                    p = new Pendency(++pendencySeq, groupId, me);
                    pendencies.add(p);
                }
                p.reason = reason == null ? "" : reason;
                lastAddTime = Math.max(IMCore.now(), lastAddTime + 1);
                p.addTime = lastAddTime;
                IMCore.groupSystem(groupId, TIMGroupSystemElemType.JOIN_GROUP_REQUEST_TYPE, me, p.reason, admins(g));
            }
        }
        answer(code, cb);
    }

    public static void quit(String groupId, TIMCallBack cb) {
        int code = 0;
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            Group g = groups.get(groupId);
            if (me == null) {
                code = IMCore.ERR_NOT_LOGGED_IN;
            } else if (g == null) {
                code = IMCore.ERR_GROUP_NOT_FOUND;
            } else if (!g.members.containsKey(me)) {
                code = IMCore.ERR_PERMISSION_DENIED;
            } else if (me.equals(g.owner) && !AV_CHAT_ROOM.equals(g.type)) {
                code = IMCore.ERR_OWNER_CANNOT_QUIT;
            } else {
                List<String> left = Collections.singletonList(me);
                notifyLeft(g, left);
                g.members.remove(me);
                IMCore.groupTips(g.id, g.name, TIMGroupTipsType.Quit, me, left, g.members.keySet());
                IMCore.groupSystem(g.id, TIMGroupSystemElemType.QUIT_GROUP_TYPE, me, "", left);
            }
        }
        answer(code, cb);
    }

    public static void dismiss(String groupId, TIMCallBack cb) {
        int code = 0;
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            Group g = groups.get(groupId);
            if (me == null) {
                code = IMCore.ERR_NOT_LOGGED_IN;
            } else if (g == null) {
                code = IMCore.ERR_GROUP_NOT_FOUND;
            } else if (!me.equals(g.owner)) {
                code = IMCore.ERR_PERMISSION_DENIED;
            } else {
                notifyLeft(g, new ArrayList<>(g.members.keySet()));
                groups.remove(groupId);
                for (int i = pendencies.size() - 1; i >= 0; i--) {
                    if (pendencies.get(i).groupId.equals(groupId)) {
                        pendencies.remove(i);
                    }
                }
                IMCore.groupSystem(groupId, TIMGroupSystemElemType.DELETE_GROUP_TYPE, me, "", g.members.keySet());
            }
        }
        answer(code, cb);
    }

    // ---- the IM service's server API (not an SDK call) -------------------------------------------------------
    // The app's backend keeps its chat groups in the IM service through this: the group with its profile
    // and its member list follow the backend's chatroom (as the service's REST API would be used).

    /**
     * Creates the group when new ("Public": joining through the SDK needs the owner's approval unless
     * freeEntry) or updates its profile, then makes its members match memberIds (the owner stays);
     * the members in muted are set to NotReceive (the app posts no notifications for them).
     */
    public static void serverSyncGroup(String groupId, String owner, String name, String introduction, String faceUrl,
                                       boolean freeEntry, Collection<String> memberIds, Collection<String> muted) {
        if (groupId == null || groupId.isEmpty() || owner == null || owner.isEmpty()) {
            return;
        }
        synchronized (IMCore.LOCK) {
            Group g = groups.get(groupId);
            if (g == null) {
                IMCore.ensureUser(owner);
                g = new Group(groupId, PUBLIC, owner, name == null || name.isEmpty() ? groupId : name);
                g.members.put(owner, new Member(owner, TIMGroupMemberRoleType.Owner));
                groups.put(groupId, g);
            }
            if (name != null && !name.isEmpty()) {
                g.name = name;
            }
            g.introduction = introduction;
            g.faceUrl = faceUrl;
            g.addOption = freeEntry ? TIMGroupAddOpt.TIM_GROUP_ADD_ANY : TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;
            for (String user : memberIds) {
                if (user != null && !user.isEmpty() && !g.members.containsKey(user)) {
                    addMember(g, user, g.owner);
                }
            }
            List<String> left = new ArrayList<>();
            for (String user : g.members.keySet()) {
                if (!user.equals(g.owner) && !memberIds.contains(user)) {
                    left.add(user);
                }
            }
            if (!left.isEmpty()) {
                notifyLeft(g, left);
                g.members.keySet().removeAll(left);
                IMCore.groupTips(g.id, g.name, TIMGroupTipsType.Kick, g.owner, left, g.members.keySet());
            }
            for (Member m : g.members.values()) {
                m.recvOpt = muted.contains(m.user) ? TIMGroupReceiveMessageOpt.NotReceive : TIMGroupReceiveMessageOpt.ReceiveAndNotify;
            }
        }
    }

    // ---- TIMGroupManagerExt ------------------------------------------------------------------------------

    static void detailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> out = new ArrayList<>();
        synchronized (IMCore.LOCK) {
            if (groupIds != null) {
                for (String id : groupIds) {
                    Group g = groups.get(id);
                    if (g != null) {
                        out.add(new TIMGroupDetailInfo(g));
                    }
                }
            }
        }
        if (out.isEmpty()) {
            IMCore.fail(cb, IMCore.ERR_GROUP_NOT_FOUND, "group does not exist");
        } else {
            IMCore.ok(cb, out);
        }
    }

    static void selfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        TIMGroupSelfInfo info;
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            info = code != 0 ? null : new TIMGroupSelfInfo(groups.get(groupId).members.get(IMCore.current()));
        }
        if (code != 0) {
            IMCore.fail(cb, code, "not a member of the group");
        } else {
            IMCore.ok(cb, info);
        }
    }

    static void groupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        List<TIMGroupBaseInfo> out = new ArrayList<>();
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            if (me == null) {
                IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (Group g : groups.values()) {
                if (g.members.containsKey(me)) {
                    out.add(new TIMGroupBaseInfo(g));
                }
            }
        }
        IMCore.ok(cb, out);
    }

    static void members(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            if (code == 0) {
                for (Member m : groups.get(groupId).members.values()) {
                    out.add(info(m));
                }
            }
        }
        if (code != 0) {
            IMCore.fail(cb, code, "not a member of the group");
        } else {
            IMCore.ok(cb, out);
        }
    }

    /** Adds users at once (Public groups: owner/admin only; AVChatRoom: nobody). */
    static void invite(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        List<TIMGroupMemberResult> out = new ArrayList<>();
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            if (code == 0) {
                Group g = groups.get(groupId);
                String me = IMCore.current();
                if (AV_CHAT_ROOM.equals(g.type) || (PUBLIC.equals(g.type) && !isAdmin(g, me))) {
                    code = IMCore.ERR_PERMISSION_DENIED;
                } else {
                    List<String> added = new ArrayList<>();
                    for (String user : users) {
                        if (g.members.containsKey(user)) {
                            out.add(new TIMGroupMemberResult(user, 2));
                        } else {
                            IMCore.ensureUser(user);
                            g.members.put(user, new Member(user, TIMGroupMemberRoleType.Normal));
                            added.add(user);
                            out.add(new TIMGroupMemberResult(user, 1));
                        }
                    }
                    if (!added.isEmpty()) {
                        IMCore.groupTips(g.id, g.name, TIMGroupTipsType.Join, me, added, g.members.keySet());
                        IMCore.groupSystem(g.id, TIMGroupSystemElemType.INVITED_TO_GROUP_TYPE, me, "", added);
                        notifyJoined(g, added);
                    }
                }
            }
        }
        if (code != 0) {
            IMCore.fail(cb, code, "cannot invite into this group");
        } else {
            IMCore.ok(cb, out);
        }
    }

    /** Removes users (owner: anyone but himself; admin: plain members). */
    static void kick(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        List<TIMGroupMemberResult> out = new ArrayList<>();
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            if (code == 0) {
                Group g = groups.get(groupId);
                String me = IMCore.current();
                if (!isAdmin(g, me)) {
                    code = IMCore.ERR_PERMISSION_DENIED;
                } else {
                    List<String> removed = new ArrayList<>();
                    for (String user : users) {
                        Member m = g.members.get(user);
                        if (m == null) {
                            out.add(new TIMGroupMemberResult(user, 2));
                        } else if (user.equals(me) || m.role == TIMGroupMemberRoleType.Owner
                                || (m.role == TIMGroupMemberRoleType.Admin && !me.equals(g.owner))) {
                            out.add(new TIMGroupMemberResult(user, 0));
                        } else {
                            removed.add(user);
                            out.add(new TIMGroupMemberResult(user, 1));
                        }
                    }
                    if (!removed.isEmpty()) {
                        notifyLeft(g, removed);
                        g.members.keySet().removeAll(removed);
                        IMCore.groupTips(g.id, g.name, TIMGroupTipsType.Kick, me, removed, g.members.keySet());
                        IMCore.groupSystem(g.id, TIMGroupSystemElemType.KICK_OFF_FROM_GROUP_TYPE, me, "", removed);
                    }
                }
            }
        }
        if (code != 0) {
            IMCore.fail(cb, code, "only the owner or an admin may remove members");
        } else {
            IMCore.ok(cb, out);
        }
    }

    static final int NAME = 0;
    static final int INTRODUCTION = 1;
    static final int NOTIFICATION = 2;
    static final int FACE_URL = 3;

    /** Changes a group profile field (owner/admin; in a Private group any member). */
    static void modify(String groupId, int field, String value, TIMCallBack cb) {
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            if (code == 0) {
                Group g = groups.get(groupId);
                String me = IMCore.current();
                String v = value == null ? "" : value;
                if (!PRIVATE.equals(g.type) && !isAdmin(g, me)) {
                    code = IMCore.ERR_PERMISSION_DENIED;
                } else if (field == NAME && v.isEmpty()) {
                    code = IMCore.ERR_GROUP_INVALID_PARAMETERS;
                } else {
                    if (field == NAME) {
                        g.name = v;
                    } else if (field == INTRODUCTION) {
                        g.introduction = v;
                    } else if (field == NOTIFICATION) {
                        g.notification = v;
                    } else {
                        g.faceUrl = v;
                    }
                    IMCore.groupTips(g.id, g.name, TIMGroupTipsType.ModifyGroupInfo, me,
                            Collections.<String>emptyList(), g.members.keySet());
                    notifyUpdated(g);
                }
            }
        }
        answer(code, cb);
    }

    static void modifyReceiveOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            if (code == 0 && opt != null) {
                groups.get(groupId).members.get(IMCore.current()).recvOpt = opt;
            }
        }
        answer(code, cb);
    }

    /** A member changes his own name card; the owner/admin may change anyone's. */
    static void modifyNameCard(String groupId, String user, String nameCard, TIMCallBack cb) {
        int code;
        synchronized (IMCore.LOCK) {
            code = memberCheck(groupId);
            if (code == 0) {
                Group g = groups.get(groupId);
                String me = IMCore.current();
                Member m = g.members.get(user);
                if (m == null) {
                    code = IMCore.ERR_GROUP_INVALID_PARAMETERS;
                } else if (!me.equals(user) && !isAdmin(g, me)) {
                    code = IMCore.ERR_PERMISSION_DENIED;
                } else {
                    m.nameCard = nameCard == null ? "" : nameCard;
                    IMCore.groupTips(g.id, g.name, TIMGroupTipsType.ModifyMemberInfo, me,
                            Collections.singletonList(user), g.members.keySet());
                    final TIMGroupAssistantListener l = IMCore.assistant();
                    if (l != null && g.members.containsKey(me)) {
                        final List<TIMGroupMemberInfo> infos = Collections.singletonList(info(m));
                        final String id = g.id;
                        IMCore.post(() -> l.onMemberUpdate(id, infos));
                    }
                }
            }
        }
        answer(code, cb);
    }

    /**
     * Join requests the current user made or may handle (owner/admin of the group), newest first, a page
     * of numPerPage (0: all) older than timestamp (0: from the newest).
     */
    static void pendencyList(long timestamp, long numPerPage, TIMValueCallBack<TIMGroupPendencyListGetSucc> cb) {
        TIMGroupPendencyListGetSucc result;
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            if (me == null) {
                IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            long seen = reported.containsKey(me) ? reported.get(me) : 0;
            List<Pendency> visible = new ArrayList<>();
            long unread = 0;
            for (Pendency p : pendencies) {
                Group g = groups.get(p.groupId);
                boolean handler = g != null && isAdmin(g, me);
                if (p.fromUser.equals(me) || handler) {
                    visible.add(p);
                }
                if (handler && !p.fromUser.equals(me) && !p.handled && p.addTime > seen) {
                    unread++;
                }
            }
            Collections.sort(visible, (a, b) -> Long.compare(b.addTime, a.addTime));
            List<TIMGroupPendencyItem> page = new ArrayList<>();
            long next = 0;
            for (Pendency p : visible) {
                if (timestamp != 0 && p.addTime >= timestamp) {
                    continue;
                }
                if (numPerPage > 0 && page.size() >= numPerPage) {
                    next = page.get(page.size() - 1).getAddTime();
                    break;
                }
                page.add(new TIMGroupPendencyItem(p, me));
            }
            result = new TIMGroupPendencyListGetSucc(new TIMGroupPendencyMeta(next, seen, unread), page);
        }
        IMCore.ok(cb, result);
    }

    /** Marks the join requests up to timestamp as read. */
    static void report(long timestamp, TIMCallBack cb) {
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            if (me == null) {
                IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Long old = reported.get(me);
            reported.put(me, Math.max(old == null ? 0 : old, timestamp));
        }
        IMCore.ok(cb);
    }

    static void handle(long key, boolean accept, String msg, TIMCallBack cb) {
        int code = 0;
        synchronized (IMCore.LOCK) {
            String me = IMCore.current();
            Pendency p = null;
            for (Pendency q : pendencies) {
                if (q.key == key) {
                    p = q;
                }
            }
            Group g = p == null ? null : groups.get(p.groupId);
            if (me == null) {
                code = IMCore.ERR_NOT_LOGGED_IN;
            } else if (g == null) {
                code = IMCore.ERR_GROUP_NOT_FOUND;
            } else if (!isAdmin(g, me)) {
                code = IMCore.ERR_PERMISSION_DENIED;
            } else if (p.handled) {
                code = IMCore.ERR_GROUP_INVALID_PARAMETERS;
            } else {
                p.handled = true;
                p.handler = me;
                p.operation = accept ? TIMGroupPendencyOperationType.ACCEPT : TIMGroupPendencyOperationType.REFUSE;
                p.handledMsg = msg == null ? "" : msg;
                List<String> applicant = Collections.singletonList(p.fromUser);
                if (accept) {
                    if (!g.members.containsKey(p.fromUser)) {
                        addMember(g, p.fromUser, me);
                    }
                    IMCore.groupSystem(g.id, TIMGroupSystemElemType.JOIN_GROUP_ACCEPT_TYPE, me, p.handledMsg, applicant);
                } else {
                    IMCore.groupSystem(g.id, TIMGroupSystemElemType.JOIN_GROUP_REFUSE_TYPE, me, p.handledMsg, applicant);
                }
            }
        }
        answer(code, cb);
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    private static void answer(int code, TIMCallBack cb) {
        if (code == 0) {
            IMCore.ok(cb);
        } else {
            IMCore.fail(cb, code, code == IMCore.ERR_ALREADY_MEMBER ? "already a group member" : "group operation refused");
        }
    }

    /** 0 when the current user is a member of the group. */
    private static int memberCheck(String groupId) {
        String me = IMCore.current();
        Group g = groups.get(groupId);
        if (me == null) {
            return IMCore.ERR_NOT_LOGGED_IN;
        }
        if (g == null) {
            return IMCore.ERR_GROUP_NOT_FOUND;
        }
        return g.members.containsKey(me) ? 0 : IMCore.ERR_PERMISSION_DENIED;
    }

    private static boolean isAdmin(Group g, String user) {
        Member m = g.members.get(user);
        return m != null && (m.role == TIMGroupMemberRoleType.Owner || m.role == TIMGroupMemberRoleType.Admin);
    }

    private static List<String> admins(Group g) {
        List<String> out = new ArrayList<>();
        for (Member m : g.members.values()) {
            if (m.role == TIMGroupMemberRoleType.Owner || m.role == TIMGroupMemberRoleType.Admin) {
                out.add(m.user);
            }
        }
        return out;
    }

    private static void addMember(Group g, String user, String opUser) {
        IMCore.ensureUser(user);
        g.members.put(user, new Member(user, TIMGroupMemberRoleType.Normal));
        List<String> joined = Collections.singletonList(user);
        IMCore.groupTips(g.id, g.name, TIMGroupTipsType.Join, opUser, joined, g.members.keySet());
        notifyJoined(g, joined);
    }

    private static TIMGroupMemberInfo info(Member m) {
        return new TIMGroupMemberInfo(m.user, m.role, m.nameCard, m.joinTime);
    }

    private static TIMGroupCacheInfo cache(Group g, String user) {
        return new TIMGroupCacheInfo(new TIMGroupDetailInfo(g), new TIMGroupSelfInfo(g.members.get(user)));
    }

    /** Assistant listener after users joined g (already members). */
    private static void notifyJoined(Group g, List<String> joined) {
        final TIMGroupAssistantListener l = IMCore.assistant();
        final String me = IMCore.current();
        if (l == null || me == null || !g.members.containsKey(me)) {
            return;
        }
        final String id = g.id;
        if (joined.contains(me)) {
            final TIMGroupCacheInfo info = cache(g, me);
            IMCore.post(() -> l.onGroupAdd(info));
        }
        final List<TIMGroupMemberInfo> infos = new ArrayList<>();
        for (String user : joined) {
            if (!user.equals(me)) {
                infos.add(info(g.members.get(user)));
            }
        }
        if (!infos.isEmpty()) {
            IMCore.post(() -> l.onMemberJoin(id, infos));
        }
    }

    /** Assistant listener before users leave g (still members). */
    private static void notifyLeft(Group g, List<String> left) {
        final TIMGroupAssistantListener l = IMCore.assistant();
        final String me = IMCore.current();
        if (l == null || me == null || !g.members.containsKey(me)) {
            return;
        }
        final String id = g.id;
        if (left.contains(me)) {
            IMCore.post(() -> l.onGroupDelete(id));
        } else {
            final List<String> users = new ArrayList<>(left);
            IMCore.post(() -> l.onMemberQuit(id, users));
        }
    }

    private static void notifyUpdated(Group g) {
        final TIMGroupAssistantListener l = IMCore.assistant();
        final String me = IMCore.current();
        if (l != null && me != null && g.members.containsKey(me)) {
            final TIMGroupCacheInfo info = cache(g, me);
            IMCore.post(() -> l.onGroupUpdate(info));
        }
    }
}
