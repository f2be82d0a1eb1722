/*
 * Serves the app's backend calls in process: the constructor first pushes the stored users and
 * chat rooms to ImBridge, then registers one handler per "module/action" tail, and call() runs the
 * matching handler while holding the store's monitor. A handler fills the answer through Ctx,
 * which finds the caller by looking up the token parameter in the tokens collection and then the
 * users collection; me() and uid() refuse with code -1 when there is no such caller. A Fail turns
 * the answer into its code and both messages, any other exception gives code 500, and the store is
 * saved after every call whether it succeeded or not. Paid routes go through paid(): pay type 0
 * takes the amount from the wallet at once, while types 1 and 2 store the request as an unpaid
 * order. pay/notify later runs that stored request again with prepaid set, and if the replay
 * fails, the amount goes back to the payer's wallet.
 */
package stubs.server;

import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import stubs.server.Store.U;

/**
 * The HTTP JSON endpoints of the backend stand-in, one route per "module/action" tail. Each
 * route is an operation on the store; every answer is computed from the store and the request.
 */
final class Api {
    interface H {
        void run(Ctx c) throws Exception;
    }

    /** A refusal: the code and messages go into the envelope instead of the payload. */
    static final class Fail extends RuntimeException {
        final String code;
        final String en;

        Fail(String code, String cn, String en) {
            super(cn);
            this.code = code;
            this.en = en;
        }
    }

    static Fail no(String cn, String en) {
        return new Fail("0", cn, en);
    }

    static void refuseIf(boolean cond, String cn, String en) {
        if (cond) {
            throw no(cn, en);
        }
    }

    static Fail payUnavailable() {
        return new Fail("0", "支付不可用", "payment unavailable");
    }

    private static final long DAY = 86400000L;
    private static final long SMS_TTL = 5 * 60000L;

    final Store db;
    final RoomHub hub;
    private final Map<String, H> routes = new HashMap<>();

    Api(Store db, RoomHub hub) {
        this.db = db;
        this.hub = hub;
        for (Map<String, Object> u : db.all("users")) {
            ImBridge.profile(u);
        }
        for (Map<String, Object> room : db.all("chatrooms")) {
            imSync(room);
        }
        registerAuth();
        registerUser();
        registerSport();
        registerTrain();
        registerRing();
        registerOnline();
        registerLive();
        registerGroup();
        registerTrainer();
        registerShop();
        registerPay();
        registerPet();
        registerChallenge();
    }

    boolean has(String tail) {
        return routes.containsKey(tail);
    }

    Set<String> tails() {
        return routes.keySet();
    }

    Map<String, Object> call(String tail, Map<String, String> params) {
        synchronized (db) {
            Ctx c = new Ctx(params);
            c.tail = tail;
            try {
                routes.get(tail).run(c);
            } catch (Fail f) {
                c.out.clear();
                c.out.put("code", f.code);
                c.out.put("message", f.getMessage());
                c.out.put("message_en", f.en);
            } catch (Exception e) {
                c.out.clear();
                c.out.put("code", "500");
                c.out.put("message", "服务器错误");
                c.out.put("message_en", "server error: " + e);
            }
            try {
                db.save();
            } catch (Exception e) {
                System.err.println("[backend] could not save data: " + e);
            }
            return c.out;
        }
    }

    private void on(String tails, H h) {
        for (String t : tails.trim().split("\\s+")) {
            routes.put(t, h);
        }
    }

    /** One request: merged params, the caller (by token) and the envelope being built. */
    final class Ctx {
        final Map<String, String> p;
        final Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> user;
        String tail;
        /** Set when a paid order's request runs again on the payment service's notice. */
        boolean prepaid;

        Ctx(Map<String, String> p) {
            this.p = p;
            out.put("code", "200");
            out.put("message", "成功");
            out.put("message_en", "success");
            Map<String, Object> tok = db.get("tokens", s("token"));
            user = tok == null ? null : db.get("users", U.s(tok.get("user_id")));
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        long n(String k) {
            return U.lng(s(k));
        }

        String need(String k) {
            refuseIf(!has(k), "缺少参数" + k, "missing parameter " + k);
            return s(k);
        }

        Map<String, Object> me() {
            if (user == null) {
                throw new Fail("-1", "请先登录", "please log in");
            }
            return user;
        }

        String uid() {
            return U.s(me().get("user_id"));
        }

        String vid() {
            return user == null ? "" : U.s(user.get("user_id"));
        }

        Ctx put(String k, Object v) {
            out.put(k, v);
            return this;
        }

        void putAll(Map<String, Object> m) {
            out.putAll(m);
        }

        void msg(String cn, String en) {
            out.put("message", cn);
            out.put("message_en", en);
        }
    }

    // ---------------------------------------------------------------- generic operations

    /** page/num paging: page starts at 1, num defaults to 20, an explicit num of 0 means all. */
    List<Map<String, Object>> page(Ctx c, List<Map<String, Object>> rows) {
        boolean hasNum = c.p.containsKey("num") && c.has("num");
        long num = hasNum ? c.n("num") : 20;
        if (hasNum && num <= 0) {
            return rows;
        }
        long page = Math.max(1, c.n("page"));
        long from = (page - 1) * num;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + num)));
    }

    void list(Ctx c, String key, List<Map<String, Object>> rows, Function<Map<String, Object>, Map<String, Object>> f) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : page(c, rows)) {
            out.add(f == null ? r : f.apply(r));
        }
        c.put(key, out);
    }

    List<Object> all(List<Map<String, Object>> rows, Function<Map<String, Object>, Map<String, Object>> f) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            out.add(f == null ? r : f.apply(r));
        }
        return out;
    }

    Map<String, Object> doc(String col, String id, String cn) {
        Map<String, Object> d = db.get(col, id);
        refuseIf(d == null, cn + "不存在", "not found");
        return d;
    }

    static void patch(Ctx c, Map<String, Object> d, String... keys) {
        for (String k : keys) {
            if (c.p.containsKey(k)) {
                d.put(k, c.s(k));
            }
        }
    }

    static void inc(Map<String, Object> d, String k, long by) {
        d.put(k, Math.max(0, U.lng(d.get(k)) + by));
    }

    static List<Map<String, Object>> sortDesc(List<Map<String, Object>> l, String key) {
        l.sort(Comparator.comparing((Map<String, Object> d) -> U.s(d.get(key))).reversed());
        return l;
    }

    static String key(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object o : parts) {
            sb.append(sb.length() == 0 ? "" : "_").append(U.s(o));
        }
        return sb.toString();
    }

    Map<String, Object> cfg(String id) {
        Map<String, Object> d = db.get("config", id);
        return d == null ? new LinkedHashMap<>() : d;
    }

    // ---------------------------------------------------------------- users and aggregates

    Map<String, Object> brief(String uid) {
        Map<String, Object> u = db.get("users", uid);
        if (u == null) {
            return U.m("user_id", uid, "username", "", "icon_url", "", "istrainer", "0");
        }
        return U.m("user_id", uid, "username", u.get("username"), "icon_url", u.get("icon_url"),
                "istrainer", U.s(u.get("istrainer")).isEmpty() ? "0" : u.get("istrainer"));
    }

    /** A copy of doc with the author's name, icon and coach flag. */
    Map<String, Object> with(Map<String, Object> doc) {
        Map<String, Object> r = new LinkedHashMap<>(doc);
        r.putAll(brief(U.s(doc.get("user_id"))));
        return r;
    }

    boolean follows(String from, String to) {
        return !from.isEmpty() && db.get("follows", key(from, to)) != null;
    }

    Function<Map<String, Object>, Map<String, Object>> withFollow(Ctx c) {
        return d -> {
            Map<String, Object> r = with(d);
            r.put("isfollow", follows(c.vid(), U.s(d.get("user_id"))) ? "1" : "0");
            return r;
        };
    }

    List<Map<String, Object>> sportsOf(String uid) {
        return sortDesc(db.find("sports", "user_id", uid), "record_time");
    }

    /** Totals over a user's records: calorie, duration, distance, count, days, today_*. */
    Map<String, Long> totals(String uid) {
        Map<String, Long> t = new HashMap<>();
        Set<String> days = new HashSet<>();
        String today = U.today();
        for (Map<String, Object> s : db.find("sports", "user_id", uid)) {
            if ("1".equals(U.s(s.get("type")))) {
                continue; // coach advice, not exercise
            }
            String day = U.s(s.get("record_time")).length() >= 10 ? U.s(s.get("record_time")).substring(0, 10) : "";
            days.add(day);
            t.merge("calorie", U.lng(s.get("calorie")), Long::sum);
            t.merge("duration", U.lng(s.get("duration_time")), Long::sum);
            t.merge("distance", U.lng(s.get("distance")), Long::sum);
            t.merge("count", 1L, Long::sum);
            if (today.equals(day)) {
                t.merge("today_calorie", U.lng(s.get("calorie")), Long::sum);
                t.merge("today_duration", U.lng(s.get("duration_time")), Long::sum);
            }
        }
        t.put("days", (long) days.size());
        for (String k : new String[]{"calorie", "duration", "distance", "count", "today_calorie", "today_duration"}) {
            t.putIfAbsent(k, 0L);
        }
        return t;
    }

    Map<String, Long> dayCalories(String uid) {
        Map<String, Long> m = new TreeMap<>();
        for (Map<String, Object> s : db.find("sports", "user_id", uid)) {
            String rt = U.s(s.get("record_time"));
            if (rt.length() >= 10 && !"1".equals(U.s(s.get("type")))) {
                m.merge(rt.substring(0, 10), U.lng(s.get("calorie")), Long::sum);
            }
        }
        return m;
    }

    Map<String, Object> levelFor(long calorie) {
        Map<String, Object> best = null;
        for (Map<String, Object> l : db.all("levels")) {
            if (U.lng(l.get("min_calorie")) <= calorie
                    && (best == null || U.lng(l.get("min_calorie")) >= U.lng(best.get("min_calorie")))) {
                best = l;
            }
        }
        return best == null ? U.m("leval_name", "", "level_pic", "") : best;
    }

    long stepsToday(String uid) {
        Map<String, Object> d = db.get("steps", key(uid, U.today()));
        return d == null ? 0 : U.lng(d.get("stepnum"));
    }

    /** The profile the app stores in prefs and shows on the home pages. */
    Map<String, Object> profile(Map<String, Object> u, boolean self) {
        String uid = U.s(u.get("user_id"));
        Map<String, Long> t = totals(uid);
        Map<String, Object> lv = levelFor(t.get("calorie"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"user_id", "username", "name", "icon_url", "sex", "birth", "height", "weight",
                "city", "speciality", "istrainer", "introduction"}) {
            r.put(k, U.s(u.get(k)));
        }
        if (U.s(r.get("istrainer")).isEmpty()) {
            r.put("istrainer", "0");
        }
        r.put("expert_id", "1".equals(U.s(u.get("istrainer"))) ? uid : "");
        // coaches may broadcast (broadcast/createBroadcast checks the same)
        r.put("broadcast_en", "1".equals(U.s(u.get("istrainer"))) ? "1" : "0");
        r.put("follows", db.find("follows", "user_id", uid).size());
        r.put("fans", db.find("follows", "follow_id", uid).size());
        r.put("articles", db.find("articles", "user_id", uid).size());
        r.put("leval_name", lv.get("leval_name"));
        r.put("level_pic", lv.get("level_pic"));
        r.put("sporttime_count", t.get("duration"));
        r.put("training_count", t.get("count"));
        r.put("days_count", t.get("days"));
        r.put("today_calorie", t.get("today_calorie"));
        r.put("today_timelength", t.get("today_duration"));
        r.put("today_stepnumber", stepsToday(uid));
        r.put("advice_count", db.find("sports", "type", "1", "expert_id", uid).size());
        r.put("train_count", db.find("utmembers", "user_id", uid).size());
        r.put("student_count", db.find("relations", "expert_id", uid).size());
        if (self) {
            r.put("phone", U.s(u.get("phone")));
            r.put("wxbind", U.s(u.get("wxbind")).isEmpty() ? "0" : u.get("wxbind"));
            r.put("qqbind", U.s(u.get("qqbind")).isEmpty() ? "0" : u.get("qqbind"));
            r.put("money", U.lng(u.get("wallet")));
            r.put("credits", U.lng(u.get("credits")));
        }
        return r;
    }

    Map<String, Object> trainerOf(Map<String, Object> u) {
        if (!"1".equals(U.s(u.get("istrainer")))) {
            return new LinkedHashMap<>();
        }
        String uid = U.s(u.get("user_id"));
        return U.m("expert_id", uid, "name", U.s(u.get("name")).isEmpty() ? u.get("username") : u.get("name"),
                "speciality", U.s(u.get("speciality")), "introduction", U.s(u.get("introduction")),
                "student_count", db.find("relations", "expert_id", uid).size());
    }

    void loginAnswer(Ctx c, Map<String, Object> u) {
        String token = U.token();
        db.put("tokens", token, U.m("user_id", u.get("user_id")));
        Map<String, Object> user = profile(u, true);
        user.put("token", token);
        c.put("user", user);
        c.put("trainer", trainerOf(u));
        // IM signature: opaque to the app, which only hands it to the IM SDK stand-in.
        c.put("userSig", U.sha256("usersig:" + u.get("user_id") + ":" + token));
        c.put("token", token);
    }

    // ---------------------------------------------------------------- SMS codes

    void issueCode(String phone) {
        // No SMS is sent: the six-digit code, padded with leading zeros, is only printed to the
        // backend's console, where a tester reads it. It stays valid for five minutes (SMS_TTL), a
        // new request for the same phone replaces it, and checkCode deletes it after its first
        // correct use.
        String code = String.format("%06d", Store.RND.nextInt(1000000));
        db.put("smscodes", phone, U.m("code", code, "expire", System.currentTimeMillis() + SMS_TTL));
        System.out.println("[backend] SMS code for " + phone + ": " + code);
    }

    void checkCode(String phone, String code) {
        Map<String, Object> d = db.get("smscodes", phone);
        refuseIf(d == null || code.isEmpty() || !U.s(d.get("code")).equals(code), "验证码错误", "wrong verification code");
        refuseIf(U.lng(d.get("expire")) < System.currentTimeMillis(), "验证码已过期", "verification code expired");
        db.remove("smscodes", phone);
    }

    static void phoneOk(String phone) {
        // Only the form of the number is checked, 1 followed by ten digits (for example
        // 13800000000). Nothing here checks that a carrier uses the number or that it can receive
        // a message.
        refuseIf(!phone.matches("1\\d{10}"), "手机号格式不正确", "invalid phone number");
    }

    // ---------------------------------------------------------------- login

    private void registerAuth() {
        on("login/phoneLogin", c -> {
            Map<String, Object> u = db.first("users", "phone", c.s("phone"));
            refuseIf(u == null || !Store.checkPassword(u, c.s("password")), "手机号或密码错误", "wrong phone or password");
            loginAnswer(c, u);
            c.msg("登录成功", "logged in");
        });
        on("login/checkPhone", c -> {
            phoneOk(c.s("phone"));
            if (db.first("users", "phone", c.s("phone")) != null) {
                throw new Fail("201", "该手机号已注册", "phone already registered");
            }
        });
        on("login/getPhoneCode", c -> {
            phoneOk(c.s("phone"));
            issueCode(c.s("phone"));
            c.msg("验证码已发送", "code sent");
        });
        on("login/phoneRegister", c -> {
            String phone = c.s("phone");
            phoneOk(phone);
            refuseIf(db.first("users", "phone", phone) != null, "该手机号已注册", "phone already registered");
            c.need("password");
            checkCode(phone, c.s("code"));
            Map<String, Object> u = U.m("phone", phone, "username", "用户" + phone.substring(7), "icon_url", "",
                    "sex", "0", "istrainer", "0", "wallet", 0L, "credits", 0L);
            Store.setPassword(u, c.s("password"));
            db.add("users", u);
            ImBridge.profile(u);
            c.put("user_id", u.get("user_id"));
            c.msg("注册成功", "registered");
        });
        on("login/resetPassword", c -> {
            Map<String, Object> u = db.first("users", "phone", c.s("phone"));
            refuseIf(u == null, "该手机号未注册", "phone not registered");
            c.need("password");
            checkCode(c.s("phone"), c.s("code"));
            Store.setPassword(u, c.s("password"));
            db.touch();
            c.msg("密码已重置", "password reset");
        });
        on("login/socialLogin", c -> {
            String channel = c.need("channel");
            String sid = key(channel, c.need("uid"));
            Map<String, Object> link = db.get("socials", sid);
            Map<String, Object> u = link == null ? null : db.get("users", U.s(link.get("user_id")));
            if (u == null) {
                if (!c.has("phone")) {
                    throw new Fail("-2", "请绑定手机号", "bind a phone number first");
                }
                phoneOk(c.s("phone"));
                checkCode(c.s("phone"), c.s("code"));
                u = db.first("users", "phone", c.s("phone"));
                if (u == null) {
                    u = db.add("users", U.m("phone", c.s("phone"), "username", "用户" + c.s("phone").substring(7),
                            "icon_url", "", "sex", "0", "istrainer", "0", "wallet", 0L, "credits", 0L));
                    ImBridge.profile(u);
                }
                db.put("socials", sid, U.m("user_id", u.get("user_id"), "channel", channel));
                u.put("2".equals(channel) ? "wxbind" : "qqbind", "1");
            }
            loginAnswer(c, u);
        });
        on("login/logout", c -> {
            c.me();
            db.remove("tokens", c.s("token"));
        });
        on("login/cancelAccount", c -> {
            String uid = c.uid();
            checkCode(U.s(c.me().get("phone")), c.s("code"));
            db.removeAll("tokens", "user_id", uid);
            db.removeAll("socials", "user_id", uid);
            db.remove("users", uid);
            c.msg("账号已注销", "account deleted");
        });
        on("login/changePhonePre", c -> {
            checkCode(U.s(c.me().get("phone")), c.s("code"));
            c.me().put("_phone_change_until", System.currentTimeMillis() + 10 * 60000L);
            db.touch();
        });
        on("login/changePhone", c -> {
            Map<String, Object> u = c.me();
            refuseIf(U.lng(u.get("_phone_change_until")) < System.currentTimeMillis(),
                    "请先验证原手机号", "verify the current phone first");
            phoneOk(c.s("phone"));
            refuseIf(db.first("users", "phone", c.s("phone")) != null, "该手机号已注册", "phone already registered");
            checkCode(c.s("phone"), c.s("code"));
            u.put("phone", c.s("phone"));
            u.remove("_phone_change_until");
            db.touch();
            c.msg("手机号已更换", "phone changed");
        });
    }

    // ---------------------------------------------------------------- user

    private void registerUser() {
        on("user/getUserinfo", c -> {
            boolean other = c.has("user_id") && !c.s("user_id").equals(c.vid());
            Map<String, Object> u = other ? doc("users", c.s("user_id"), "用户") : c.me();
            String uid = U.s(u.get("user_id"));
            Map<String, Object> prof = profile(u, !other);
            c.putAll(prof);
            c.put("isfollow", follows(c.vid(), uid) ? "1" : "0");
            c.put("isMyTrainer", db.get("relations", key(uid, c.vid())) != null ? "1" : "0");
            c.put("isMyStudent", db.get("relations", key(c.vid(), uid)) != null ? "1" : "0");
            if (!other) {
                Map<String, Object> user = new LinkedHashMap<>(prof);
                user.put("token", c.s("token"));
                c.put("user", user);
                c.put("trainer", trainerOf(u));
            }
            if ("1".equals(c.s("getindex"))) {
                List<Map<String, Object>> sports = sportsOf(uid);
                c.put("sportList", all(sports.subList(0, Math.min(20, sports.size())), this::with));
                c.put("calorieList", calorieRows(u, 1, 20));
            }
        });
        on("user/updateUserinfo", c -> {
            Map<String, Object> u = c.me();
            refuseIf(c.p.containsKey("username") && c.s("username").isEmpty(), "昵称不能为空", "name must not be empty");
            patch(c, u, "username", "name", "sex", "birth", "height", "weight", "icon_url", "city", "speciality",
                    "introduction");
            db.touch();
            ImBridge.profile(u);
            c.putAll(profile(u, true));
        });
        on("user/getBadges", c -> {
            String uid = c.has("user_id") ? c.s("user_id") : c.uid();
            Map<String, Long> t = totals(uid);
            List<Object> got = new ArrayList<>();
            List<Object> not = new ArrayList<>();
            for (Map<String, Object> b : db.all("badges")) {
                Long v = t.get(U.s(b.get("metric")));
                boolean ok = v != null && v >= U.lng(b.get("threshold"));
                (ok ? got : not).add(U.m("badge_id", b.get("badge_id"), "badge_name", b.get("badge_name"),
                        "badge_pic", ok ? b.get("badge_pic") : b.get("badge_gray_pic"), "badge_desc", b.get("badge_desc")));
            }
            c.put("getbadge", U.m("badges", got));
            c.put("ungetbadges", not);
            c.put("getBadgetNum", got.size());
        });
        on("user/uploadFootstep", c -> {
            String id = key(c.uid(), U.today());
            Map<String, Object> d = db.get("steps", id);
            if (d == null) {
                d = db.put("steps", id, U.m("user_id", c.uid(), "date", U.today(), "stepnum", 0L));
            }
            d.put("stepnum", Math.max(U.lng(d.get("stepnum")), c.n("stepnum")));
            db.touch();
        });
        on("user/userFeedback", c -> {
            db.add("feedbacks", U.m("user_id", c.uid(), "content", c.need("content"), "contact", c.s("contact")));
            c.msg("感谢您的反馈", "thanks for the feedback");
        });
        on("user/getAppVersion", c -> {
            Map<String, Object> v = cfg("app_version");
            for (String k : new String[]{"version_code", "version_name", "version_desc", "download_link", "force_update"}) {
                c.put(k, U.s(v.get(k)));
            }
            // the package lies on this backend: its address as the caller reached it
            c.put("download_link", "http://" + c.s("_host") + "/" + v.get("download_link"));
        });
        on("user/myEquipments", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> e : db.newest("equipments", "user_id", c.uid())) {
                Map<String, Object> r = new LinkedHashMap<>(e);
                Map<String, Object> type = db.first("equtypes", "equtype_ident", e.get("equtype_ident"));
                r.put("panelNum", type == null ? "" : U.s(type.get("panelNum")));
                if (!c.has("panelNum") || "0".equals(c.s("panelNum")) || c.s("panelNum").equals(r.get("panelNum"))) {
                    rows.add(r);
                }
            }
            list(c, "equipments", rows, null);
        });
        on("user/authEquipment", c -> {
            Map<String, Object> q = doc("qrcodes", c.need("qrcode_id"), "设备二维码");
            Map<String, Object> bound = db.first("equipments", "equ_ident", q.get("equ_ident"));
            if (bound != null) {
                throw no(c.uid().equals(U.s(bound.get("user_id"))) ? "设备已绑定" : "设备已被他人绑定",
                        "device already bound");
            }
            Map<String, Object> type = db.first("equtypes", "equtype_ident", q.get("equtype_ident"));
            db.add("equipments", U.m("user_id", c.uid(), "equ_ident", q.get("equ_ident"),
                    "equtype_ident", q.get("equtype_ident"), "equ_name", type == null ? "" : type.get("equ_name"),
                    "equ_pic", type == null ? "" : type.get("equ_pic")));
            c.msg("绑定成功", "device bound");
        });
        on("user/untieEquipment", c -> {
            Map<String, Object> e = doc("equipments", c.need("equ_id"), "设备");
            refuseIf(!c.uid().equals(U.s(e.get("user_id"))), "不是你的设备", "not your device");
            db.remove("equipments", c.s("equ_id"));
        });
        on("user/bluetoothConnect", c -> {
            db.put("btstates", key(c.uid(), c.s("equ_ident")), U.m("user_id", c.uid(), "equ_ident", c.s("equ_ident"),
                    "isconnect", c.s("isconnect"), "create_time", U.now()));
        });
        on("user/getSportrank", c -> {
            String me = c.uid();
            long type = c.n("type");
            long since = type == 0 ? U.parse(U.today()) : type == 1 ? U.parse(U.today()) - 6 * DAY
                    : type == 2 ? U.parse(U.today()) - 29 * DAY : 0;
            Map<String, Long> sum = new HashMap<>();
            for (Map<String, Object> s : db.all("sports")) {
                if (!"1".equals(U.s(s.get("type"))) && U.parse(U.s(s.get("record_time"))) >= since) {
                    sum.merge(U.s(s.get("user_id")), U.lng(s.get("calorie")), Long::sum);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : db.all("users")) {
                Map<String, Object> r = brief(U.s(u.get("user_id")));
                r.put("calorie", sum.getOrDefault(U.s(u.get("user_id")), 0L));
                rows.add(r);
            }
            rows.sort((a, b) -> Long.compare(U.lng(b.get("calorie")), U.lng(a.get("calorie"))));
            int place = 0;
            for (Map<String, Object> r : rows) {
                r.put("rank", ++place);
                if (me.equals(r.get("user_id"))) {
                    c.put("my_sportnum", r.get("rank")).put("my_calorie", r.get("calorie"));
                }
            }
            list(c, "sportranks", rows, null);
        });
    }

    // ---------------------------------------------------------------- sport records and equipment

    /** Per-day calorie totals, newest day first, num days per page, back to the first day. */
    List<Object> calorieRows(Map<String, Object> u, long page, long num) {
        Map<String, Long> perDay = dayCalories(U.s(u.get("user_id")));
        String first = U.s(u.get("create_time")).length() >= 10 ? U.s(u.get("create_time")).substring(0, 10) : U.today();
        if (!perDay.isEmpty() && perDay.keySet().iterator().next().compareTo(first) < 0) {
            first = perDay.keySet().iterator().next();
        }
        List<Object> rows = new ArrayList<>();
        long today = U.parse(U.today());
        for (long i = 0; i < num; i++) {
            long t = today - ((Math.max(1, page) - 1) * num + i) * DAY;
            String day = U.day(t);
            if (day.compareTo(first) < 0) {
                break;
            }
            rows.add(U.m("date", day, "day", day.substring(5), "calorie", perDay.getOrDefault(day, 0L)));
        }
        return rows;
    }

    Map<String, Object> equType(String ident) {
        return db.first("equtypes", "equtype_ident", ident);
    }

    private void registerSport() {
        on("index/getSportlist", c -> {
            String uid = c.has("user_id") ? c.s("user_id") : c.uid();
            list(c, "sportList", sportsOf(uid), this::with);
            c.put("leval_name", levelFor(totals(uid).get("calorie")).get("leval_name"));
        });
        on("index/getOutdoorSportlist", c -> {
            c.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : sortDesc(db.all("sports"), "record_time")) {
                if (U.s(s.get("type")).matches("[234]")) {
                    rows.add(s);
                }
            }
            list(c, "sportList", rows, this::with);
        });
        on("index/getCalorielist", c -> {
            Map<String, Object> u = c.has("user_id") ? doc("users", c.s("user_id"), "用户") : c.me();
            c.put("calorieList", calorieRows(u, c.n("page"), c.has("num") ? Math.max(1, c.n("num")) : 20));
        });
        on("index/reportSport", c -> {
            String type = c.need("type");
            refuseIf(!type.matches("[234]"), "运动类型错误", "invalid sport type");
            Map<String, Object> s = U.m("user_id", c.uid(), "type", type, "record_time", U.now(),
                    "duration_time", c.s("duration_time"), "calorie", c.s("calorie"), "distance", c.s("distance"),
                    "avg_speed", c.s("avg_speed"), "step_number", c.s("step_number"), "pic_url", c.s("pic_url"));
            db.add("sports", s);
            c.put("sport_id", s.get("sport_id"));
            c.put("pic_url", s.get("pic_url"));
        });
        on("index/getAlllevels", c -> list(c, "levelList", db.all("levels"), null));

        on("equ/getPanelNum", c -> {
            Map<String, Object> t = equType(c.need("equtype_ident"));
            refuseIf(t == null, "未识别的设备类型", "unknown device type");
            for (String k : new String[]{"panelNum", "equ_name", "equ_pic", "circle_distance", "circle_calorie",
                    "unit_weight", "unit_calorie"}) {
                if (t.containsKey(k)) {
                    c.put(k, t.get(k));
                }
            }
            c.put("equ_ident", c.s("equ_ident"));
        });
        on("equ/uploadEquData", c -> {
            String uid = c.uid();
            Map<String, Object> data;
            try {
                data = U.map(Store.GSON.fromJson(c.need("equ_data"), Map.class).get("data"));
            } catch (RuntimeException e) {
                throw no("数据格式错误", "malformed equ_data");
            }
            refuseIf(data.isEmpty(), "数据格式错误", "malformed equ_data");
            Map<String, Object> t = equType(c.s("equtype_ident"));
            Map<String, Object> s = U.m("user_id", uid, "type", "0", "record_time", U.now(), "equ_ident", c.s("equ_ident"),
                    "equ_name", t == null ? "" : t.get("equ_name"), "equ_pic", t == null ? "" : t.get("equ_pic"));
            String[][] map = {{"sport_time", "duration_time"}, {"burn_cal", "calorie"}, {"run_distance", "distance"},
                    {"avg_speed", "avg_speed"}, {"speed", "speed"}, {"incline", "incline"}, {"numbers", "numbers"},
                    {"avg_weight", "avg_weight"}, {"heart_rate", "heart_rate"}};
            for (String[] kv : map) {
                if (!U.s(data.get(kv[0])).isEmpty()) {
                    s.put(kv[1], U.s(data.get(kv[0])));
                }
            }
            db.add("sports", s);
            c.put("sport_id", s.get("sport_id"));
        });
        on("equ/sendEquProgram", c -> {
            Map<String, Object> day = doc("udays", c.need("tds_id"), "训练日");
            db.add("equprograms", U.m("user_id", c.uid(), "equ_ident", c.need("equ_ident"), "tds_id", c.s("tds_id"),
                    "equ_command", day.get("equ_command")));
            c.put("equ_command", U.s(day.get("equ_command")));
        });
        on("equ/getVideos", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> v : db.find("videos", "video_type", c.has("video_type") ? c.s("video_type") : "0")) {
                String ident = U.s(v.get("equtype_ident"));
                if (ident.isEmpty() || ident.equals(c.s("equtype_ident"))) {
                    // the player takes the link as it is: the video's address on this backend
                    Map<String, Object> row = new HashMap<>(v);
                    row.put("video_link", "http://" + c.s("_host") + "/" + v.get("video_link"));
                    rows.add(row);
                }
            }
            c.put("videos", all(rows, null));
        });
    }

    // ---------------------------------------------------------------- train plans

    Map<String, Object> planView(Map<String, Object> p) {
        Map<String, Object> r = new LinkedHashMap<>(p);
        r.remove("daysports");
        Map<String, Object> t = db.get("equtypes", U.s(p.get("equtype_id")));
        r.put("panelNum", t == null ? "" : U.s(t.get("panelNum")));
        return r;
    }

    long completeRate(String utrainId, String uid) {
        List<Map<String, Object>> days = db.find("udays", "utrain_id", utrainId);
        if (days.isEmpty()) {
            return 0;
        }
        long done = 0;
        for (Map<String, Object> d : days) {
            if (db.get("udone", key(d.get("tds_id"), uid)) != null) {
                done++;
            }
        }
        return done * 1000 / days.size();
    }

    Map<String, Object> utrainView(Map<String, Object> ut, String uid) {
        Map<String, Object> plan = db.get("trainplans", U.s(ut.get("tplan_id")));
        Map<String, Object> r = plan == null ? new LinkedHashMap<>() : planView(plan);
        r.putAll(ut);
        r.put("username", brief(U.s(ut.get("user_id"))).get("username"));
        r.put("complete_rate", completeRate(U.s(ut.get("utrain_id")), uid));
        return r;
    }

    private void registerTrain() {
        on("train/getTraintypes", c -> c.put("traintypes", all(db.all("traintypes"), null)));
        on("train/getTrainplans", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : db.all("trainplans")) {
                boolean ok = (!c.has("ttype_id") || "0".equals(c.s("ttype_id")) || c.s("ttype_id").equals(U.s(p.get("ttype_id"))))
                        && (!c.has("equtype_id") || "0".equals(c.s("equtype_id")) || c.s("equtype_id").equals(U.s(p.get("equtype_id"))));
                if (ok) {
                    rows.add(p);
                }
            }
            list(c, "trainplans", rows, this::planView);
        });
        on("train/getTraindetail", c -> {
            Map<String, Object> p = doc("trainplans", c.need("tplan_id"), "训练计划");
            c.putAll(planView(p));
            List<Object> days = new ArrayList<>();
            for (Object o : U.list(p.get("daysports"))) {
                Map<String, Object> d = new LinkedHashMap<>(U.map(o));
                d.put("tds_id", p.get("tplan_id") + "-" + U.s(d.get("daysort")));
                d.put("status", "0");
                days.add(d);
            }
            c.put("daysports", days);
        });
        on("train/getTrainbannerDetail", c -> {
            Map<String, Object> b = doc("banners", c.need("banner_id"), "内容");
            c.putAll(b);
        });
        on("train/createTrain", c -> {
            String uid = c.uid();
            Map<String, Object> p = doc("trainplans", c.need("tplan_id"), "训练计划");
            String start = c.has("start_time") ? c.s("start_time") : U.today();
            Map<String, Object> ut = db.add("utrains", U.m("user_id", uid, "tplan_id", p.get("tplan_id"), "start_time", start));
            String utId = U.s(ut.get("utrain_id"));
            for (Object o : U.list(p.get("daysports"))) {
                Map<String, Object> d = new LinkedHashMap<>(U.map(o));
                d.put("utrain_id", utId);
                db.add("udays", d);
            }
            db.put("utmembers", key(utId, uid), U.m("utrain_id", utId, "user_id", uid, "status", "1"));
            inc(p, "join_person", 1);
            for (String to : c.s("invite_users").replaceAll("[\\[\\]\"]", "").split(",")) {  // the app sends a JSON array of ids
                if (!to.trim().isEmpty() && !to.trim().equals(uid) && db.get("users", to.trim()) != null) {
                    db.add("tinvites", U.m("utrain_id", utId, "user_id", uid, "to_user_id", to.trim(), "status", "0"));
                }
            }
            c.putAll(utrainView(ut, uid));
            c.put("tinvite_id", "");
        });
        on("train/uTraindetail", c -> {
            String uid = c.uid();
            Map<String, Object> ut = doc("utrains", c.need("utrain_id"), "训练");
            String utId = U.s(ut.get("utrain_id"));
            c.putAll(utrainView(ut, uid));
            Map<String, Object> plan = db.get("trainplans", U.s(ut.get("tplan_id")));
            c.put("equtype_id", plan == null ? "" : U.s(plan.get("equtype_id")));
            List<Object> days = new ArrayList<>();
            for (Map<String, Object> d : db.find("udays", "utrain_id", utId)) {
                Map<String, Object> r = new LinkedHashMap<>(d);
                boolean done = db.get("udone", key(d.get("tds_id"), uid)) != null;
                r.put("status", done ? "1" : "0");
                List<Object> equs = new ArrayList<>();
                for (Object e : U.list(d.get("daysportEqus"))) {
                    Map<String, Object> em = new LinkedHashMap<>(U.map(e));
                    em.put("daysport_equ_status", done ? "1" : "0");
                    equs.add(em);
                }
                r.put("daysportEqus", equs);
                days.add(r);
            }
            c.put("daysports", days);
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> m : db.find("utmembers", "utrain_id", utId)) {
                Map<String, Object> r = brief(U.s(m.get("user_id")));
                r.put("status", "1");
                r.put("complete_rate", completeRate(utId, U.s(m.get("user_id"))));
                people.add(r);
            }
            for (Map<String, Object> i : db.find("tinvites", "utrain_id", utId, "status", "0")) {
                Map<String, Object> r = brief(U.s(i.get("to_user_id")));
                r.put("status", "0");
                r.put("complete_rate", 0);
                people.add(r);
            }
            c.put("peopleList", people);
            Map<String, Object> inv = db.first("tinvites", "utrain_id", utId, "to_user_id", uid, "status", "0");
            c.put("tinvite_id", inv == null ? "" : inv.get("tinvite_id"));
            c.put("ismember", db.get("utmembers", key(utId, uid)) != null ? "1" : "0");
        });
        on("train/cancelTrain", c -> {
            String uid = c.uid();
            Map<String, Object> ut = doc("utrains", c.need("utrain_id"), "训练");
            String utId = U.s(ut.get("utrain_id"));
            if (uid.equals(U.s(ut.get("user_id")))) {
                for (Map<String, Object> d : db.find("udays", "utrain_id", utId)) {
                    for (Map<String, Object> m : db.find("utmembers", "utrain_id", utId)) {
                        db.remove("udone", key(d.get("tds_id"), m.get("user_id")));
                    }
                    db.remove("udays", U.s(d.get("tds_id")));
                }
                db.removeAll("utmembers", "utrain_id", utId);
                db.removeAll("tinvites", "utrain_id", utId);
                db.remove("utrains", utId);
            } else if (db.remove("utmembers", key(utId, uid)) == null) {
                throw no("你未参加该训练", "you are not in this plan");
            }
        });
        on("train/joinInvite", c -> {
            String uid = c.uid();
            Map<String, Object> inv = doc("tinvites", c.need("tinvite_id"), "邀请");
            refuseIf(!uid.equals(U.s(inv.get("to_user_id"))) || !"0".equals(U.s(inv.get("status"))),
                    "邀请无效", "invalid invite");
            boolean accept = "1".equals(c.s("status"));
            inv.put("status", accept ? "1" : "2");
            String utId = U.s(inv.get("utrain_id"));
            if (accept && db.get("utrains", utId) != null) {
                db.put("utmembers", key(utId, uid), U.m("utrain_id", utId, "user_id", uid, "status", "1"));
            }
            db.touch();
            c.put("utrain_id", utId);
        });
        on("train/getTraininvites", c -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> i : db.newest("tinvites", "to_user_id", c.uid(), "status", "0")) {
                Map<String, Object> ut = db.get("utrains", U.s(i.get("utrain_id")));
                Map<String, Object> p = ut == null ? null : db.get("trainplans", U.s(ut.get("tplan_id")));
                if (p == null) {
                    continue;
                }
                Map<String, Object> r = with(i);
                r.put("train_name", p.get("train_name"));
                r.put("banner_pic", p.get("banner_pic"));
                r.put("train_days", p.get("train_days"));
                rows.add(r);
            }
            c.put("invites", rows);
        });
        on("train/myTrains", c -> {
            String uid = c.uid();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : db.newest("utmembers", "user_id", uid)) {
                Map<String, Object> ut = db.get("utrains", U.s(m.get("utrain_id")));
                if (ut != null) {
                    rows.add(ut);
                }
            }
            list(c, "trains", rows, ut -> utrainView(ut, uid));
        });
        on("train/daysportFinish", c -> {
            String uid = c.uid();
            Map<String, Object> d = doc("udays", c.need("tds_id"), "训练日");
            String utId = U.s(d.get("utrain_id"));
            refuseIf(db.get("utmembers", key(utId, uid)) == null, "你未参加该训练", "you are not in this plan");
            if (db.get("udone", key(d.get("tds_id"), uid)) == null) {
                db.put("udone", key(d.get("tds_id"), uid), U.m("tds_id", d.get("tds_id"), "user_id", uid));
            }
            c.put("complete_rate", completeRate(utId, uid));
        });
    }

    // ---------------------------------------------------------------- wearable band

    private static final String[] RING_KEYS = {"remind_lost", "handon_screen", "disturb_mode", "disturb_begintime",
            "disturb_endtime", "remind_sedentary", "sedentary_begintime", "sedentary_endtime", "alarm_clock"};

    Map<String, Object> ring(Ctx c) {
        String id = key(c.uid(), c.need("ident"));
        Map<String, Object> d = db.get("ringsettings", id);
        if (d == null) {
            d = new LinkedHashMap<>(cfg("ring_defaults"));
            d.remove("id");
            d.remove("create_time");
            d.put("user_id", c.uid());
            d.put("ident", c.s("ident"));
            db.put("ringsettings", id, d);
        }
        return d;
    }

    void append(Ctx c, String param, String col, String... fields) {
        String uid = c.uid();
        List<?> items;
        try {
            items = U.list(JsonParser.parseString(c.need(param)).isJsonArray()
                    ? Store.GSON.fromJson(c.s(param), List.class) : null);
        } catch (RuntimeException e) {
            throw no("数据格式错误", "malformed " + param);
        }
        int added = 0;
        for (Object o : items) {
            Map<String, Object> in = U.map(o);
            String ct = U.s(in.get("create_time"));
            if (ct.isEmpty() || db.get(col, key(uid, ct)) != null) {
                continue;
            }
            Map<String, Object> d = U.m("user_id", uid);
            for (String f : fields) {
                d.put(f, U.s(in.get(f)));
            }
            d.put("create_time", ct);
            db.put(col, key(uid, ct), d);
            added++;
        }
        c.put("count", added);
    }

    void records(Ctx c, String col, String key, Function<Map<String, Object>, Map<String, Object>> f) {
        list(c, key, sortDesc(db.find(col, "user_id", c.uid()), "create_time"), f);
    }

    private void registerRing() {
        on("sportring/getSetting", c -> c.putAll(ring(c)));
        on("sportring/modifySetting", c -> {
            Map<String, Object> d = ring(c);
            patch(c, d, RING_KEYS);
            db.touch();
            c.putAll(d);
        });
        on("sportring/addHeartrate", c -> append(c, "heartrate_array", "heartrates", "heartrate"));
        on("sportring/addBloodoxygen", c -> append(c, "bloodoxygen_array", "bloodoxygens", "saturation"));
        on("sportring/addBloodpressure", c -> append(c, "bloodpressure_array", "bloodpressures", "sbp", "dbp"));
        on("sportring/addSleep", c -> append(c, "sleep_array", "sleeps", "deepsleep", "lightsleep", "sleeptime"));
        on("sportring/heartrateList", c -> records(c, "heartrates", "heartrateList", null));
        on("sportring/bloodoxygenList", c -> records(c, "bloodoxygens", "bloodoxygenList", null));
        on("sportring/bloodpressureList", c -> records(c, "bloodpressures", "bloodpressureList", null));
        on("sportring/sleepList", c -> records(c, "sleeps", "sleepList", d -> {
            Map<String, Object> r = new LinkedHashMap<>(d);
            if (U.s(r.get("lightsleep")).isEmpty()) {
                r.put("lightsleep", Math.max(0, U.lng(d.get("sleeptime")) - U.lng(d.get("deepsleep"))));
            }
            r.put("date", U.s(d.get("create_time")).length() >= 10 ? U.s(d.get("create_time")).substring(0, 10) : "");
            return r;
        }));
    }

    // ---------------------------------------------------------------- group runs

    private void registerOnline() {
        on("online/roomList", c -> {
            c.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : db.newest("rooms")) {
                if (!"map".equals(U.s(r.get("gametype_id")))
                        && (!c.has("gametype_id") || c.s("gametype_id").equals(U.s(r.get("gametype_id"))))) {
                    rows.add(r);
                }
            }
            list(c, "roomList", rows, r -> {
                Map<String, Object> m = new LinkedHashMap<>(r);
                m.put("online_person", hub.online(U.s(r.get("gameroom_id"))));
                m.put("haspass", U.s(r.get("room_pass")).isEmpty() ? "0" : "1");
                return m;
            });
        });
        on("online/createRoom", c -> {
            Map<String, Object> u = c.me();
            long allow = c.n("allow_person");
            refuseIf(allow < 2 || allow > 100, "房间人数应为2-100", "allow_person must be 2-100");
            Map<String, Object> r = db.add("rooms", U.m("room_name", c.need("room_name"), "user_id", u.get("user_id"),
                    "icon_url", u.get("icon_url"), "gametype_id", c.s("gametype_id"), "allow_person", allow,
                    "game_mode", c.s("game_mode"), "room_pass", c.s("room_pass"), "equ_ident", c.s("equ_ident"),
                    "equtype_ident", c.s("equtype_ident")));
            c.putAll(r);
            c.put("online_person", 0);
        });
        on("online/getAuthorization", c -> {
            String uid = c.uid();
            String room = c.s("gameroom_id");
            if (!room.isEmpty()) {
                Map<String, Object> r = doc("rooms", room, "房间");
                refuseIf(!U.s(r.get("room_pass")).isEmpty() && !U.s(r.get("room_pass")).equals(c.s("room_pass")),
                        "房间密码错误", "wrong room password");
                refuseIf(!hub.isIn(room, uid) && hub.online(room) >= U.lng(r.get("allow_person")),
                        "房间已满", "room is full");
            }
            // Without gameroom_id the ticket is for the fixed map rooms (the app sends none there).
            for (Map<String, Object> t : db.all("tickets")) {
                if (U.lng(t.get("expire")) < System.currentTimeMillis()) {
                    db.remove("tickets", U.s(t.get("authorization")));
                }
            }
            String ticket = U.token();
            db.put("tickets", ticket, U.m("user_id", uid, "gameroom_id", room,
                    "expire", System.currentTimeMillis() + DAY));
            c.put("authorization", ticket);
            c.put("gameroom_id", room);
        });
        on("online/roomStatis", c -> {
            List<Map<String, Object>> rows = db.find("roomstatis", "gameroom_id", c.need("gameroom_id"));
            rows.sort(Comparator.comparingLong(d -> U.lng(d.get("endTime"))));
            list(c, "roomStatis", rows, d -> {
                Map<String, Object> r = with(d);
                r.put("endTime", U.lng(d.get("endTime")));
                return r;
            });
        });
        on("online/updateGameStatis", c -> {
            String uid = c.uid();
            String room = c.need("gameroom_id");
            doc("rooms", room, "房间");
            Map<String, Object> st;
            try {
                st = U.map(Store.GSON.fromJson(c.need("game_statis"), Map.class));
            } catch (RuntimeException e) {
                throw no("数据格式错误", "malformed game_statis");
            }
            Map<String, Object> d = U.m("gameroom_id", room, "user_id", uid, "game_data", c.s("game_data"));
            for (String k : new String[]{"endCalorie", "endDistance", "endTime", "endSpeed", "endHeart", "endSlope"}) {
                d.put(k, U.s(st.get(k)));
            }
            d.put("endTime", U.lng(st.get("endTime")));
            db.put("roomstatis", key(room, uid), d);
        });
    }

    /** Validates a socket ticket for a room; returns the user or null. Called under the store lock. */
    Map<String, Object> ticketUser(String room, String ticket) {
        Map<String, Object> t = db.get("tickets", ticket);
        if (t == null || U.lng(t.get("expire")) < System.currentTimeMillis()) {
            return null;
        }
        Map<String, Object> r = db.get("rooms", room);
        String tr = U.s(t.get("gameroom_id"));
        boolean ok = r != null && (tr.equals(room) || (tr.isEmpty() && "map".equals(U.s(r.get("gametype_id")))));
        return ok ? db.get("users", U.s(t.get("user_id"))) : null;
    }

    // ---------------------------------------------------------------- broadcasts and activities

    Map<String, Object> live(Ctx c, Map<String, Object> b) {
        Map<String, Object> r = with(b);
        String group = U.s(b.get("chat_group_id"));
        r.put("ismember", !group.isEmpty() && db.first("members", "group_id", group, "user_id", c.vid()) != null ? "1" : "0");
        return r;
    }

    List<Map<String, Object>> broadcasts(Object... kv) {
        return db.newest("broadcasts", kv);
    }

    boolean signedUp(String activityId, String uid) {
        return db.get("signups", key(activityId, uid)) != null;
    }

    private void registerLive() {
        on("broadcast/liveList", c -> {
            List<Map<String, Object>> rows = c.has("chat_group_id")
                    ? broadcasts("status", "1", "chat_group_id", c.s("chat_group_id")) : broadcasts("status", "1");
            list(c, "broadcastList", rows, b -> live(c, b));
        });
        on("broadcast/hotList", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> b : db.all("broadcasts")) {
                if (U.s(b.get("status")).matches("[13]") && U.s(b.get("activity_id")).isEmpty()) {
                    rows.add(b);
                }
            }
            rows.sort((a, b) -> Long.compare(U.lng(b.get("view_count")), U.lng(a.get("view_count"))));
            c.put("broadcastList", all(rows.subList(0, Math.min(6, rows.size())), b -> live(c, b)));
        });
        on("broadcast/playbackList", c -> list(c, "broadcastList", broadcasts("status", "3"), b -> live(c, b)));
        on("broadcast/myBroadcastList", c -> list(c, "broadcastList",
                broadcasts("user_id", c.uid(), "status", c.has("broadcast_status") ? c.s("broadcast_status") : "2"),
                b -> live(c, b)));
        on("broadcast/createBroadcast", c -> {
            String uid = c.uid();
            refuseIf(!"1".equals(U.s(c.me().get("istrainer"))), "只有教练可以发布直播", "only coaches can broadcast");
            boolean now = "1".equals(c.s("broadcast_type"));
            String begin = now ? U.now() : c.need("begin_time");
            refuseIf(U.parse(begin) < 0, "开始时间格式错误", "invalid begin_time");
            String stream = "live_" + uid + "_" + U.token().substring(0, 8);
            Map<String, Object> b = db.add("broadcasts", U.m("user_id", uid, "stream_id", stream, "title", c.need("title"),
                    "cover_pic", c.s("cover_pic"), "status", "2", "begin_time", begin, "orientation", c.s("orientation"),
                    "broadcast_type", c.s("broadcast_type"), "chat_group_id", c.s("chat_group_id"), "view_count", 0L,
                    "flv_url", cfg("media").get("live_base") + stream + ".flv", "playback_url", "", "dstype_id", c.s("dstype_id")));
            c.put("broadcast_id", b.get("broadcast_id"));
            c.put("stream_id", stream);
            if (now) {
                goLive(c, b);
            }
        });
        on("broadcast/refreshBroadcastUrl", c -> {
            Map<String, Object> b = myBroadcast(c);
            patch(c, b, "title", "cover_pic");
            goLive(c, b);
            db.touch();
        });
        on("broadcast/cancelBroadcast", c -> {
            Map<String, Object> b = myBroadcast(c);
            if ("1".equals(U.s(b.get("status")))) {
                // a live that ends keeps its recording as a replay
                b.put("status", "3");
                b.put("playback_url", b.get("flv_url"));
                db.touch();
            } else {
                db.remove("broadcasts", U.s(b.get("broadcast_id")));
            }
        });
        on("broadcast/broadcastDetail", c -> {
            Map<String, Object> b = db.first("broadcasts", "stream_id", c.need("stream_id"));
            refuseIf(b == null, "直播不存在", "broadcast not found");
            c.putAll(live(c, b));
        });
        on("broadcast/viewBroadcast", c -> {
            Map<String, Object> b = c.has("broadcast_id") ? db.get("broadcasts", c.s("broadcast_id"))
                    : db.first("broadcasts", "stream_id", c.s("stream_id"));
            refuseIf(b == null, "直播不存在", "broadcast not found");
            inc(b, "view_count", 1);
            c.put("view_count", b.get("view_count"));
        });
        on("broadcast/recommendTrainers", c -> list(c, "trainers", db.find("users", "istrainer", "1"), u -> {
            Map<String, Object> r = brief(U.s(u.get("user_id")));
            r.put("speciality", U.s(u.get("speciality")));
            r.put("expert_id", u.get("user_id"));
            r.put("isfollow", follows(c.vid(), U.s(u.get("user_id"))) ? "1" : "0");
            return r;
        }));
        on("broadcast/dstypeList", c -> c.put("dstypelist", all(db.all("dstypes"), null)));

        on("activity/getActivitys", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : db.newest("activitys")) {
                boolean ok = U.s(a.get("status")).matches("[234]")
                        && (!c.has("activity_type") || c.s("activity_type").equals(U.s(a.get("activity_type"))))
                        && (!"1".equals(c.s("hot_recommend")) || "1".equals(U.s(a.get("hot_recommend"))));
                if (ok) {
                    rows.add(a);
                }
            }
            list(c, "activitys", rows, a -> activityView(c, a));
        });
        on("activity/activityDetail", c -> {
            Map<String, Object> a = doc("activitys", c.need("activity_id"), "活动");
            String aid = U.s(a.get("activity_id"));
            c.putAll(activityView(c, a));
            c.put("activity", U.m("profile", a.get("profile"), "description", a.get("description"),
                    "status", a.get("status"), "duration_time", a.get("duration_time")));
            List<Map<String, Object>> people = db.newest("signups", "activity_id", aid);
            c.put("signupPeoples", all(people.subList(0, Math.min(10, people.size())), withFollow(c)));
            List<Map<String, Object>> videos = db.find("broadcasts", "activity_id", aid);
            videos.sort(Comparator.comparingLong(v -> U.lng(v.get("course_sort"))));
            List<Map<String, Object>> shown = c.has("num") ? page(c, videos) : videos;
            boolean signedUp = signedUp(aid, c.vid());
            c.put("activityVideos", all(shown, v -> {
                // a trial clip is for those who have not signed up: the others play the lesson in full
                Map<String, Object> r = live(c, v);
                if (signedUp) {
                    r.put("pre_try", "");
                    r.put("pre_try_time", "");
                }
                return r;
            }));
            List<Object> teachers = new ArrayList<>();
            for (Object t : U.list(a.get("teacher_ids"))) {
                Map<String, Object> u = db.get("users", U.s(t));
                if (u != null) {
                    Map<String, Object> r = brief(U.s(t));
                    r.put("speciality", U.s(u.get("speciality")));
                    teachers.add(r);
                }
            }
            c.put("teachers", teachers);
        });
        on("activity/signupPeoples", c -> list(c, "signupPeoples",
                db.newest("signups", "activity_id", c.need("activity_id")), withFollow(c)));
        on("activity/activitySignup", c -> {
            Map<String, Object> u = c.me();
            Map<String, Object> a = doc("activitys", c.need("activity_id"), "活动");
            String aid = U.s(a.get("activity_id"));
            refuseIf(!"2".equals(U.s(a.get("status"))), "当前不可报名", "sign-up is closed");
            refuseIf(signedUp(aid, c.uid()), "你已报名", "already signed up");
            long price = U.lng(a.get("signup_price"));
            String pay = c.has("pay_type") ? c.s("pay_type") : "-1";
            if (!paid(c, u, price, "报名：" + a.get("title"))) {
                return;
            }
            db.put("signups", key(aid, c.uid()), U.m("activity_id", aid, "user_id", c.uid(), "pay_type", pay, "amount", price));
            inc(a, "signup_num", 1);
            c.msg("报名成功", "signed up");
        });
        on("activity/createActivity", c -> {
            long price = c.n("signup_price");
            refuseIf(price < 0, "价格不能为负", "price must not be negative");
            Map<String, Object> a = U.m("user_id", c.uid(), "title", c.need("title"),
                    "activity_type", c.need("activity_type"), "cover_pic", c.s("cover_pic"),
                    "signup_begin", c.s("signup_begin"), "signup_end", c.s("signup_end"),
                    "activity_time", c.s("activity_time"), "location", c.s("location"), "signup_price", price,
                    "contact_tel", c.s("contact_tel"), "profile", c.s("profile"), "description", c.s("description"),
                    "signup_num", 0L, "status", "1".equals(U.s(cfg("review").get("auto_approve"))) ? "2" : "1",
                    "teacher_ids", List.of(c.uid()));
            db.add("activitys", a);
            c.put("activity_id", a.get("activity_id"));
            c.msg("已提交，等待审核", "submitted for review");
        });
        on("activity/cancelActivity", c -> {
            Map<String, Object> a = doc("activitys", c.need("activity_id"), "活动");
            refuseIf(!c.uid().equals(U.s(a.get("user_id"))), "只能取消自己发布的活动", "not your activity");
            refuseIf(!"1".equals(U.s(a.get("status"))), "当前状态不可取消", "cannot cancel in this state");
            a.put("status", "0");
            db.touch();
        });
        on("activity/myActivitys", c -> {
            String uid = c.uid();
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("1".equals(c.s("type"))) {
                rows = db.newest("activitys", "user_id", uid);
            } else {
                for (Map<String, Object> s : db.newest("signups", "user_id", uid)) {
                    Map<String, Object> a = db.get("activitys", U.s(s.get("activity_id")));
                    if (a != null) {
                        rows.add(a);
                    }
                }
            }
            list(c, "activitys", rows, a -> activityView(c, a));
        });
    }

    /** Puts a broadcast on air: its room (IM group id) and push URL, answered with the live keys. */
    void goLive(Ctx c, Map<String, Object> b) {
        String stream = U.s(b.get("stream_id"));
        Map<String, Object> type = db.get("dstypes", U.s(b.get("dstype_id")));
        b.put("status", "1");
        b.put("begin_time", U.now());
        b.put("group_id", "@LIVE#" + stream);
        // The push address is built here rather than obtained from a live-streaming service. The
        // .example top-level domain is reserved and never resolves, so no encoder can really push
        // to this address. The flv_url set at creation comes from the media config's live_base
        // instead.
        b.put("push_url", "rtmp://push.live.example/live/" + stream);
        b.put("panelNum", type == null ? "" : U.s(type.get("panelNum")));
        for (String k : new String[]{"stream_id", "group_id", "push_url", "panelNum", "cover_pic", "flv_url"}) {
            c.put(k, b.get(k));
        }
    }

    Map<String, Object> myBroadcast(Ctx c) {
        Map<String, Object> b = db.first("broadcasts", "stream_id", c.need("stream_id"), "user_id", c.uid());
        refuseIf(b == null, "直播不存在", "broadcast not found");
        return b;
    }

    Map<String, Object> activityView(Ctx c, Map<String, Object> a) {
        Map<String, Object> r = new LinkedHashMap<>(a);
        r.remove("teacher_ids");
        String aid = U.s(a.get("activity_id"));
        r.put("issignup", signedUp(aid, c.vid()) ? "1" : "0");
        r.put("course_num", db.find("broadcasts", "activity_id", aid).size());
        if ("3".equals(U.s(a.get("activity_type")))) {
            Map<String, Object> v = db.first("broadcasts", "activity_id", aid);
            if (v != null) {
                for (Map.Entry<String, Object> e : v.entrySet()) {
                    r.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- feed, follows, chatrooms

    Map<String, Object> article(Ctx c, Map<String, Object> a) {
        Map<String, Object> r = with(a);
        String aid = U.s(a.get("article_id"));
        r.put("isvote", db.get("upvotes", key(aid, c.vid())) != null ? "1" : "0");
        List<Map<String, Object>> cs = db.newest("comments", "article_id", aid);
        r.put("comments", all(cs.subList(0, Math.min(2, cs.size())), this::with));
        return r;
    }

    Map<String, Object> chatroom(Ctx c) {
        Map<String, Object> r = c.has("group_id") ? db.first("chatrooms", "group_id", c.s("group_id"))
                : db.get("chatrooms", c.s("chatroom_id"));
        refuseIf(r == null, "群不存在", "group not found");
        imSync(r);
        return r;
    }

    /** The room's IM group follows the room and its members (ImBridge). */
    void imSync(Map<String, Object> room) {
        ImBridge.syncRoom(room, db.find("members", "chatroom_id", room.get("chatroom_id")));
    }

    /** A join (22) or leave (23) notice of user uid in the room's IM group, sent by sender. */
    void imMemberNotice(Map<String, Object> room, int action, String uid, String sender) {
        String name = U.s(brief(uid).get("username"));
        String text = name + (action == 22 ? " 加入了群聊" : " 退出了群聊");
        ImBridge.groupMessage(U.s(room.get("group_id")), sender, Store.GSON.toJson(U.m("userAction", action,
                "ownerId", U.s(room.get("user_id")), "nickName", name, "msg", text)), text);
    }

    /** The "redpack" object of red-pack IM messages. */
    Map<String, Object> imRedpack(Map<String, Object> rp) {
        Map<String, Object> issuer = brief(U.s(rp.get("user_id")));
        return U.m("redpack_id", U.s(rp.get("redpack_id")), "packet_desc", rp.get("packet_desc"),
                "icon_url", issuer.get("icon_url"), "username", issuer.get("username"), "user_id", issuer.get("user_id"),
                "type", "1".equals(U.s(rp.get("type"))) ? 1 : 2);
    }

    Map<String, Object> member(Map<String, Object> room, String uid) {
        return db.get("members", key(room.get("chatroom_id"), uid));
    }

    boolean isAdmin(Map<String, Object> room, String uid) {
        Map<String, Object> m = member(room, uid);
        return uid.equals(U.s(room.get("user_id"))) || (m != null && "1".equals(U.s(m.get("isadmin"))));
    }

    void addMember(Map<String, Object> room, String uid, boolean admin) {
        db.put("members", key(room.get("chatroom_id"), uid), U.m("chatroom_id", room.get("chatroom_id"),
                "group_id", room.get("group_id"), "user_id", uid, "isadmin", admin ? "1" : "0", "receive_notice", "1",
                "member_name", ""));
    }

    private void registerGroup() {
        on("group/getArticles", c -> {
            List<Map<String, Object>> rows = c.has("user_id") ? db.newest("articles", "user_id", c.s("user_id"))
                    : db.newest("articles");
            list(c, "articles", rows, a -> article(c, a));
        });
        on("group/publishArticle", c -> {
            String pics = c.s("pics");
            List<Object> picList = new ArrayList<>();
            if (pics.startsWith("[")) {
                picList.addAll(U.list(Store.GSON.fromJson(pics, List.class)));
            } else {
                for (String p : pics.split(",")) {
                    if (!p.trim().isEmpty()) {
                        picList.add(p.trim());
                    }
                }
            }
            refuseIf(!c.has("content") && picList.isEmpty() && !c.has("video_url"), "内容不能为空", "empty post");
            Map<String, Object> a = db.add("articles", U.m("user_id", c.uid(), "content", c.s("content"),
                    "type", c.has("type") ? c.s("type") : "0", "video_url", c.s("video_url"), "pics", picList,
                    "pic_width", c.s("pic_width"), "pic_heigth", c.s("pic_heigth"), "upvote_count", 0L, "comment_count", 0L));
            c.put("article_id", a.get("article_id"));
        });
        on("group/upvote", c -> {
            Map<String, Object> a = doc("articles", c.need("article_id"), "动态");
            String id = key(a.get("article_id"), c.uid());
            boolean vote = db.get("upvotes", id) == null;
            if (vote) {
                db.put("upvotes", id, U.m("article_id", a.get("article_id"), "user_id", c.uid()));
            } else {
                db.remove("upvotes", id);
            }
            inc(a, "upvote_count", vote ? 1 : -1);
            c.put("isvote", vote ? "1" : "0").put("upvote_count", a.get("upvote_count"));
        });
        on("group/addComment", c -> {
            Map<String, Object> a = doc("articles", c.need("article_id"), "动态");
            Map<String, Object> cm = db.add("comments", U.m("article_id", a.get("article_id"), "user_id", c.uid(),
                    "content", c.need("content")));
            inc(a, "comment_count", 1);
            c.put("comment_id", cm.get("comment_id"));
        });
        on("group/deleteComment", c -> {
            Map<String, Object> cm = doc("comments", c.need("comment_id"), "评论");
            Map<String, Object> a = db.get("articles", U.s(cm.get("article_id")));
            refuseIf(!c.uid().equals(U.s(cm.get("user_id"))) && (a == null || !c.uid().equals(U.s(a.get("user_id")))),
                    "无权删除", "not allowed");
            db.remove("comments", c.s("comment_id"));
            if (a != null) {
                inc(a, "comment_count", -1);
            }
        });
        on("group/deleteArticle", c -> {
            Map<String, Object> a = doc("articles", c.need("article_id"), "动态");
            refuseIf(!c.uid().equals(U.s(a.get("user_id"))), "无权删除", "not allowed");
            db.removeAll("comments", "article_id", a.get("article_id"));
            db.removeAll("upvotes", "article_id", a.get("article_id"));
            db.remove("articles", U.s(a.get("article_id")));
        });
        on("group/complainArticle", c -> {
            doc("articles", c.need("article_id"), "动态");
            db.add("complaints", U.m("user_id", c.uid(), "article_id", c.s("article_id"), "complaint", c.need("complaint")));
            c.msg("举报已提交", "report submitted");
        });
        on("group/getComments", c -> list(c, "comments", db.newest("comments", "article_id", c.need("article_id")), this::with));
        on("group/getUpvotes", c -> list(c, "upvotes", db.newest("upvotes", "article_id", c.need("article_id")), withFollow(c)));
        on("group/follow", c -> {
            String uid = c.uid();
            String to = c.need("user_id");
            doc("users", to, "用户");
            refuseIf(uid.equals(to), "不能关注自己", "cannot follow yourself");
            boolean now = db.get("follows", key(uid, to)) == null;
            if (now) {
                db.put("follows", key(uid, to), U.m("user_id", uid, "follow_id", to));
            } else {
                db.remove("follows", key(uid, to));
            }
            c.put("isfollow", now ? "1" : "0").put("info", now ? "关注成功" : "已取消关注");
            c.msg(now ? "关注成功" : "已取消关注", now ? "followed" : "unfollowed");
        });
        on("group/getFolows", c -> {
            String uid = c.has("user_id") ? c.s("user_id") : c.uid();
            list(c, "folows", db.newest("follows", "user_id", uid), f -> withFollow(c).apply(U.m("user_id", f.get("follow_id"))));
        });
        on("group/getFans", c -> {
            String uid = c.has("user_id") ? c.s("user_id") : c.uid();
            list(c, "fans", db.newest("follows", "follow_id", uid), f -> withFollow(c).apply(U.m("user_id", f.get("user_id"))));
        });
        on("group/getChatrooms", c -> {
            // type 2: the viewer's groups; otherwise all groups
            String vid = c.vid();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : db.newest("chatrooms")) {
                if (!"2".equals(c.s("type")) || (!vid.isEmpty() && member(r, vid) != null)) {
                    rows.add(r);
                }
            }
            list(c, "chatrooms", rows, r -> {
                imSync(r);
                Map<String, Object> row = new LinkedHashMap<>(r);
                row.put("people_count", db.find("members", "chatroom_id", r.get("chatroom_id")).size());
                row.put("ismember", !vid.isEmpty() && member(r, vid) != null ? "1" : "0");
                row.put("isbroadcast", broadcasts("status", "1", "chat_group_id", U.s(r.get("group_id"))).isEmpty() ? "0" : "1");
                row.put("background_url", U.s(r.get("cover_pic")));
                Map<String, Object> t = db.get("chatroomtypes", U.s(r.get("ctype_id")));
                row.put("type_name", t == null ? "" : t.get("type_name"));
                return row;
            });
        });
        on("group/chatroomType", c -> c.put("chatroomTypes", all(db.all("chatroomtypes"), null)));
        on("group/applyChatroom", c -> {
            String uid = c.uid();
            Map<String, Object> t = doc("chatroomtypes", c.need("ctype_id"), "群类型");
            Map<String, Object> r = db.add("chatrooms", U.m("user_id", uid, "room_name", c.need("room_name"),
                    "ctype_id", t.get("ctype_id"), "free_entry", c.has("free_entry") ? c.s("free_entry") : "1",
                    "cover_pic", c.s("cover_pic"), "introduction", c.s("introduction")));
            // The IM group id: invented here, the IM stand-in uses it as an opaque name.
            r.put("group_id", "@grp" + r.get("chatroom_id") + U.token().substring(0, 6));
            addMember(r, uid, true);
            imSync(r);
            c.putAll(r);
        });
        on("group/chatroomDetail", c -> {
            Map<String, Object> r = chatroom(c);
            Map<String, Object> m = member(r, c.vid());
            Map<String, Object> t = db.get("chatroomtypes", U.s(r.get("ctype_id")));
            c.putAll(r);
            c.put("type_name", t == null ? "" : t.get("type_name"));
            c.put("people_count", db.find("members", "chatroom_id", r.get("chatroom_id")).size());
            c.put("isadmin", isAdmin(r, c.vid()) ? "1" : "0");
            c.put("ismember", m != null ? "1" : "0");
            c.put("receive_notice", m == null ? "1" : m.get("receive_notice"));
            c.put("member_name", m == null ? "" : m.get("member_name"));
        });
        on("group/modifyChatroomInfo", c -> {
            Map<String, Object> r = chatroom(c);
            refuseIf(!isAdmin(r, c.uid()), "只有群主可以修改", "only the owner may edit");
            refuseIf(c.p.containsKey("room_name") && c.s("room_name").isEmpty(), "群名称不能为空", "name must not be empty");
            patch(c, r, "room_name", "introduction", "free_entry", "cover_pic", "ctype_id");
            db.touch();
        });
        on("group/editMemberInfo", c -> {
            Map<String, Object> m = member(chatroom(c), c.uid());
            refuseIf(m == null, "你不是群成员", "not a member");
            patch(c, m, "member_name", "receive_notice");
            db.touch();
            imSync(chatroom(c));
        });
        on("group/addChatroomMember", c -> {
            Map<String, Object> r = chatroom(c);
            String who = c.has("user_id") ? c.s("user_id") : c.uid();
            doc("users", who, "用户");
            boolean self = who.equals(c.uid());
            refuseIf(!self && member(r, c.uid()) == null, "你不是群成员", "not a member");
            refuseIf(self && !"1".equals(U.s(r.get("free_entry"))) && member(r, who) == null,
                    "该群需要验证，请等待群主同意", "this group needs the owner's approval");
            if (member(r, who) == null) {
                addMember(r, who, false);
                imSync(r);
                imMemberNotice(r, 22, who, who);
            }
            c.put("ismember", "1");
        });
        on("group/deleteChatroomMember", c -> {
            Map<String, Object> r = chatroom(c);
            String who = c.has("user_id") ? c.s("user_id") : c.uid();
            refuseIf(!who.equals(c.uid()) && !isAdmin(r, c.uid()), "只有群主可以移除成员", "only the owner may remove members");
            refuseIf(db.remove("members", key(r.get("chatroom_id"), who)) == null, "该用户不是群成员", "not a member");
            imSync(r);
            imMemberNotice(r, 23, who, U.s(r.get("user_id")));
        });
        on("group/checkChatroomMember", c -> {
            Map<String, Object> r = chatroom(c);
            c.put("ismember", member(r, c.has("user_id") ? c.s("user_id") : c.uid()) != null ? "1" : "0");
        });
        on("group/searchMembers", c -> {
            Map<String, Object> r = chatroom(c);
            String kw = c.s("keyword");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : db.all("users")) {
                if (!kw.isEmpty() && U.s(u.get("username")).contains(kw)) {
                    rows.add(u);
                }
            }
            list(c, "searchMembers", rows, u -> {
                Map<String, Object> b = brief(U.s(u.get("user_id")));
                b.put("ismember", member(r, U.s(u.get("user_id"))) != null ? "1" : "0");
                return b;
            });
        });
        on("group/getChatroomMembers", c -> {
            Map<String, Object> r = chatroom(c);
            list(c, "members", db.find("members", "chatroom_id", r.get("chatroom_id")), this::with);
        });
    }

    // ---------------------------------------------------------------- coaches

    Map<String, Object> coachRow(Ctx c, String uid) {
        Map<String, Object> u = db.get("users", uid);
        Map<String, Object> r = brief(uid);
        r.put("expert_id", uid);
        r.put("name", u == null ? "" : U.s(u.get("name")).isEmpty() ? u.get("username") : u.get("name"));
        r.put("speciality", u == null ? "" : U.s(u.get("speciality")));
        r.put("isMyTrainer", db.get("relations", key(uid, c.vid())) != null ? "1" : "0");
        return r;
    }

    Map<String, Object> studentRow(Ctx c, String uid) {
        Map<String, Long> t = totals(uid);
        Map<String, Object> r = brief(uid);
        r.put("sporttime_count", t.get("duration"));
        r.put("training_count", t.get("count"));
        r.put("isMyStudent", db.get("relations", key(c.vid(), uid)) != null ? "1" : "0");
        return r;
    }

    Map<String, Object> coach(Ctx c) {
        refuseIf(!"1".equals(U.s(c.me().get("istrainer"))), "你还不是教练", "you are not a coach");
        return c.me();
    }

    void invite(Ctx c, String userId, String expertId, String from) {
        refuseIf(db.get("relations", key(expertId, userId)) != null, "已经是师生关系", "already bound");
        refuseIf(db.first("trinvites", "user_id", userId, "expert_id", expertId, "status", "0") != null,
                "邀请已发送，请等待对方处理", "invite already pending");
        db.add("trinvites", U.m("user_id", userId, "expert_id", expertId, "from", from, "status", "0"));
        c.msg("邀请已发送", "invite sent");
    }

    private void registerTrainer() {
        on("trainer/searchTrainer", c -> {
            c.me();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> u : db.find("users", "istrainer", "1")) {
                String kw = c.s("keyword");
                if (kw.isEmpty() || U.s(u.get("username")).contains(kw) || U.s(u.get("name")).contains(kw)
                        || U.s(u.get("phone")).equals(kw)) {
                    rows.add(coachRow(c, U.s(u.get("user_id"))));
                }
            }
            c.put("trainers", rows);
        });
        on("trainer/searchUser", c -> {
            String uid = c.uid();
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> u : db.all("users")) {
                String kw = c.s("keyword");
                if (!uid.equals(U.s(u.get("user_id"))) && (kw.isEmpty() || U.s(u.get("username")).contains(kw)
                        || U.s(u.get("phone")).equals(kw))) {
                    rows.add(studentRow(c, U.s(u.get("user_id"))));
                }
            }
            c.put("users", rows);
        });
        on("trainer/userInviteTrainer", c -> {
            Map<String, Object> e = doc("users", c.need("expert_id"), "教练");
            refuseIf(!"1".equals(U.s(e.get("istrainer"))) || c.uid().equals(c.s("expert_id")), "对方不是教练", "not a coach");
            invite(c, c.uid(), c.s("expert_id"), "user");
        });
        on("trainer/trainerInviteUser", c -> {
            String me = U.s(coach(c).get("user_id"));
            doc("users", c.need("user_id"), "用户");
            refuseIf(me.equals(c.s("user_id")), "不能邀请自己", "cannot invite yourself");
            invite(c, c.s("user_id"), me, "trainer");
        });
        on("trainer/acceptInvite", c -> {
            Map<String, Object> inv = doc("trinvites", c.need("invite_id"), "邀请");
            String to = "user".equals(U.s(inv.get("from"))) ? U.s(inv.get("expert_id")) : U.s(inv.get("user_id"));
            refuseIf(!c.uid().equals(to) || !"0".equals(U.s(inv.get("status"))), "邀请无效", "invalid invite");
            boolean ok = "1".equals(c.s("status"));
            inv.put("status", ok ? "1" : "2");
            if (ok) {
                db.put("relations", key(inv.get("expert_id"), inv.get("user_id")),
                        U.m("expert_id", inv.get("expert_id"), "user_id", inv.get("user_id")));
            }
            db.touch();
        });
        on("trainer/userUnbindTrainer", c -> {
            refuseIf(db.remove("relations", key(c.need("expert_id"), c.uid())) == null, "未绑定该教练", "not your coach");
        });
        on("trainer/trainerUnbindUser", c -> {
            refuseIf(db.remove("relations", key(c.uid(), c.need("user_id"))) == null, "该用户不是你的学员", "not your student");
        });
        on("trainer/getRequestTrainer", c -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> i : db.newest("trinvites", "user_id", c.uid(), "from", "trainer", "status", "0")) {
                Map<String, Object> r = coachRow(c, U.s(i.get("expert_id")));
                r.put("invite_id", i.get("invite_id"));
                r.put("create_time", i.get("create_time"));
                rows.add(r);
            }
            c.put("trainers", rows);
        });
        on("trainer/getRequestUser", c -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> i : db.newest("trinvites", "expert_id", c.uid(), "from", "user", "status", "0")) {
                Map<String, Object> r = studentRow(c, U.s(i.get("user_id")));
                r.put("invite_id", i.get("invite_id"));
                r.put("create_time", i.get("create_time"));
                rows.add(r);
            }
            c.put("users", rows);
        });
        on("trainer/myTrainers", c -> list(c, "trainers", db.newest("relations", "user_id", c.uid()), r -> {
            Map<String, Object> m = coachRow(c, U.s(r.get("expert_id")));
            m.put("create_time", r.get("create_time"));
            return m;
        }));
        on("trainer/myStudents", c -> c.put("students", all(db.newest("relations", "expert_id", c.uid()), r -> {
            Map<String, Object> m = studentRow(c, U.s(r.get("user_id")));
            m.put("create_time", r.get("create_time"));
            return m;
        })));
        on("trainer/getTrainerinfo", c -> {
            Map<String, Object> u = c.me();
            Map<String, Object> p = profile(u, true);
            c.putAll(p);
            c.put("name", U.s(u.get("name")).isEmpty() ? u.get("username") : u.get("name"));
        });
        on("trainer/getTrainerApply", c -> {
            Map<String, Object> a = db.get("trainerapplies", c.uid());
            if (a == null) {
                c.put("trainerApply", "");
            } else {
                c.putAll(a);
                c.put("trainerApply", a);
            }
        });
        on("trainer/addTrainerApply", c -> {
            Map<String, Object> u = c.me();
            if ("1".equals(U.s(u.get("istrainer")))) {
                // a coach's edit form: the profile fields it sends are saved and answered
                patch(c, u, "icon_url", "institute", "speciality", "introduction");
                db.touch();
                ImBridge.profile(u);
                c.putAll(U.m("icon_url", U.s(u.get("icon_url")), "institute", U.s(u.get("institute")),
                        "speciality", U.s(u.get("speciality")), "introduction", U.s(u.get("introduction"))));
                return;
            }
            // Only the shape of an 18-character resident ID is checked: 17 digits, then a digit or
            // X. The ISO 7064 MOD 11-2 check character that real ID numbers carry is not verified,
            // and the birth date inside the number is not checked either.
            refuseIf(!c.s("id_number").matches("\\d{17}[0-9Xx]"), "身份证号格式不正确", "invalid id number");
            Map<String, Object> a = U.m("user_id", c.uid(), "name", c.need("name"), "icon_url", c.s("icon_url"),
                    "id_number", c.s("id_number"), "idpic_front", c.need("idpic_front"), "idpic_back", c.need("idpic_back"),
                    "institute", c.s("institute"), "speciality", c.s("speciality"), "introduction", c.s("introduction"));
            boolean auto = "1".equals(U.s(cfg("review").get("auto_approve")));
            a.put("apply_status", auto ? "1" : "0");
            db.put("trainerapplies", c.uid(), a);
            u.put("istrainer", auto ? "1" : "2");
            if (auto) {
                u.put("name", a.get("name"));
                u.put("speciality", a.get("speciality"));
                u.put("introduction", a.get("introduction"));
            }
            db.touch();
            c.put("istrainer", u.get("istrainer"));
            c.msg(auto ? "认证成功" : "已提交，等待审核", auto ? "approved" : "submitted for review");
        });
        on("trainer/checkTrainer", c -> {
            Map<String, Object> u = doc("users", c.need("user_id"), "用户");
            c.put("istrainer", U.s(u.get("istrainer")).isEmpty() ? "0" : u.get("istrainer"));
        });
        on("trainer/giveAdvice", c -> {
            Map<String, Object> me = coach(c);
            String student = c.need("user_id");
            refuseIf(db.get("relations", key(me.get("user_id"), student)) == null, "该用户不是你的学员", "not your student");
            Map<String, Object> s = db.add("sports", U.m("user_id", student, "type", "1", "record_time", U.now(),
                    "expert_id", me.get("user_id"), "expert_name", U.s(me.get("name")).isEmpty() ? me.get("username") : me.get("name"),
                    "expert_desc", c.need("expert_desc"), "expert_iconurl", me.get("icon_url")));
            c.put("sport_id", s.get("sport_id"));
        });
        on("trainer/deleteAdvice", c -> {
            Map<String, Object> s = doc("sports", c.need("sport_id"), "建议");
            refuseIf(!"1".equals(U.s(s.get("type"))) || !c.uid().equals(U.s(s.get("expert_id"))),
                    "无权删除", "not allowed");
            db.remove("sports", c.s("sport_id"));
        });
        on("trainer/trainerGetAdvices", c -> {
            String uid = c.uid();
            List<Map<String, Object>> rows = sortDesc(c.has("user_id")
                    ? db.find("sports", "type", "1", "expert_id", uid, "user_id", c.s("user_id"))
                    : db.find("sports", "type", "1", "expert_id", uid), "record_time");
            list(c, "advices", rows, null);
        });
        on("trainer/getStudentSports", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : db.find("relations", "expert_id", c.uid())) {
                rows.addAll(db.find("sports", "user_id", r.get("user_id")));
            }
            rows.removeIf(s -> "1".equals(U.s(s.get("type"))));
            list(c, "student_sports", sortDesc(rows, "record_time"), this::with);
        });
        on("trainer/getTeamtrains", c -> schedules(c, "teamtrains", "teamtrain_type_id"));
        on("trainer/getPrivatetrains", c -> schedules(c, "privatetrains", "privatetrain_type_id"));
        on("trainer/getTeamtrainPersons", c -> c.put("teamtrainPersons",
                all(db.find("teamtrainpersons", "teamtrain_schedule_id", c.need("teamtrain_schedule_id")), null)));
        on("trainer/getPrivatetrainPersons", c -> c.put("privatetrainPersons",
                all(db.find("privatetrainpersons", "privatetrain_schedule_id", c.need("privatetrain_schedule_id")), null)));
        // The code names no URL for ending a course; this route serves ApiClient.endCourse. The id is a
        // team course's schedule id, or a private course's appointment id: either ends (status 3).
        on("trainer/endCourse", c -> {
            String id = c.need("schedule_id");
            Map<String, Object> d = db.get("teamtrains", id);
            String owner = d == null ? null : U.s(d.get("trainer_id"));
            if (d == null) {
                d = doc("privatetrainpersons", id, "课程");
                Map<String, Object> s = db.get("privatetrains", U.s(d.get("privatetrain_schedule_id")));
                owner = s == null ? null : U.s(s.get("trainer_id"));
            }
            refuseIf(!c.uid().equals(owner), "无权操作", "not allowed");
            d.put("status", "3");
            d.put("is_finish", "1");
            db.touch();
        });
        on("partner/partnerDynamicsList", c -> {
            c.me();
            list(c, "partnerDynamics", sortDesc(db.all("partnerdynamics"), "create_time"), null);
        });
    }

    void schedules(Ctx c, String col, String typeKey) {
        String uid = c.uid();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : db.all(col)) {
            String day = U.s(s.get("class_time_from")).length() >= 10 ? U.s(s.get("class_time_from")).substring(0, 10) : "";
            boolean ok = uid.equals(U.s(s.get("trainer_id")))
                    && (!c.has("train_date_from") || day.compareTo(c.s("train_date_from")) >= 0)
                    && (!c.has("train_date_to") || day.compareTo(c.s("train_date_to")) <= 0)
                    && (!c.has("club_venue_id") || c.s("club_venue_id").equals(U.s(s.get("club_venue_id"))))
                    && (!c.has(typeKey) || c.s(typeKey).equals(U.s(s.get(typeKey))))
                    && (!c.has("key_word") || U.s(s.get("train_name")).contains(c.s("key_word")))
                    && (!c.has("is_finish") || c.s("is_finish").equals(U.s(s.get("is_finish"))));
            if (ok) {
                rows.add(s);
            }
        }
        list(c, col, rows, null);
    }

    // ---------------------------------------------------------------- notices, shop

    private void registerShop() {
        on("app/getMessageList", c -> {
            String uid = c.uid();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : db.newest("messages")) {
                if (U.s(m.get("user_id")).isEmpty() || "0".equals(U.s(m.get("user_id"))) || uid.equals(U.s(m.get("user_id")))) {
                    rows.add(m);
                }
            }
            list(c, "messages", rows, m -> {
                Map<String, Object> r = new LinkedHashMap<>(m);
                r.remove("content");
                r.put("status", db.get("msgreads", key(m.get("mt_id"), uid)) != null ? "1" : "0");
                return r;
            });
        });
        on("app/messageDetail", c -> {
            Map<String, Object> m = doc("messages", c.need("mt_id"), "消息");
            c.putAll(m);
            if (c.user != null && db.get("msgreads", key(m.get("mt_id"), c.uid())) == null) {
                db.put("msgreads", key(m.get("mt_id"), c.uid()), U.m("mt_id", m.get("mt_id"), "user_id", c.uid()));
            }
            c.put("status", "1");
        });
        on("app/videoSpreadImage", c -> {
            c.me();
            byte[] png = Png.spread(c.need("title"), c.need("qrcode_url"), c.s("pic_url"));
            c.put("image", Base64.getEncoder().encodeToString(png));
        });
        on("oss/getToken", c -> {
            // The object-storage SDK's credential JSON (the stand-in object store checks no signature).
            c.put("StatusCode", 200);
            c.put("AccessKeyId", "STS." + U.token().substring(0, 16));
            c.put("AccessKeySecret", U.token());
            c.put("SecurityToken", U.token() + U.token());
            java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            c.put("Expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600000L)));
        });
        on("shop/getBanners", c -> c.put("banners", all(db.find("banners", "type", c.has("type") ? c.s("type") : "1"), b -> {
            Map<String, Object> r = new LinkedHashMap<>(b);
            r.remove("content");
            return r;
        })));
        on("shop/getProducts", c -> c.put("products", all(c.has("advert_type")
                ? db.find("products", "advert_type", c.s("advert_type")) : db.all("products"), null)));
        on("shop/getCoupons", c -> list(c, "coupons", db.newest("coupons", "user_id", c.uid()), null));
        on("shop/grabCoupon", c -> {
            String uid = c.uid();
            Map<String, Object> code = db.get("couponcodes", c.need("coupon_code").toUpperCase());
            refuseIf(code == null, "兑换码无效", "invalid code");
            refuseIf(U.parse(U.s(code.get("end_time"))) > 0 && U.parse(U.s(code.get("end_time"))) < System.currentTimeMillis(),
                    "兑换码已过期", "code expired");
            refuseIf(db.first("coupons", "user_id", uid, "coupon_code", code.get("coupon_code")) != null,
                    "你已领取过", "already redeemed");
            refuseIf(code.containsKey("remaining") && U.lng(code.get("remaining")) <= 0, "优惠券已领完", "no coupons left");
            if (code.containsKey("remaining")) {
                inc(code, "remaining", -1);
            }
            long now = System.currentTimeMillis();
            db.add("coupons", U.m("user_id", uid, "coupon_code", code.get("coupon_code"),
                    "coupon_amount", code.get("coupon_amount"), "coupon_desc", code.get("coupon_desc"),
                    "start_time", U.day(now), "expire_time", U.day(now + U.lng(code.get("valid_days")) * DAY)));
            c.msg("领取成功", "coupon redeemed");
        });
        on("shop/payOrder", c -> {
            // the shop page's order id is "P" and the product
            Map<String, Object> p = doc("products", c.need("order_id").replaceFirst("^P", ""), "商品");
            paid(c, c.me(), U.lng(p.get("discount_price")), "购买：" + p.get("product_name"));
        });
        on("pay/walletRecharge", c -> {
            Map<String, Object> u = c.me();
            long fen = c.n("amount");
            refuseIf(fen <= 0 || "0".equals(c.s("pay_type")), "充值金额或方式不正确", "invalid amount or pay type");
            if (paid(c, u, fen, "充值")) {
                earn(u, fen, "充值");
            }
        });
        on("pay/walletWithdraw", c -> {
            c.me();
            // Withdrawal is not imitated. After the login check, every call refuses with the
            // "payment unavailable" failure, so no wallet balance ever leaves through this route.
            throw payUnavailable();
        });
        on("pay/notify", c -> {
            // the payment service's notice of a paid order: its request runs again as paid, once
            Map<String, Object> o = doc("payorders", c.need("out_trade_no"), "订单");
            // Only Alipay-style fields are read here: trade_status must be TRADE_SUCCESS, and
            // total_amount is given in yuan and compared in fen after rounding (12.34 gives 1234).
            // The sign that Alipay's asynchronous notice carries, which a merchant verifies with
            // Alipay's public key, is not checked. WeChat Pay's own notice is XML with total_fee
            // in fen, so WeChat orders here are also completed only through this Alipay-shaped
            // call.
            refuseIf(!"TRADE_SUCCESS".equals(c.s("trade_status"))
                    || Math.round(U.dbl(c.s("total_amount")) * 100) != U.lng(o.get("amount")), "通知无效", "invalid notice");
            // Only an order whose status is still 0 goes on, so a repeated notice answers success
            // without running the request again. The status is set to 1 before the replay, which
            // means a replay that fails is refunded once and is not retried.
            if (!"0".equals(U.s(o.get("status")))) {
                return;
            }
            o.put("status", "1");
            Map<String, String> request = new LinkedHashMap<>();
            U.map(o.get("request")).forEach((k, v) -> request.put(k, U.s(v)));
            Ctx r = new Ctx(request);
            r.tail = U.s(o.get("tail"));
            r.prepaid = true;
            r.user = db.get("users", U.s(o.get("user_id")));
            try {
                routes.get(r.tail).run(r);
            } catch (Fail f) {
                // If the replayed request refuses, for example because the user already signed up,
                // the order's full amount goes into the payer's wallet as a refund. The order
                // itself keeps status 1.
                earn(r.user, U.lng(o.get("amount")), "退款：" + o.get("desc"));
            }
            db.touch();
        });
        on("pay/wechatBind", c -> {
            Map<String, Object> u = c.me();
            checkCode(U.s(u.get("phone")), c.s("sms_code"));
            u.putAll(U.m("bindwechat", "1", "wechat_id", c.need("wechat_id"), "realname", c.need("realname")));
            db.touch();
            c.put("nickname", U.s(u.get("username"))).put("icon_url", U.s(u.get("icon_url")));
        });
    }

    // ---------------------------------------------------------------- wallet and credits

    void spend(Map<String, Object> u, long fen, String desc) {
        if (fen <= 0) {
            return;
        }
        refuseIf(U.lng(u.get("wallet")) < fen, "余额不足", "insufficient balance");
        u.put("wallet", U.lng(u.get("wallet")) - fen);
        db.add("walletlogs", U.m("user_id", u.get("user_id"), "type", "0", "amount", fen, "desc", desc));
    }

    void earn(Map<String, Object> u, long fen, String desc) {
        u.put("wallet", U.lng(u.get("wallet")) + fen);
        db.add("walletlogs", U.m("user_id", u.get("user_id"), "type", "1", "amount", fen, "desc", desc));
    }

    /**
     * Takes fen for desc: pay type 0 spends the balance; WeChat (1) and Alipay (2) keep the request as an
     * unpaid order and answer what the payment SDK needs, and the route stops there (false). The payment
     * service's notice (pay/notify) runs the request again as paid (true, nothing spent).
     */
    boolean paid(Ctx c, Map<String, Object> u, long fen, String desc) {
        if (c.prepaid || fen <= 0) {
            return true;
        }
        String pay = c.s("pay_type");
        if ("0".equals(pay)) {
            spend(u, fen, desc);
            return true;
        }
        refuseIf(!pay.matches("[12]"), "支付方式不正确", "unknown pay type");
        Map<String, String> request = new LinkedHashMap<>(c.p);
        request.remove("_host");
        String no = U.s(db.add("payorders", U.m("user_id", c.uid(), "tail", c.tail, "request", request,
                "amount", fen, "desc", desc, "pay_type", pay, "status", "0")).get("id"));
        Map<String, Object> merchant = cfg("pay");
        String key = U.s(merchant.get("key"));
        if ("2".equals(pay)) {
            String content = Store.GSON.toJson(U.m("out_trade_no", no, "total_amount", String.format("%.2f", fen / 100.0),
                    "subject", desc));
            // The order string names sign_type=RSA2, but the sign appended below is a hex SHA-256
            // of the string plus the merchant key, not the RSA-SHA256 signature Alipay checks.
            // Alipay's real gateway would therefore reject this order. The notify_url points back
            // to pay/notify on the host the caller reached, which lets a tester finish the payment
            // by calling that route.
            String order = "app_id=" + enc(merchant.get("alipay_app_id")) + "&biz_content=" + enc(content)
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + enc("http://" + c.s("_host") + "/pay/notify")
                    + "&sign_type=RSA2&timestamp=" + enc(U.now()) + "&version=1.0";
            c.put("alipay", order + "&sign=" + enc(U.sha256(order + key)));
        } else {
            // The prepayid is made up here from "wx" and this backend's order id; real WeChat Pay
            // issues it through its unified-order call. The TreeMap sorts the keys in ASCII order,
            // which is the order WeChat Pay's MD5 signing needs.
            Map<String, Object> req = new TreeMap<>(U.m("appid", merchant.get("wechat_app_id"),
                    "partnerid", merchant.get("wechat_mch_id"), "prepayid", "wx" + no, "noncestr", U.token(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay"));
            StringBuilder plain = new StringBuilder();
            req.forEach((k, v) -> plain.append(k).append('=').append(v).append('&'));
            // This follows WeChat Pay's v2 MD5 scheme. The sorted key=value pairs are joined with
            // &, the loop's trailing & is followed by key= and the merchant key, and the MD5
            // result is upper-cased. The key comes from the pay config, so an empty key signs with
            // nothing appended after "key=".
            req.put("sign", U.md5(plain + "key=" + key).toUpperCase());
            c.putAll(req);
        }
        return false;
    }

    static String enc(Object v) {
        return URLEncoder.encode(U.s(v), StandardCharsets.UTF_8);
    }

    void credits(Map<String, Object> u, long delta, String remark) {
        refuseIf(delta < 0 && U.lng(u.get("credits")) < -delta, "积分不足", "not enough credits");
        u.put("credits", U.lng(u.get("credits")) + delta);
        db.add("creditlogs", U.m("user_id", u.get("user_id"), "type", delta < 0 ? "0" : "1", "credits", Math.abs(delta),
                "remark", remark));
    }

    long unconverted(Map<String, Object> u) {
        return Math.max(0, totals(U.s(u.get("user_id"))).get("calorie") - U.lng(u.get("calorie_converted")));
    }

    long predict(Ctx c) {
        Map<String, Object> rates = cfg("credit_rates");
        if ("1".equals(c.s("type"))) {
            return c.n("calorie") / Math.max(1, U.lng(rates.get("calorie_per_credit")));
        }
        if ("2".equals(c.s("type"))) {
            return c.n("amount") / Math.max(1, U.lng(rates.get("fen_per_credit")));
        }
        throw no("兑换类型错误", "invalid type");
    }

    Map<String, Object> redpackView(Ctx c, Map<String, Object> rp) {
        List<Map<String, Object>> grabs = db.find("grabs", "redpack_id", rp.get("redpack_id"));
        long got = 0;
        for (Map<String, Object> g : grabs) {
            got += U.lng(g.get("amount"));
        }
        Map<String, Object> issuer = brief(U.s(rp.get("user_id")));
        c.put("redPack", U.m("redpack_id", rp.get("redpack_id"), "username", issuer.get("username"),
                "packet_desc", rp.get("packet_desc"), "number", rp.get("number"), "issue_amount", got,
                "amount", rp.get("amount"), "type", rp.get("type")));
        c.put("icon_url", issuer.get("icon_url"));
        c.put("redpackGrablist", all(grabs, this::with));
        Map<String, Object> mine = db.get("grabs", key(rp.get("redpack_id"), c.vid()));
        c.put("redPackGrab", mine == null ? "" : U.m("amount", mine.get("amount")));
        return rp;
    }

    private void registerPay() {
        on("pay/unbindWechat", c -> {
            c.me().put("bindwechat", "0");
            db.touch();
        });
        on("pay/walletInfo", c -> {
            Map<String, Object> u = c.me();
            c.put("wallet", U.lng(u.get("wallet")));
            c.put("bindwechat", U.s(u.get("bindwechat")).isEmpty() ? "0" : u.get("bindwechat"));
            c.put("credits", U.lng(u.get("credits")));
            c.put("unconvertd_calorie", unconverted(u));
            c.put("icon_url", U.s(u.get("icon_url")));
            c.put("nickname", U.s(u.get("username")));
        });
        on("pay/getWalletLog", c -> list(c, "walletLogs", db.newest("walletlogs", "user_id", c.uid()), null));
        on("pay/getCreditLogs", c -> list(c, "creditLogs", db.newest("creditlogs", "user_id", c.uid()), null));
        on("pay/convertCreditPredict", c -> c.put("credit", predict(c)));
        on("pay/convertCredit", c -> {
            Map<String, Object> u = c.me();
            long credit = predict(c);
            refuseIf(credit <= 0, "兑换数量太少", "amount too small");
            Map<String, Object> rates = cfg("credit_rates");
            if ("1".equals(c.s("type"))) {
                long cal = credit * Math.max(1, U.lng(rates.get("calorie_per_credit")));
                refuseIf(cal > unconverted(u), "可兑换卡路里不足", "not enough calories");
                u.put("calorie_converted", U.lng(u.get("calorie_converted")) + cal);
                credits(u, credit, "卡路里兑换" + cal + "kcal");
            } else {
                long fen = credit * Math.max(1, U.lng(rates.get("fen_per_credit")));
                spend(u, fen, "兑换积分");
                credits(u, credit, "余额兑换");
            }
            c.put("credit", credit);
            c.put("credits", u.get("credits"));
        });
        on("pay/issueRedpack", c -> {
            Map<String, Object> u = c.me();
            String type = c.need("type");
            long number = "3".equals(type) ? 1 : c.n("number");
            long total = "1".equals(type) ? c.n("per_amount") * number : c.n("amount");
            refuseIf(!type.matches("[123]") || number < 1 || number > 100 || total < number,
                    "红包金额或个数不正确", "invalid amount or number");
            if ("3".equals(type)) {
                doc("users", c.need("to_userid"), "用户");
            }
            if (!paid(c, u, total, "发红包")) {
                return;
            }
            Map<String, Object> rp = db.add("redpacks", U.m("user_id", c.uid(), "group_id", c.s("group_id"),
                    "type", type, "number", number, "amount", total, "per_amount", c.n("per_amount"),
                    "packet_desc", c.has("packet_desc") ? c.s("packet_desc") : "恭喜发财，大吉大利",
                    "to_userid", c.s("to_userid"), "remain_amount", total, "remain_number", number,
                    "expire", System.currentTimeMillis() + DAY));
            c.put("redpack_id", rp.get("redpack_id"));
            if (!"3".equals(type)) {
                String desc = U.s(rp.get("packet_desc"));
                ImBridge.groupMessage(c.s("group_id"), c.uid(), Store.GSON.toJson(U.m("userAction", 8, "redpack", imRedpack(rp),
                        "msg", "[红包]" + desc, "nickName", U.s(u.get("username")), "ownerId", c.uid())), "[红包]" + desc);
            } else {
                // a tip: the host's live group hears of it (cmd 9 of the live room's messages)
                ImBridge.groupMessage(c.s("group_id"), c.uid(), Store.GSON.toJson(U.m("cmd", 9, "userName", U.s(u.get("username")),
                        "userAvatar", U.s(u.get("icon_url")), "msg", "打赏了主播")), "打赏了主播");
            }
        });
        on("pay/grabRedpack", c -> {
            Map<String, Object> u = c.me();
            String uid = c.uid();
            Map<String, Object> rp = doc("redpacks", c.need("redpack_id"), "红包");
            String gid = key(rp.get("redpack_id"), uid);
            String status = "1";
            if (db.get("grabs", gid) == null) {
                if (U.lng(rp.get("expire")) < System.currentTimeMillis()) {
                    status = "-2";
                    long rest = U.lng(rp.get("remain_amount"));
                    Map<String, Object> issuer = db.get("users", U.s(rp.get("user_id")));
                    if (rest > 0 && issuer != null) {
                        rp.put("remain_amount", 0L);
                        earn(issuer, rest, "红包退回");
                    }
                } else if (U.lng(rp.get("remain_number")) <= 0
                        || ("3".equals(U.s(rp.get("type"))) && !uid.equals(U.s(rp.get("to_userid"))))) {
                    status = "-1";
                } else {
                    long n = U.lng(rp.get("remain_number"));
                    long rest = U.lng(rp.get("remain_amount"));
                    long amount;
                    if (n == 1) {
                        amount = rest;
                    } else if ("1".equals(U.s(rp.get("type")))) {
                        amount = rest / n;
                    } else {
                        long max = Math.max(1, rest / n * 2 - 1);
                        amount = Math.min(rest - (n - 1), 1 + (long) (Store.RND.nextDouble() * max));
                    }
                    rp.put("remain_number", n - 1);
                    rp.put("remain_amount", rest - amount);
                    db.put("grabs", gid, U.m("redpack_id", rp.get("redpack_id"), "user_id", uid, "amount", amount));
                    earn(u, amount, "领取红包");
                    ImBridge.groupMessage(U.s(rp.get("group_id")), uid, Store.GSON.toJson(U.m(
                            "userAction", U.lng(rp.get("remain_number")) == 0 ? 10 : 11, "redpack", imRedpack(rp),
                            "nickName", U.s(u.get("username")), "ownerId", U.s(rp.get("user_id")))), "");
                }
            }
            c.put("getStatus", status);
            redpackView(c, rp);
        });
        on("pay/redpackGrablist", c -> {
            c.me();
            redpackView(c, doc("redpacks", c.need("redpack_id"), "红包"));
        });
    }

    // ---------------------------------------------------------------- pets

    Map<String, Object> defaultPet(String uid) {
        Map<String, Object> p = db.first("pets", "user_id", uid, "isdefault", "1");
        return p != null ? p : db.first("pets", "user_id", uid);
    }

    private void registerPet() {
        on("pet/getPetsMarket", c -> {
            String uid = c.uid();
            list(c, "petItems", db.find("petmarket", "pet_type", c.has("pet_type") ? c.s("pet_type") : "0"), m -> {
                Map<String, Object> r = new LinkedHashMap<>(m);
                Map<String, Object> mine = db.first("pets", "user_id", uid, "petm_id", m.get("petm_id"));
                r.put("isadopt", mine != null ? "1" : "0");
                r.put("peta_id", mine == null ? "" : mine.get("peta_id"));
                return r;
            });
        });
        on("pet/adoptPet", c -> {
            Map<String, Object> u = c.me();
            Map<String, Object> m = doc("petmarket", c.need("petm_id"), "宠物");
            refuseIf(!"0".equals(U.s(m.get("pet_type"))), "这不是宠物", "not a pet");
            refuseIf(db.first("pets", "user_id", c.uid(), "petm_id", m.get("petm_id")) != null,
                    "你已领养该宠物", "already adopted");
            credits(u, -U.lng(m.get("consume_credit")), "领养" + m.get("pet_name"));
            Map<String, Object> p = db.add("pets", U.m("user_id", c.uid(), "petm_id", m.get("petm_id"),
                    "strength", U.lng(m.get("strength")), "basic_strength", U.lng(m.get("strength")), "exp", 0L,
                    "isdefault", defaultPet(c.uid()) == null ? "1" : "0"));
            c.put("peta_id", p.get("peta_id"));
        });
        on("pet/setDefaultPet", c -> {
            Map<String, Object> p = doc("pets", c.need("peta_id"), "宠物");
            refuseIf(!c.uid().equals(U.s(p.get("user_id"))), "不是你的宠物", "not your pet");
            for (Map<String, Object> o : db.find("pets", "user_id", c.uid())) {
                o.put("isdefault", o == p ? "1" : "0");
            }
            db.touch();
        });
        on("pet/getDefaultPet", c -> {
            Map<String, Object> p = defaultPet(c.uid());
            if (p == null) {
                return;
            }
            Map<String, Object> m = db.get("petmarket", U.s(p.get("petm_id")));
            long per = Math.max(1, U.lng(cfg("pet_rules").get("exp_per_level")));
            long exp = U.lng(p.get("exp"));
            if (m != null) {
                c.putAll(m);
            }
            c.putAll(p);
            c.put("level", 1 + exp / per);
            c.put("exp_now", exp % per);
            c.put("exp_update", per);
        });
        on("pet/buyItems", c -> {
            Map<String, Object> u = c.me();
            List<?> items;
            try {
                items = U.list(Store.GSON.fromJson(c.need("items"), List.class));
            } catch (RuntimeException e) {
                throw no("数据格式错误", "malformed items");
            }
            long total = 0;
            List<Object[]> buy = new ArrayList<>();
            for (Object o : items) {
                Map<String, Object> it = U.map(o);
                Map<String, Object> m = db.get("petmarket", U.s(it.get("petm_id")));
                long q = U.lng(it.get("quantity"));
                refuseIf(m == null || !"1".equals(U.s(m.get("pet_type"))) || q <= 0, "商品不存在", "no such item");
                total += q * U.lng(m.get("consume_credit"));
                buy.add(new Object[]{m, q});
            }
            refuseIf(buy.isEmpty(), "请选择商品", "nothing to buy");
            credits(u, -total, "购买宠物食物");
            for (Object[] b : buy) {
                Map<?, ?> m = (Map<?, ?>) b[0];
                Map<String, Object> bp = db.first("backpacks", "user_id", c.uid(), "petm_id", m.get("petm_id"));
                if (bp == null) {
                    bp = db.add("backpacks", U.m("user_id", c.uid(), "petm_id", m.get("petm_id"), "quantity", 0L));
                }
                inc(bp, "quantity", (Long) b[1]);
            }
            c.put("credits", u.get("credits"));
            c.msg("购买成功", "bought");
        });
        on("pet/useItem", c -> {
            String bid = c.has("petb_id") ? c.s("petb_id") : c.need("peta_id");
            Map<String, Object> bp = doc("backpacks", bid, "物品");
            refuseIf(!c.uid().equals(U.s(bp.get("user_id"))) || U.lng(bp.get("quantity")) <= 0,
                    "物品不足", "item not available");
            Map<String, Object> pet = defaultPet(c.uid());
            refuseIf(pet == null, "请先领养宠物", "adopt a pet first");
            Map<String, Object> m = db.get("petmarket", U.s(bp.get("petm_id")));
            long add = m == null ? 0 : U.lng(m.get("strength"));
            long cap = Math.max(U.lng(pet.get("basic_strength")), U.lng(cfg("pet_rules").get("max_strength")));
            pet.put("strength", Math.min(cap, U.lng(pet.get("strength")) + add));
            inc(pet, "exp", add);
            inc(bp, "quantity", -1);
            c.put("strength", pet.get("strength")).put("quantity", bp.get("quantity"));
        });
        on("pet/petBackpack", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> bp : db.find("backpacks", "user_id", c.uid())) {
                if (U.lng(bp.get("quantity")) > 0) {
                    rows.add(bp);
                }
            }
            list(c, "backpacks", rows, bp -> {
                Map<String, Object> m = db.get("petmarket", U.s(bp.get("petm_id")));
                Map<String, Object> r = new LinkedHashMap<>(bp);
                if (m != null) {
                    r.put("pet_name", m.get("pet_name"));
                    r.put("pet_pic", m.get("pet_pic"));
                    r.put("strength", m.get("strength"));
                }
                return r;
            });
        });
    }

    // ---------------------------------------------------------------- challenges

    /** 0 cancelled, 1 open for sign-up, 2 running, 3 ended. */
    static String challengeStatus(Map<String, Object> ch) {
        if ("0".equals(U.s(ch.get("status")))) {
            return "0";
        }
        long now = System.currentTimeMillis();
        long begin = U.parse(U.s(ch.get("begin_time")));
        String e = U.s(ch.get("end_time"));
        long end = U.parse(e) + (e.trim().length() == 10 ? DAY - 1 : 0);
        return now < begin ? "1" : now <= end ? "2" : "3";
    }

    /** Progress of one attender: day index, calories, whether a finished day missed the target. */
    Map<String, Object> progress(Map<String, Object> ch, String uid) {
        long target = U.lng(ch.get("target_calorie"));
        long begin = U.parse(U.s(ch.get("begin_time")).substring(0, 10));
        long end = U.parse(U.s(ch.get("end_time")).substring(0, 10));
        long today = U.parse(U.today());
        Map<String, Long> perDay = dayCalories(uid);
        long days = (end - begin) / DAY + 1;
        long met = 0;
        long total = 0;
        boolean fail = false;
        for (long t = begin; t <= end; t += DAY) {
            long cal = perDay.getOrDefault(U.day(t), 0L);
            total += cal;
            if (cal >= target) {
                met++;
            } else if (t < today) {
                fail = true;
            }
        }
        return U.m("complete_rate", days <= 0 ? 0 : met * 1000 / days, "challenge_fail", fail ? "1" : "0",
                "user_total_calorie", total, "days_sort", Math.max(0, Math.min(days, (today - begin) / DAY + 1)));
    }

    /** Pays the pot out once to everyone who met the target every day, after the end. */
    void settle(Map<String, Object> ch) {
        if (!"3".equals(challengeStatus(ch)) || "1".equals(U.s(ch.get("settled")))) {
            return;
        }
        String cid = U.s(ch.get("challenge_id"));
        List<Map<String, Object>> winners = new ArrayList<>();
        for (Map<String, Object> a : db.find("attends", "challenge_id", cid)) {
            if ("1000".equals(U.s(progress(ch, U.s(a.get("user_id"))).get("complete_rate")))) {
                winners.add(a);
            }
        }
        long pot = "1".equals(U.s(ch.get("challenge_type"))) ? totalPaid(cid, "amount") : totalPaid(cid, "credit");
        for (Map<String, Object> a : winners) {
            long share = pot / winners.size();
            Map<String, Object> u = db.get("users", U.s(a.get("user_id")));
            a.put("winner", "1");
            a.put("income", share);
            if (u != null && share > 0) {
                if ("1".equals(U.s(ch.get("challenge_type")))) {
                    earn(u, share, "挑战奖金：" + ch.get("title"));
                } else {
                    credits(u, share, "挑战奖励：" + ch.get("title"));
                }
            }
        }
        ch.put("settled", "1");
        ch.put("winner_attender", winners.size());
        db.touch();
    }

    long totalPaid(String cid, String field) {
        long t = 0;
        for (Map<String, Object> a : db.find("attends", "challenge_id", cid)) {
            t += U.lng(a.get(field));
        }
        return t;
    }

    Map<String, Object> challengeView(Ctx c, Map<String, Object> ch) {
        settle(ch);
        String cid = U.s(ch.get("challenge_id"));
        Map<String, Object> r = new LinkedHashMap<>(ch);
        r.put("status", challengeStatus(ch));
        r.put("begin_remain_time", Math.max(0, (U.parse(U.s(ch.get("begin_time"))) - System.currentTimeMillis()) / 1000));
        r.put("total_attender", db.find("attends", "challenge_id", cid).size());
        r.put("total_amount", totalPaid(cid, "amount"));
        r.put("total_credit", totalPaid(cid, "credit"));
        Map<String, Object> mine = db.get("attends", key(cid, c.vid()));
        r.put("isattend", mine != null ? "1" : "0");
        return r;
    }

    private void registerChallenge() {
        on("challenge/challengeList", c -> {
            c.me();
            List<Map<String, Object>> rows = sortDesc(db.all("challenges"), "begin_time");
            list(c, "challengeList", rows, ch -> challengeView(c, ch));
        });
        on("challenge/challengeDetail", c -> {
            Map<String, Object> ch = doc("challenges", c.need("challenge_id"), "挑战");
            Map<String, Object> d = challengeView(c, ch);
            String cid = U.s(ch.get("challenge_id"));
            Map<String, Object> mine = db.get("attends", key(cid, c.vid()));
            d.putAll(mine == null ? U.m("complete_rate", 0, "challenge_fail", "0", "days_sort", 0, "user_total_calorie", 0)
                    : progress(ch, c.vid()));
            d.put("income_amount", mine != null && "1".equals(U.s(ch.get("challenge_type"))) ? U.lng(mine.get("income")) : 0);
            d.put("income_credit", mine != null && !"1".equals(U.s(ch.get("challenge_type"))) ? U.lng(mine.get("income")) : 0);
            long winners = 0;
            for (Map<String, Object> a : db.find("attends", "challenge_id", cid)) {
                if (!"1".equals(U.s(progress(ch, U.s(a.get("user_id"))).get("challenge_fail")))) {
                    winners++;
                }
            }
            d.put("winner_attender", "3".equals(d.get("status")) ? U.lng(ch.get("winner_attender")) : winners);
            c.put("data", d);
        });
        on("challenge/attendChallenge", c -> {
            Map<String, Object> u = c.me();
            Map<String, Object> ch = doc("challenges", c.need("challenge_id"), "挑战");
            String cid = U.s(ch.get("challenge_id"));
            refuseIf(!"1".equals(challengeStatus(ch)), "当前不可参与", "joining is closed");
            refuseIf(db.get("attends", key(cid, c.uid())) != null, "你已参与", "already joined");
            long amount = 0;
            long credit = 0;
            if ("1".equals(U.s(ch.get("challenge_type")))) {
                amount = U.lng(ch.get("challenge_amount"));
                if (!paid(c, u, amount, "参与挑战：" + ch.get("title"))) {
                    return;
                }
            } else {
                credit = U.lng(ch.get("challenge_credit"));
                credits(u, -credit, "参与挑战：" + ch.get("title"));
            }
            db.put("attends", key(cid, c.uid()), U.m("challenge_id", cid, "user_id", c.uid(), "amount", amount,
                    "credit", credit));
            c.msg("参与成功", "joined");
        });
        on("challenge/attenderList", c -> {
            c.me();
            Map<String, Object> ch = doc("challenges", c.need("challenge_id"), "挑战");
            list(c, "challengeList", db.find("attends", "challenge_id", ch.get("challenge_id")), a -> {
                Map<String, Object> r = brief(U.s(a.get("user_id")));
                r.putAll(progress(ch, U.s(a.get("user_id"))));
                return r;
            });
        });
        on("challenge/myChallengeList", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : db.newest("attends", "user_id", c.uid())) {
                Map<String, Object> ch = db.get("challenges", U.s(a.get("challenge_id")));
                if (ch != null) {
                    rows.add(ch);
                }
            }
            list(c, "challengeList", rows, ch -> challengeView(c, ch));
        });
        on("challenge/challengeStatis", c -> {
            long attend = 0;
            long wins = 0;
            long income = 0;
            long credit = 0;
            for (Map<String, Object> a : db.find("attends", "user_id", c.uid())) {
                Map<String, Object> ch = db.get("challenges", U.s(a.get("challenge_id")));
                if (ch == null) {
                    continue;
                }
                settle(ch);
                attend++;
                if ("1".equals(U.s(a.get("winner")))) {
                    wins++;
                    if ("1".equals(U.s(ch.get("challenge_type")))) {
                        income += U.lng(a.get("income"));
                    } else {
                        credit += U.lng(a.get("income"));
                    }
                }
            }
            c.put("attend_num", attend).put("winner_num", wins).put("total_income_amount", income)
                    .put("total_income_credit", credit);
        });
    }
}
