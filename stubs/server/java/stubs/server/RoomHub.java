/*
 * Answers each room socket's upgrade in serve, takes the ticket's user under the database lock and
 * drops any older connection of that user. It then lets loop read frames until a close frame or
 * end of stream, and handle reply to or relay JSON by its type through relay to the room's other
 * members.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import stubs.server.Store.U;

/**
 * The group-run room socket (/server/onlineSocket/{room}/{ticket}): an RFC 6455 text-frame
 * endpoint that checks the ticket from online/getAuthorization, keeps the members of each room
 * and relays their frames as the app's room protocol describes.
 */
final class RoomHub {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int MAX_FRAME = 1 << 20;

    private final Map<String, Set<Member>> rooms = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private Api api;

    void bind(Api api) {
        this.api = api;
    }

    final class Member {
        final Socket socket;
        final OutputStream out;
        final String room;
        final Map<String, Object> user = new LinkedHashMap<>();

        Member(Socket socket, String room) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.room = room;
        }

        synchronized void send(String text) {
            try {
                byte[] b = text.getBytes(StandardCharsets.UTF_8);
                writeFrame(out, 0x1, b);
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    int online(String room) {
        Set<Member> s = rooms.get(room);
        return s == null ? 0 : s.size();
    }

    boolean isIn(String room, String uid) {
        for (Member m : rooms.getOrDefault(room, Set.of())) {
            if (uid.equals(U.s(m.user.get("user_id")))) {
                return true;
            }
        }
        return false;
    }

    void closeAll() {
        for (Socket s : sockets) {
            close(s);
        }
    }

    /** Runs one socket connection to its end; head is the request head already read. */
    void serve(Socket socket, InputStream in, String head) throws IOException {
        sockets.add(socket);
        try {
            String path = head.split(" ", 3)[1];
            int q = path.indexOf('?');
            String[] seg = (q < 0 ? path : path.substring(0, q)).split("/");
            String key = header(head, "Sec-WebSocket-Key");
            OutputStream out = socket.getOutputStream();
            // Only the key and the path are checked here; RFC 6455 also has the server check the
            // Upgrade header and Sec-WebSocket-Version 13, answering 426 for other versions.
            if (key == null || seg.length < 3) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.trim() + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String room = seg[seg.length - 2];
            String ticket = seg[seg.length - 1];
            Member me = new Member(socket, room);
            Map<String, Object> user;
            String owner;
            synchronized (api.db) {
                user = api.ticketUser(room, ticket);
                Map<String, Object> r = api.db.get("rooms", room);
                owner = r == null ? "" : U.s(r.get("user_id"));
            }
            if (user == null) {
                me.send("{\"type\":-1,\"message\":\"authorization failed\"}");
                writeFrame(out, 0x8, new byte[]{0x03, (byte) 0xE8});
                return;
            }
            String uid = U.s(user.get("user_id"));
            me.user.put("user_id", uid);
            me.user.put("username", U.s(user.get("username")));
            me.user.put("icon_url", U.s(user.get("icon_url")));
            me.user.put("isowner", uid.equals(owner) ? 1 : 0);
            Set<Member> members = rooms.computeIfAbsent(room, k -> new CopyOnWriteArraySet<>());
            for (Member old : members) {
                if (uid.equals(U.s(old.user.get("user_id")))) {
                    members.remove(old); // a reconnect replaces the older connection
                    close(old.socket);
                }
            }
            members.add(me);
            me.send("{\"type\":10}");
            relay(me, frame(1, me, null), false);
            try {
                loop(me, in);
            } finally {
                members.remove(me);
                relay(me, frame(-2, me, null), false);
            }
        } catch (Exception e) {
            // connection ends
        } finally {
            sockets.remove(socket);
            close(socket);
        }
    }

    private void loop(Member me, InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return;
            }
            int op = b0 & 0x0F;
            long len = b1 & 0x7F;
            if (len == 126) {
                len = (in.read() << 8) | in.read();
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | in.read();
                }
            }
            if (len > MAX_FRAME || len < 0) {
                return;
            }
            // An unmasked client frame is read as it is, and the RSV bits are ignored, whereas RFC
            // 6455 has a server fail the connection on either.
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] data = in.readNBytes((int) len);
            if (data.length < len) {
                return;
            }
            if (mask != null) {
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
            }
            // Control frames longer than 125 bytes or without the FIN bit are accepted here, which
            // RFC 6455 does not allow.
            if (op == 0x8) {
                synchronized (me) {
                    writeFrame(me.out, 0x8, data.length >= 2 ? new byte[]{data[0], data[1]} : new byte[0]);
                }
                return;
            } else if (op == 0x9) {
                synchronized (me) {
                    writeFrame(me.out, 0xA, data);
                }
            } else if (op == 0x1 || op == 0x0) {
                text.write(data);
                if ((b0 & 0x80) != 0) {
                    // Invalid UTF-8 is decoded with replacement characters, whereas RFC 6455 has
                    // the endpoint fail the connection with code 1007.
                    handle(me, text.toString(StandardCharsets.UTF_8));
                    text.reset();
                }
            }
        }
    }

    private void handle(Member me, String text) {
        JsonObject in;
        int type;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
            type = in.get("type").getAsInt();
        } catch (RuntimeException e) {
            return;
        }
        switch (type) {
            case 0:
                me.send("{\"type\":0}");
                break;
            case 7:
                if (in.has("config") && in.get("config").isJsonObject()) {
                    for (String k : in.getAsJsonObject("config").keySet()) {
                        me.user.put(k, U.s(in.getAsJsonObject("config").get(k).getAsString()));
                    }
                }
                relay(me, frame(7, me, null), true);
                break;
            case 6:
                List<Object> all = new ArrayList<>();
                for (Member m : rooms.getOrDefault(me.room, Set.of())) {
                    all.add(m.user);
                }
                Map<String, Object> f = frame(6, me, null);
                f.put("gameUsers", all);
                me.send(Store.GSON.toJson(f));
                break;
            case 5:
                Map<String, Object> msg = new LinkedHashMap<>();
                for (String k : new String[]{"x", "y", "z", "v", "nextIndex"}) {
                    if (in.has(k) && !in.get(k).isJsonNull()) {
                        msg.put(k, in.get(k).getAsString());
                    }
                }
                relay(me, frame(5, me, msg), false);
                break;
            case 9:
                if (Integer.valueOf(1).equals(me.user.get("isowner"))) {
                    relay(me, frame(9, me, null), false);
                }
                break;
            case 2:
            case 3:
            case 4:
                relay(me, frame(type, me, null), false);
                break;
            default:
                break;
        }
    }

    private static Map<String, Object> frame(int type, Member from, Map<String, Object> msg) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("type", type);
        f.put("gameUser", from.user);
        if (msg != null) {
            f.put("msg", msg);
        }
        return f;
    }

    /** Sends a frame to the other members of the sender's room (and to the sender if asked). */
    private void relay(Member from, Map<String, Object> frame, boolean self) {
        String text = Store.GSON.toJson(frame);
        for (Member m : rooms.getOrDefault(from.room, Set.of())) {
            if (self || m != from) {
                m.send(text);
            }
        }
    }

    static void writeFrame(OutputStream out, int op, byte[] data) throws IOException {
        out.write(0x80 | op);
        if (data.length < 126) {
            out.write(data.length);
        } else if (data.length < 65536) {
            out.write(126);
            out.write(data.length >> 8);
            out.write(data.length & 0xFF);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) data.length >> (8 * i)) & 0xFF);
            }
        }
        out.write(data);
        out.flush();
    }

    static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(name)) {
                return line.substring(i + 1).trim();
            }
        }
        return null;
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
