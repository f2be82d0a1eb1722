package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.Store.U;

/**
 * Stand-in for the app's own backend server (which cannot be had here): one process on
 * 127.0.0.1 serving the HTTP JSON endpoints (routed on the last two path segments, any host and
 * prefix), the group-run room WebSocket, an object store for uploads (PUT/GET /{objectKey}; a key
 * nobody put is a 404), seed images under /static/, plain web pages for the agreement and
 * shop/account pages (/{name}.html, /), and the IM service (ImService: POST .../im/{op} and its
 * push socket /imSocket/). Data lives in a
 * document store seeded from stubs/server/seed.json and kept in the file named by the system
 * property backend.data (default target/backend-data.json).
 *
 * One port serves both: a front acceptor reads each connection's request head, keeps WebSocket
 * upgrades for the room hub and pipes everything else to the JDK HTTP server on a private port.
 */
public final class BackendServer {
    private final ServerSocket front;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Set<Socket> conns = ConcurrentHashMap.newKeySet();
    private final Store db;
    private final Api api;
    private final RoomHub hub = new RoomHub();
    private final ImService im;
    private final Path objects;
    private final Path staticDir;
    private volatile boolean running = true;

    private BackendServer(int port) throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "target/backend-data.json")).toAbsolutePath();
        Path seed = findSeed();
        String seedText = seed != null ? Files.readString(seed, StandardCharsets.UTF_8) : resourceSeed();
        db = Store.open(data, seedText);
        im = new ImService(db);
        ImBridge.bind(im);
        api = new Api(db, hub);
        hub.bind(api);
        String name = data.getFileName().toString().replaceFirst("\\.json$", "");
        objects = data.resolveSibling(name + "-objects");
        staticDir = seed == null ? null : seed.resolveSibling("static");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Without TCP_NODELAY the piped replies wait on delayed ACKs (about 40 ms per call).
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            System.setProperty("sun.net.httpserver.nodelay", "true");
        }
        http = HttpServer.create(new InetSocketAddress(lo, 0), 64);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(lo, port), 64);
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The SMS code last issued for phone, which the server writes to its log in place of sending it; null when none. */
    public String smsCode(String phone) {
        synchronized (db) {
            Map<String, Object> d = db.get("smscodes", phone);
            return d == null ? null : U.s(d.get("code"));
        }
    }

    public void stop() {
        running = false;
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        hub.closeAll();
        for (Socket s : conns) {
            RoomHub.close(s);
        }
        http.stop(0);
        pool.shutdownNow();
        synchronized (db) {
            try {
                db.save();
            } catch (IOException e) {
                System.err.println("[backend] could not save data: " + e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + s.port() + " (data "
                + Paths.get(System.getProperty("backend.data", "target/backend-data.json")).toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    private static Path findSeed() {
        String prop = System.getProperty("backend.seed");
        if (prop != null) {
            return Paths.get(prop).toAbsolutePath();
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(p)) {
                return p;
            }
        }
        return null;
    }

    private static String resourceSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/server/seed.json")) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- front acceptor

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = front.accept();
                conns.add(s);
                pool.execute(() -> {
                    try {
                        serveConnection(s);
                    } finally {
                        conns.remove(s);
                        RoomHub.close(s);
                    }
                });
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serveConnection(Socket s) {
        try {
            s.setTcpNoDelay(true);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream(), 8192);
            in.mark(1 << 16);
            String head = readHead(in);
            if (head == null) {
                return;
            }
            if (head.contains("/onlineSocket/") && "websocket".equalsIgnoreCase(RoomHub.header(head, "Upgrade"))) {
                s.setSoTimeout(90000);
                hub.serve(s, in, head);
                return;
            }
            if (head.contains("/imSocket/") && "websocket".equalsIgnoreCase(RoomHub.header(head, "Upgrade"))) {
                im.serve(s, in, head);
                return;
            }
            in.reset();
            try (Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
                conns.add(back);
                back.setTcpNoDelay(true);
                pool.execute(() -> {
                    try {
                        copy(in, back.getOutputStream());
                        back.shutdownOutput();
                    } catch (IOException ignored) {
                        // either side closed
                    }
                });
                copy(back.getInputStream(), s.getOutputStream());
                conns.remove(back);
            }
        } catch (IOException ignored) {
            // connection ends
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int state = 0;
        while (b.size() < (1 << 16) - 1) {
            int c = in.read();
            if (c < 0) {
                return null;
            }
            b.write(c);
            state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : c == '\r' ? 1 : 0;
            if (state == 4) {
                return b.toString(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            List<String> seg = new ArrayList<>();
            for (String p : path.split("/")) {
                if (!p.isEmpty()) {
                    seg.add(p);
                }
            }
            String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
            String tail = seg.size() >= 2 ? seg.get(seg.size() - 2) + "/" + last : "";
            if ("PUT".equals(method)) {
                putObject(ex, seg, body);
            } else if (tail.startsWith("im/")) {
                send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(im.call(last,
                        U.map(Store.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class)))).getBytes(StandardCharsets.UTF_8));
            } else if (api.has(tail)) {
                Map<String, String> params = new LinkedHashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                body(ex, body, params);
                params.put("_host", String.valueOf(ex.getRequestHeaders().getFirst("Host")));
                if (Boolean.getBoolean("backend.log")) {
                    System.out.println("[backend] " + method + " " + tail + " " + params.keySet());
                }
                send(ex, 200, "application/json; charset=utf-8",
                        Store.GSON.toJson(clean(api.call(tail, params))).getBytes(StandardCharsets.UTF_8));
            } else if (!seg.isEmpty() && "static".equals(seg.get(0))) {
                getStatic(ex, String.join("/", seg.subList(1, seg.size())));
            } else if (seg.size() <= 1 && (last.endsWith(".html") || !last.contains("."))) {
                page(ex, last.replaceFirst("\\.html$", ""));
            } else if (last.contains(".")) {
                getObject(ex, seg);
            } else {
                send(ex, 404, "application/json; charset=utf-8", Store.GSON.toJson(U.m("code", "404",
                        "message", "接口不存在", "message_en", "no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    /** Every scalar becomes a string (the app reads all values as strings); private keys are dropped. */
    static Object clean(Object o) {
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                String k = String.valueOf(e.getKey());
                if (!k.startsWith("_") && !k.equals("pass") && !k.equals("salt") && !k.equals("room_pass")) {
                    out.put(k, clean(e.getValue()));
                }
            }
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<?>) o) {
                out.add(clean(x));
            }
            return out;
        }
        return o == null ? "" : o instanceof String ? o : U.s(o);
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) {
                into.put(k, v);
            }
        }
    }

    /** Merges a form, JSON or multipart body into the flat parameter map. */
    private void body(HttpExchange ex, byte[] body, Map<String, String> into) throws IOException {
        if (body.length == 0) {
            return;
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, ct.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), into);
        } else if (ct.toLowerCase().contains("json") || text.trim().startsWith("{")) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : ((JsonObject) e).entrySet()) {
                    JsonElement v = f.getValue();
                    into.put(f.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            form(text, into);
        }
    }

    private void multipart(byte[] body, String boundary, Map<String, String> into) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceFirst("(?is).*name=\"([^\"]*)\".*", "$1");
            if (name.equals(head)) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                String file = head.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1");
                String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : "";
                String key = "upload/" + System.currentTimeMillis() + U.token().substring(0, 6) + ext;
                Path p = objectPath(key);
                Files.createDirectories(p.getParent());
                Files.write(p, bytes);
                into.put(name, key);
            } else {
                into.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- objects and static files

    /** Object keys are the path, without the bucket name when a path-style client adds it. */
    private Path objectPath(String key) throws IOException {
        Path p = objects.resolve(key).normalize();
        if (!p.startsWith(objects)) {
            throw new IOException("bad key");
        }
        return p;
    }

    private static String objectKey(List<String> seg) {
        List<String> s = seg;
        if (s.size() > 1 && s.get(0).equals("jawofitness")) {
            s = s.subList(1, s.size());
        }
        return String.join("/", s);
    }

    private void putObject(HttpExchange ex, List<String> seg, byte[] body) throws IOException {
        if (seg.isEmpty()) {
            send(ex, 400, "text/plain", "no key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path p = objectPath(objectKey(seg));
        Files.createDirectories(p.getParent());
        Files.write(p, body);
        ex.getResponseHeaders().set("ETag", "\"" + U.digest("MD5", body).toUpperCase() + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", U.token());
        send(ex, 200, "text/plain", new byte[0]);
    }

    private void getObject(HttpExchange ex, List<String> seg) throws IOException {
        String key = objectKey(seg);
        Path p = objectPath(key);
        if (Files.isRegularFile(p)) {
            send(ex, 200, type(key), Files.readAllBytes(p));
        } else {
            send(ex, 404, "text/plain", ("no object " + key).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void getStatic(HttpExchange ex, String rest) throws IOException {
        Path p = staticDir == null ? null : staticDir.resolve(rest).normalize();
        if (p != null && p.startsWith(staticDir) && Files.isRegularFile(p)) {
            send(ex, 200, type(rest), Files.readAllBytes(p));
        } else if (rest.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
            send(ex, 200, "image/png", Png.placeholder("static/" + rest));
        } else if (rest.endsWith(".html") || !rest.contains(".")) {
            page(ex, rest.replaceFirst("\\.html$", ""));
        } else {
            send(ex, 404, "text/plain", ("no file " + rest).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g$") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".json") ? "application/json"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    // ---------------------------------------------------------------- web pages

    private void page(HttpExchange ex, String name) throws IOException {
        String html;
        synchronized (db) {
            Map<String, Object> pages = db.get("config", "pages");
            String doc = name.replaceFirst("_jw$", "");
            if (pages != null && pages.containsKey(doc)) {
                Map<String, Object> pg = U.map(pages.get(doc));
                html = Web.doc(U.s(pg.get("title")), U.s(pg.get("body")));
            } else if (name.isEmpty() || name.equals("index")) {
                html = Web.app(db);
            } else {
                send(ex, 404, "text/html; charset=utf-8", Web.doc("404", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
