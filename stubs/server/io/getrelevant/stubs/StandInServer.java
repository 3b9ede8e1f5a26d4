/*
 * Stand-in server for the outside services the app talks to, built with the tests only:
 *  - Parse (parse-android 1.13.0 REST under /parse/: users, login, users/me, logout, events/<name>,
 *    classes/<Class>[/<id>] e.g. _Installation), users, sessions and objects kept in memory;
 *  - Google Mirror API timeline insert (POST /mirror/v1/timeline);
 *  - the maker's account server (POST /api/users behind the account creator's basic auth, GET /api/auth);
 *  - applet market downloads (GET /market/ lists one file name a line, GET /market/<name> serves a file);
 *  - an SMTP endpoint (see SmtpStandIn) keeping each message.
 * State lives in JDK collections kept in the system properties, so every Robolectric sandbox class loader
 * in the JVM sees the one running server: start() a second time reuses it.
 */
package io.getrelevant.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int HTTP_PORT = 8089, SMTP_PORT = 2525;
    private static final String KEY = "io.getrelevant.stubs.StandInServer";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Starts both servers unless this JVM already runs them. */
    public static void start() throws IOException {
        synchronized (state()) {
            if (state().containsKey("http"))
                return;
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
            http.createContext("/", StandInServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-http"); t.setDaemon(true); return t; }));
            try { new SmtpStandIn(SMTP_PORT, list("mail")); } catch (IOException e) { http.stop(0); throw e; }
            http.start();
            state().put("http", http);
        }
    }

    /** Forgets every user, session, object, event, timeline item, account, message and market file. */
    public static void reset() {
        for (Map.Entry<String, Object> e : state().entrySet())
            if (e.getValue() instanceof List) ((List<?>) e.getValue()).clear();
            else if (e.getValue() instanceof Map && !e.getKey().equals("creator")) ((Map<?, ?>) e.getValue()).clear();
    }

    /** The basic-auth credentials the account server accepts for creating accounts. */
    public static void setAccountCreator(String user, String apiKey) { map("creator").put(user, apiKey); }

    /** Parse users as stored (with "password"). */
    public static List<JSONObject> users() { return parsed(map("class:_User").values()); }
    public static List<JSONObject> timelineItems() { return parsed(list("timeline")); }
    /** Accounts of the account server: {"email", "first_name", "last_name", "password", "signupcode"}. */
    public static List<JSONObject> accounts() { return parsed(map("accounts").values()); }
    /** SMTP messages: {"user" (the AUTH user), "from", "to": [..], "data" (raw message, dot-stuffing undone)}. */
    public static List<JSONObject> messages() { return parsed(list("mail")); }

    public static void addMarketFile(String name, String content) { map("market").put(name, content); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object s = System.getProperties().get(KEY);
            if (s == null) System.getProperties().put(KEY, s = new ConcurrentHashMap<String, Object>());
            return (Map<String, Object>) s;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(String name) {
        return (Map<String, String>) state().computeIfAbsent(name, k -> Collections.synchronizedMap(new java.util.LinkedHashMap<String, String>()));
    }

    @SuppressWarnings("unchecked")
    static List<String> list(String name) { return (List<String>) state().computeIfAbsent(name, k -> new CopyOnWriteArrayList<String>()); }

    private static List<JSONObject> parsed(java.util.Collection<String> texts) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (String t : new ArrayList<>(texts)) out.add(new JSONObject(t));
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return out;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/parse/")) parse(ex, method, path.substring(7), new String(body, StandardCharsets.UTF_8));
            else if (path.equals("/mirror/v1/timeline") && method.equals("POST")) timeline(ex, new String(body, StandardCharsets.UTF_8));
            else if (path.equals("/api/users") && method.equals("POST")) createAccount(ex, form(new String(body, StandardCharsets.UTF_8)));
            else if (path.equals("/api/auth") && method.equals("GET")) accountInfo(ex);
            else if (path.startsWith("/market/") && method.equals("GET")) market(ex, URLDecoder.decode(path.substring(8), "UTF-8"));
            else send(ex, 404, "text/plain", "no such path: " + method + " " + path);
        } catch (JSONException e) {
            send(ex, 400, "application/json", "{\"code\":107,\"error\":\"invalid JSON\"}");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- Parse ----

    private static void parse(HttpExchange ex, String method, String path, String body) throws IOException, JSONException {
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (in.has("_method")) method = (String) in.remove("_method");
        if (ex.getRequestURI().getRawQuery() != null)
            for (Map.Entry<String, String> e : form(ex.getRequestURI().getRawQuery()).entrySet()) in.put(e.getKey(), e.getValue());
        // No X-Parse-Application-Id or REST API key header is checked, whereas Parse rejects a
        // request that lacks them; only the session token is read.
        String token = ex.getRequestHeaders().getFirst("X-Parse-Session-Token");
        String[] p = path.split("/");
        String route = method + " " + p[0];
        if (route.equals("POST users") && p.length == 1) create(ex, "_User", in);
        else if (route.equals("GET login")) login(ex, in.optString("username"), in.optString("password"));
        else if (route.equals("GET users") && p.length == 2 && p[1].equals("me")) {
            String id = token == null ? null : map("sessions").get(token), user = id == null ? null : map("class:_User").get(id);
            if (user == null) { parseError(ex, 400, 209, "invalid session token"); return; }
            send(ex, 200, "application/json", withoutPassword(new JSONObject(user)).put("sessionToken", token).toString());
        } else if (route.equals("POST logout")) {
            if (token != null) map("sessions").remove(token);
            send(ex, 200, "application/json", "{}");
        } else if (route.equals("POST events") && p.length == 2) {
            list("events").add(new JSONObject().put("name", p[1]).put("at", in.opt("at"))
                    .put("dimensions", in.optJSONObject("dimensions") == null ? new JSONObject() : in.getJSONObject("dimensions")).toString());
            send(ex, 200, "application/json", "{}");
        } else if (p[0].equals("classes") && p.length == 2 && method.equals("POST")) create(ex, p[1], in);
        else if (p[0].equals("classes") && p.length == 3) object(ex, method, p[1], p[2], in);
        else parseError(ex, 404, 1, "no such route: " + method + " " + path);
    }

    private static void create(HttpExchange ex, String cls, JSONObject in) throws IOException, JSONException {
        Map<String, String> objects = map("class:" + cls);
        JSONObject out = new JSONObject();
        synchronized (objects) {
            if (cls.equals("_User")) {
                if (in.optString("username").isEmpty()) { parseError(ex, 400, 200, "bad or missing username"); return; }
                if (in.optString("password").isEmpty()) { parseError(ex, 400, 201, "password is required"); return; }
                for (JSONObject u : parsed(objects.values()))
                    if (u.getString("username").equals(in.getString("username"))) {
                        parseError(ex, 400, 202, "username " + u.getString("username") + " already taken"); return;
                    }
            }
            // Every POST stores a new object with a fresh id, also for _Installation, where Parse
            // instead updates the installation that already has the posted installationId.
            String id = randomId(10), now = now();
            objects.put(id, apply(new JSONObject(), in).put("objectId", id).put("createdAt", now).put("updatedAt", now).toString());
            out.put("objectId", id).put("createdAt", now);
            if (cls.equals("_User")) out.put("sessionToken", newSession(id));
        }
        send(ex, 201, "application/json", out.toString());
    }

    private static void login(HttpExchange ex, String username, String password) throws IOException, JSONException {
        for (JSONObject u : users())
            if (u.getString("username").equals(username) && u.getString("password").equals(password)) {
                send(ex, 200, "application/json", withoutPassword(u).put("sessionToken", newSession(u.getString("objectId"))).toString());
                return;
            }
        parseError(ex, 404, 101, "invalid login parameters");
    }

    private static void object(HttpExchange ex, String method, String cls, String id, JSONObject in) throws IOException, JSONException {
        Map<String, String> objects = map("class:" + cls);
        // No ACL or session check is made, so any request may read, change or delete any object,
        // including another user; Parse enforces ACLs and lets only a user's own session change
        // that user.
        synchronized (objects) {
            String text = objects.get(id);
            if (text == null) { parseError(ex, 404, 101, "object not found for " + method); return; }
            JSONObject o = new JSONObject(text);
            if (method.equals("GET")) { send(ex, 200, "application/json", withoutPassword(o).toString()); return; }
            if (method.equals("DELETE")) { objects.remove(id); send(ex, 200, "application/json", "{}"); return; }
            if (!method.equals("PUT")) { parseError(ex, 400, 1, "unsupported " + method); return; }
            String now = now();
            objects.put(id, apply(o, in).put("updatedAt", now).toString());
            send(ex, 200, "application/json", new JSONObject().put("updatedAt", now).toString());
        }
    }

    /** Applies the fields of change to target: plain values, or Parse's Delete/Increment/Add/AddUnique/Remove ops. */
    private static JSONObject apply(JSONObject target, JSONObject change) throws JSONException {
        for (Iterator<String> it = change.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONObject op = change.optJSONObject(k);
            String name = op == null ? "" : op.optString("__op");
            JSONArray old = target.optJSONArray(k) == null ? new JSONArray() : target.optJSONArray(k), items = op == null ? null : op.optJSONArray("objects");
            if (name.equals("Delete")) target.remove(k);
            else if (name.equals("Increment")) target.put(k, target.optDouble(k, 0) + op.getDouble("amount"));
            else if (name.startsWith("Add") || name.equals("Remove")) {
                JSONArray out = new JSONArray();
                for (int i = 0; i < old.length(); i++) if (!name.equals("Remove") || !contains(items, old.get(i))) out.put(old.get(i));
                for (int i = 0; i < items.length(); i++) if (name.equals("Add") || (name.equals("AddUnique") && !contains(out, items.get(i)))) out.put(items.get(i));
                target.put(k, out);
            } else target.put(k, change.get(k));
        }
        return target;
    }

    private static boolean contains(JSONArray a, Object v) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.get(i).toString().equals(v.toString())) return true;
        return false;
    }

    private static JSONObject withoutPassword(JSONObject user) { user.remove("password"); return user; }

    private static String newSession(String userId) {
        String token = "r:" + randomId(32);
        map("sessions").put(token, userId);
        return token;
    }

    private static void parseError(HttpExchange ex, int status, int code, String error) throws IOException, JSONException {
        send(ex, status, "application/json", new JSONObject().put("code", code).put("error", error).toString());
    }

    // ---- Mirror, accounts, market ----

    private static void timeline(HttpExchange ex, String body) throws IOException, JSONException {
        String now = now();
        // Any body is taken with no authorization check, unlike the Mirror API, which needs an
        // OAuth token; the item is stored as sent, plus kind, id and the two timestamps.
        JSONObject item = new JSONObject(body).put("kind", "mirror#timelineItem").put("id", UUID.randomUUID().toString())
                .put("created", now).put("updated", now);
        list("timeline").add(item.toString());
        send(ex, 200, "application/json", item.toString());
    }

    private static void createAccount(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
        String[] auth = basicAuth(ex);
        if (auth == null || !auth[1].equals(map("creator").get(auth[0]))) { unauthorized(ex); return; }
        String email = form.getOrDefault("email", "");
        if (email.isEmpty() || form.getOrDefault("password", "").isEmpty()) { send(ex, 400, "application/json", "{\"error\":\"email and password are required\"}"); return; }
        JSONObject account = new JSONObject(form);
        if (map("accounts").putIfAbsent(email.toLowerCase(Locale.US), account.toString()) != null) {
            send(ex, 409, "application/json", "{\"error\":\"an account with this email exists\"}");
            return;
        }
        account.remove("password");
        send(ex, 201, "application/json", account.toString());
    }

    private static void accountInfo(HttpExchange ex) throws IOException, JSONException {
        String[] auth = basicAuth(ex);
        String text = auth == null ? null : map("accounts").get(auth[0].toLowerCase(Locale.US));
        JSONObject account = text == null ? null : new JSONObject(text);
        if (account == null || !account.getString("password").equals(auth[1])) { unauthorized(ex); return; }
        account.remove("password");
        send(ex, 200, "application/json", account.toString());
    }

    private static String[] basicAuth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return null;
        String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return up.length == 2 ? up : null;
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"accounts\"");
        send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
    }

    private static void market(HttpExchange ex, String name) throws IOException {
        Map<String, String> files = map("market");
        if (name.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            synchronized (files) { for (String n : files.keySet()) sb.append(n).append('\n'); }
            send(ex, 200, "text/plain", sb.toString());
        } else if (files.containsKey(name)) send(ex, 200, "application/javascript", files.get(name));
        else send(ex, 404, "text/plain", "no such file: " + name);
    }

    // ---- helpers ----

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static String randomId(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
