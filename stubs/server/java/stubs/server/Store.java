package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Document store of the backend stand-in: named collections of JSON documents keyed by string
 * ids, seeded once from seed.json and then kept in one data file that is rewritten after every
 * change. Callers hold the store's monitor while they read or write.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().serializeNulls().create();
    static final SecureRandom RND = new SecureRandom();

    /** Id field of each collection; others use "id". */
    private static final Map<String, String> ID = new LinkedHashMap<>();
    static {
        String[] pairs = ("users user_id tokens token smscodes phone sports sport_id traintypes ttype_id "
                + "trainplans tplan_id utrains utrain_id udays tds_id tinvites tinvite_id equtypes equtype_id "
                + "qrcodes qrcode_id equipments equ_id levels level_id badges badge_id videos video_id "
                + "rooms gameroom_id tickets authorization broadcasts broadcast_id dstypes dstype_id "
                + "activitys activity_id articles article_id comments comment_id chatroomtypes ctype_id "
                + "chatrooms chatroom_id trinvites invite_id trainerapplies user_id "
                + "teamtrains teamtrain_schedule_id privatetrains privatetrain_schedule_id "
                + "privatetrainpersons privatetrain_appoint_id messages mt_id banners banner_id "
                + "products product_id couponcodes coupon_code coupons coupon_id redpacks redpack_id "
                + "petmarket petm_id pets peta_id backpacks petb_id challenges challenge_id").split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            ID.put(pairs[i], pairs[i + 1]);
        }
    }

    private Map<String, Map<String, Map<String, Object>>> cols = new LinkedHashMap<>();
    private Map<String, Long> seq = new LinkedHashMap<>();
    private final Path file;
    private boolean dirty;

    private Store(Path file) {
        this.file = file;
    }

    static String idField(String col) {
        return ID.getOrDefault(col, "id");
    }

    /** Opens the data file, or builds it from the seed when it does not exist yet. */
    static Store open(Path data, String seedText) throws IOException {
        Store s = new Store(data);
        if (Files.isRegularFile(data)) {
            Map<String, Object> all = GSON.fromJson(Files.readString(data, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {}.getType());
            s.cols = cast(all.get("collections"));
            for (Map.Entry<String, Object> e : U.map(all.get("seq")).entrySet()) {
                s.seq.put(e.getKey(), U.lng(e.getValue()));
            }
        } else {
            Map<String, Object> all = GSON.fromJson(seedText == null ? "{}" : seedText, new TypeToken<Map<String, Object>>() {}.getType());
            for (Map.Entry<String, Object> e : all.entrySet()) {
                if (!(e.getValue() instanceof List)) {
                    continue;
                }
                for (Object o : (List<?>) e.getValue()) {
                    Map<String, Object> doc = U.map(o);
                    s.seedDoc(e.getKey(), doc);
                }
            }
            s.expandMapRooms();
            s.dirty = true;
            s.save();
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return o == null ? (T) new LinkedHashMap<>() : (T) o;
    }

    private static final Pattern NOW = Pattern.compile("@now(?:([+-]\\d+)([dhm]))?(?::(date))?");

    /** Seed values "@now", "@now-3d", "@now+2h", "@now-1d:date" become dates relative to today. */
    private void seedDoc(String col, Map<String, Object> doc) {
        for (Map.Entry<String, Object> e : doc.entrySet()) {
            if (e.getValue() instanceof String) {
                Matcher m = NOW.matcher((String) e.getValue());
                if (m.matches()) {
                    long t = System.currentTimeMillis();
                    if (m.group(1) != null) {
                        long n = Long.parseLong(m.group(1));
                        long unit = "d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L : 60000L;
                        t += n * unit;
                    }
                    e.setValue(m.group(3) != null ? U.day(t) : U.time(t));
                }
            }
        }
        if (doc.containsKey("password")) {
            // Seed users give a plain password; the app sends md5(password), so that is hashed.
            setPassword(doc, U.md5(U.s(doc.remove("password"))));
        }
        if (!doc.containsKey(idField(col))) {
            add(col, doc);
        } else {
            put(col, U.s(doc.get(idField(col))), doc);
        }
    }

    /** The app hard-codes the map rooms 259-290; the seed names the range once. */
    private void expandMapRooms() {
        Map<String, Object> cfg = get("config", "map_rooms");
        if (cfg == null) {
            return;
        }
        for (long id = U.lng(cfg.get("from")); id <= U.lng(cfg.get("to")); id++) {
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("room_name", U.s(cfg.get("name_prefix")) + id);
            room.put("gametype_id", "map");
            room.put("allow_person", cfg.get("allow_person"));
            room.put("user_id", "");
            room.put("icon_url", cfg.get("icon_url"));
            put("rooms", String.valueOf(id), room);
        }
    }

    static void setPassword(Map<String, Object> user, String md5) {
        byte[] b = new byte[8];
        RND.nextBytes(b);
        String salt = U.hex(b);
        user.put("salt", salt);
        user.put("pass", U.sha256(salt + ":" + md5));
    }

    static boolean checkPassword(Map<String, Object> user, String md5) {
        return user.get("pass") != null && !md5.isEmpty()
                && U.s(user.get("pass")).equals(U.sha256(U.s(user.get("salt")) + ":" + md5));
    }

    Map<String, Map<String, Object>> col(String name) {
        return cols.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    Map<String, Object> get(String col, String id) {
        return id == null ? null : col(col).get(id);
    }

    /** Documents in insertion order (a copy of the list, the documents themselves are live). */
    List<Map<String, Object>> all(String col) {
        return new ArrayList<>(col(col).values());
    }

    /** Documents whose fields equal the given key/value pairs (values compared as strings). */
    List<Map<String, Object>> find(String col, Object... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : col(col).values()) {
            boolean ok = true;
            for (int i = 0; i < kv.length && ok; i += 2) {
                ok = U.s(d.get((String) kv[i])).equals(U.s(kv[i + 1]));
            }
            if (ok) {
                out.add(d);
            }
        }
        return out;
    }

    Map<String, Object> first(String col, Object... kv) {
        List<Map<String, Object>> l = find(col, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    List<Map<String, Object>> newest(String col, Object... kv) {
        List<Map<String, Object>> l = find(col, kv);
        Collections.reverse(l);
        return l;
    }

    /** Inserts with the next numeric id of the collection. */
    Map<String, Object> add(String col, Map<String, Object> doc) {
        Map<String, Map<String, Object>> c = col(col);
        long next = seq.getOrDefault(col, 0L);
        if (next == 0L) {
            for (String k : c.keySet()) {
                try {
                    next = Math.max(next, Long.parseLong(k));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids do not take part in the sequence
                }
            }
        }
        String id;
        do {
            id = String.valueOf(++next);
        } while (c.containsKey(id));
        seq.put(col, next);
        return put(col, id, doc);
    }

    Map<String, Object> put(String col, String id, Map<String, Object> doc) {
        doc.put(idField(col), id);
        doc.putIfAbsent("create_time", U.now());
        col(col).put(id, doc);
        dirty = true;
        return doc;
    }

    Map<String, Object> remove(String col, String id) {
        Map<String, Object> d = col(col).remove(id);
        dirty |= d != null;
        return d;
    }

    void removeAll(String col, Object... kv) {
        for (Map<String, Object> d : find(col, kv)) {
            remove(col, U.s(d.get(idField(col))));
        }
    }

    void touch() {
        dirty = true;
    }

    /** Writes the data file if anything changed (temp file, then an atomic move). */
    void save() throws IOException {
        if (!dirty) {
            return;
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("seq", seq);
        all.put("collections", cols);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, GSON.toJson(all), StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        dirty = false;
    }

    /** Small value helpers shared by the server classes. */
    static final class U {
        private U() {}

        static String s(Object o) {
            if (o == null) {
                return "";
            }
            if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) {
                return String.valueOf(((Double) o).longValue());
            }
            return String.valueOf(o);
        }

        static long lng(Object o) {
            if (o instanceof Number) {
                return ((Number) o).longValue();
            }
            String t = s(o).trim();
            try {
                return Long.parseLong(t);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(t);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }

        static double dbl(Object o) {
            try {
                return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> map(Object o) {
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
        }

        @SuppressWarnings("unchecked")
        static List<Object> list(Object o) {
            return o instanceof List ? (List<Object>) o : new ArrayList<>();
        }

        static String time(long millis) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
        }

        static String day(long millis) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
        }

        static String now() {
            return time(System.currentTimeMillis());
        }

        static String today() {
            return day(System.currentTimeMillis());
        }

        /** Parses "yyyy-MM-dd[ HH:mm[:ss]]"; -1 when it is not a date. */
        static long parse(String t) {
            String[] fmts = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
            for (String f : fmts) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(f);
                    sdf.setLenient(false);
                    return sdf.parse(t.trim()).getTime();
                } catch (Exception ignored) {
                    // try the next format
                }
            }
            return -1;
        }

        static String hex(byte[] b) {
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        }

        static String digest(String alg, byte[] data) {
            try {
                return hex(MessageDigest.getInstance(alg).digest(data));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static String md5(String s) {
            return digest("MD5", s.getBytes(StandardCharsets.UTF_8));
        }

        static String sha256(String s) {
            return digest("SHA-256", s.getBytes(StandardCharsets.UTF_8));
        }

        static String token() {
            byte[] b = new byte[16];
            RND.nextBytes(b);
            return hex(b);
        }

        static Map<String, Object> m(Object... kv) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                out.put((String) kv[i], kv[i + 1]);
            }
            return out;
        }
    }
}
