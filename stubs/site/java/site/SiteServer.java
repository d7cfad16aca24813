/*
 * A stand-in for the app's web site (its JSON API, as the README describes it), written for tests and runs.
 * It serves every API address from the data file site.json (on the class path), keeps new
 * comments in memory, and serves the placeholder images under /images/.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SiteServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String failing;

    private SiteServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(resource("/site.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port. */
    public static SiteServer start() {
        return start(0);
    }

    private static SiteServer start(int port) {
        try {
            SiteServer site = new SiteServer(port);
            site.server.start();
            return site;
        } catch (IOException | JSONException e) {
            throw new RuntimeException("site server could not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live config object; changes show in the next /api/config answer. */
    public JSONObject config() {
        return data.optJSONObject("config");
    }

    /** Every address that starts with this (e.g. "/api/") answers HTTP 500; null: none. */
    public void setFailing(String failing) {
        this.failing = failing;
    }

    /** Path+query (as received, still URL-encoded) of every request, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The live comment list: the data file's comments plus new ones. */
    public JSONArray comments() {
        return data.optJSONArray("comments");
    }

    public static void main(String[] args) {
        SiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(site.url());
    }

    // ---- request handling ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/") && path.endsWith(".png") && path.indexOf("..") < 0) {
                byte[] png = resourceOrNull(path);
                if (png == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "image/png", png);
                return;
            }
            if (failing != null && path.startsWith(failing)) {
                sendJson(exchange, 500, "{\"status\":0,\"error\":\"server failure\"}");
                return;
            }
            String answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            if (answer == null) sendJson(exchange, 404, "{\"status\":0,\"error\":\"not found\"}");
            else sendJson(exchange, 200, answer.replace("{base}", url()));
        } catch (Exception e) {
            sendJson(exchange, 500, "{\"status\":0,\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/api/config": return config().toString();
            case "/api/pages": return data.getJSONArray("menu").toString();
            case "/api/categories": return data.getJSONArray("categories").toString();
            case "/api/posts": return posts(params).toString();
            case "/api/search": return search(params.get("q")).toString();
            case "/api/comments": return commentsOf(params).toString();
            case "/api/comment/send": return sendComment(params).toString();
            default: return null;
        }
    }

    private JSONArray posts(Map<String, String> params) throws JSONException {
        List<JSONObject> all = sortedPosts();
        String id = params.get("id");
        if (id != null && !id.trim().isEmpty()) {
            JSONArray one = new JSONArray();
            for (JSONObject p : all) if (String.valueOf(p.optInt("id")).equals(id.trim())) one.put(p);
            return one;
        }
        Set<Integer> cats = new HashSet<>();
        String catsText = params.get("cats");
        if (catsText != null) {
            for (String c : catsText.split(",")) {
                if (!c.trim().isEmpty()) cats.add(toInt(c.trim(), -1));
            }
        }
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject p : all) {
            if (cats.isEmpty()) { matching.add(p); continue; }
            JSONArray pc = p.optJSONArray("categories");
            for (int i = 0; pc != null && i < pc.length(); i++) {
                if (cats.contains(pc.optInt(i))) { matching.add(p); break; }
            }
        }
        return page(matching, params);
    }

    private JSONArray search(String text) {
        JSONArray out = new JSONArray();
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (JSONObject p : sortedPosts()) {
            if (p.optString("title").toLowerCase(Locale.ROOT).contains(t)
                    || p.optString("content").toLowerCase(Locale.ROOT).contains(t)) {
                out.put(p);
            }
        }
        return out;
    }

    private JSONArray commentsOf(Map<String, String> params) {
        String post = params.get("post");
        JSONArray all = comments();
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (post == null || String.valueOf(c.optInt("post_id")).equals(post.trim())) list.add(c);
        }
        Collections.sort(list, Comparator.comparing((JSONObject c) -> c.optString("date"))
                .thenComparingInt(c -> c.optInt("id")));
        return page(list, params);
    }

    private JSONObject sendComment(Map<String, String> params) throws JSONException {
        String name = params.get("name"), email = params.get("email"), content = params.get("content");
        if (blank(name) || blank(email) || blank(content)) {
            return new JSONObject().put("status", 0).put("error", "name, email and content are required");
        }
        JSONObject post = findPost(toInt(params.get("post"), -1));
        if (post == null) return new JSONObject().put("status", 0).put("error", "unknown post");
        JSONArray all = comments();
        int id = 0;
        for (int i = 0; i < all.length(); i++) id = Math.max(id, all.optJSONObject(i).optInt("id"));
        all.put(new JSONObject()
                .put("id", id + 1)
                .put("post_id", post.optInt("id"))
                .put("author", name)
                .put("email", email)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()))
                .put("content", content)
                .put("parent", toInt(params.get("parent"), 0)));
        post.put("comment_count", post.optInt("comment_count") + 1);
        return new JSONObject().put("status", 1);
    }

    // ---- helpers ----

    private List<JSONObject> sortedPosts() {
        JSONArray posts = data.optJSONArray("posts");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) list.add(posts.optJSONObject(i));
        Collections.sort(list, Comparator.comparing((JSONObject p) -> p.optString("date"))
                .thenComparingInt(p -> p.optInt("id")).reversed());
        return list;
    }

    private JSONObject findPost(int id) {
        JSONArray posts = data.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optInt("id") == id) return posts.optJSONObject(i);
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> list, Map<String, String> params) {
        int count = Math.max(0, toInt(params.get("count"), 30));
        int offset = Math.max(0, toInt(params.get("offset"), 0));
        JSONArray out = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + count; i++) out.put(list.get(i));
        return out;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return params;
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] resource(String name) throws IOException {
        byte[] b = resourceOrNull(name);
        if (b == null) throw new IOException("missing class path resource " + name);
        return b;
    }

    private static byte[] resourceOrNull(String name) throws IOException {
        try (InputStream in = SiteServer.class.getResourceAsStream(name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
