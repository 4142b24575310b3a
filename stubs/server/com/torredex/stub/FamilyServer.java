// Stand-in for the family server the car app talks to: discovery, QR binding, catalogue,
// media and proxy, log/crash uploads and the update check, all served from data/catalog.json.
package com.torredex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FamilyServer {
    private static final String RELAY = "X-Torredex-Relay";
    private static final String[] IDENTITY = {"family_id", "family_name", "person_id", "account", "phone"};
    private static final Pattern SRC = Pattern.compile("src=\"([^\"]+)\"");

    private final File dir;
    private final long ttlMs;
    private final Map<String, JSONObject> qrs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> posts = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private JSONObject data;
    private String base;
    private volatile String lastShortCode;

    /** dir holds catalog.json and the media; QR codes expire ttlSeconds after they are issued. */
    public FamilyServer(File dir, long ttlSeconds) {
        this.dir = dir;
        this.ttlMs = ttlSeconds * 1000;
    }

    public FamilyServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), UTF_8);
        data = new JSONObject(text.replace("{base}", base));
        http.createContext("/", this::handle);
        // Handlers fetch from this server (proxy, resolve), so they need more than one thread.
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    public String lastShortCode() {
        return lastShortCode;
    }

    /** Bodies posted to /api/device/{kind}: "car-crash", "car-log" or "client-log". */
    public List<JSONObject> posts(String kind) {
        return posts.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    /** What the phone app does: binds a pending short code to an identity; returns the device token or null. */
    public synchronized String confirm(String shortCode, JSONObject identity) throws Exception {
        for (JSONObject qr : qrs.values()) {
            if (!qr.optString("short_code").equals(shortCode) || qr.has("identity") || expired(qr)) continue;
            String token = UUID.randomUUID().toString().replace("-", "");
            JSONObject id = new JSONObject();
            for (String k : IDENTITY) id.put(k, identity.optString(k));
            id.put("token", token);
            qr.put("identity", id);
            devices.put(token, id);
            System.out.println("[family-server] bound " + shortCode + " to " + id);
            return token;
        }
        return null;
    }

    private boolean expired(JSONObject qr) {
        return System.currentTimeMillis() - qr.optLong("at") > ttlMs;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
        switch (path) {
            case "/health":
                send(ex, 200, new JSONObject().put("service", data.getString("service")));
                return;
            case "/api/ping":
                send(ex, 200, new JSONObject().put("ok", true).put("time", System.currentTimeMillis()));
                return;
            case "/api/device/tv-qr-token": {
                String token = UUID.randomUUID().toString().replace("-", "");
                String code = String.format("%06d", random.nextInt(1000000));
                qrs.put(token, new JSONObject().put("short_code", code).put("at", System.currentTimeMillis()));
                lastShortCode = code;
                System.out.println("[family-server] short code " + code + " for device " + body.optString("device_id"));
                send(ex, 200, new JSONObject().put("token", token).put("short_code", code).put("expires_in", ttlMs / 1000));
                return;
            }
            case "/api/device/tv-qr-status": {
                JSONObject qr = qrs.get(q.getOrDefault("token", ""));
                JSONObject r = qr != null && qr.has("identity") ? new JSONObject(qr.getJSONObject("identity").toString()).put("status", "bound")
                        : new JSONObject().put("status", qr == null || expired(qr) ? "expired" : "pending");
                send(ex, 200, r);
                return;
            }
            case "/api/device/tv-qr-confirm": {
                String token = confirm(body.optString("short_code"), body);
                send(ex, token == null ? 404 : 200, new JSONObject().put("ok", token != null).put("token", token));
                return;
            }
            case "/api/family/dashboard": {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                JSONObject id = auth != null && auth.startsWith("Bearer ") ? devices.get(auth.substring(7)) : null;
                send(ex, id == null ? 401 : 200, id == null ? new JSONObject().put("error", "unauthorized") : id);
                return;
            }
            case "/api/public/config":
                send(ex, 200, new JSONObject().put("features", data.getJSONObject("features")));
                return;
            case "/api/app/car-version":
                send(ex, 200, data.getJSONObject("app"));
                return;
            case "/api/video/list":
            case "/api/video/search": {
                String kw = q.getOrDefault("keyword", "").toLowerCase();
                JSONArray videos = data.getJSONArray("videos"), items = new JSONArray();
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject v = new JSONObject(videos.getJSONObject(i).toString());
                    v.remove("sources");
                    if (v.getString("name").toLowerCase().contains(kw)) items.put(v);
                }
                send(ex, 200, new JSONObject().put("items", items).put("total", items.length()));
                return;
            }
            case "/api/video/detail":
                for (int i = 0; i < data.getJSONArray("videos").length(); i++) {
                    JSONObject v = data.getJSONArray("videos").getJSONObject(i);
                    if (v.getString("id").equals(q.get("id")) && v.getString("source").equals(q.get("source"))) {
                        send(ex, 200, v);
                        return;
                    }
                }
                send(ex, 404, new JSONObject().put("error", "not found"));
                return;
            case "/api/video/resolve-url": {
                String url = q.getOrDefault("url", "");
                JSONObject r = new JSONObject().put("ok", false);
                try {
                    HttpURLConnection c = open(url);
                    Matcher m = SRC.matcher(c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), UTF_8) : "");
                    if (m.find()) r.put("ok", true).put("url", URI.create(url).resolve(m.group(1)).toString());
                } catch (Exception ignored) {
                }
                send(ex, 200, r);
                return;
            }
            case "/api/video/stream-proxy": {
                String url = q.getOrDefault("url", ""), fid = q.getOrDefault("family_id", "");
                HttpURLConnection c = open(url);
                int code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                String type = c.getContentType() == null ? "application/octet-stream" : c.getContentType();
                if (type.contains("mpegurl")) {
                    // Segment lines go through the proxy too, so a source that refuses the player keeps playing.
                    StringBuilder sb = new StringBuilder();
                    for (String line : new String(bytes, UTF_8).split("\n")) {
                        sb.append(line.isBlank() || line.startsWith("#") ? line : base + "/api/video/stream-proxy?url="
                                + URLEncoder.encode(URI.create(url).resolve(line.trim()).toString(), UTF_8)
                                + "&family_id=" + URLEncoder.encode(fid, UTF_8)).append('\n');
                    }
                    bytes = sb.toString().getBytes(UTF_8);
                }
                System.out.println("[family-server] proxy " + code + " " + url + " family=" + fid);
                send(ex, code, type, bytes);
                return;
            }
            case "/api/iptv/channels":
                send(ex, 200, new JSONObject().put("groups", data.getJSONObject("live")));
                return;
            case "/api/device/car-crash":
            case "/api/device/car-log":
            case "/api/device/client-log": {
                List<JSONObject> list = posts(path.substring(12));
                list.add(body);
                System.out.println("[family-server] " + path + " " + body);
                send(ex, 200, new JSONObject().put("ok", true).put("count", list.size()));
                return;
            }
            default: {
                File f = new File(dir, path);
                if (!f.isFile()) {
                    send(ex, 404, new JSONObject().put("error", "not found"));
                } else if (path.startsWith("/locked/") && ex.getRequestHeaders().getFirst(RELAY) == null) {
                    send(ex, 403, new JSONObject().put("error", "forbidden"));
                } else {
                    send(ex, 200, path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".ts") ? "video/mp2t"
                            : path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
                            : "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty(RELAY, "1");
        return c;
    }

    private static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Args: [port (8080)] [QR code lifetime in s (300)] [data dir (stubs/server/data)]. */
    public static void main(String[] args) throws Exception {
        FamilyServer s = new FamilyServer(new File(args.length > 2 ? args[2] : "stubs/server/data"),
                args.length > 1 ? Long.parseLong(args[1]) : 300).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[family-server] listening on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
