// Stand-in of the app's server (can't be had): accounts, plans, products and data over HTTP on 127.0.0.1, kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves the endpoints the app calls (REST under /api, web pages under /web). Sign-in mails, SMS codes and ATS
 * messages are only recorded (see {@link #outbox()} and {@link #atsMessages()}); nothing is sent on.
 * Accounts hold no paid product: only tests may call {@link #markPaid}.
 */
public final class Server {

    static final long ACCESS_TTL_MS = 3600_000L;
    static final SecureRandom RANDOM = new SecureRandom();
    static final AtomicLong IDS = new AtomicLong(1000);
    static HttpServer http;

    /** One mail or SMS the server would have sent. */
    public static final class Mail {
        public final String to, subject, link;
        Mail(String to, String subject, String link) { this.to = to; this.subject = subject; this.link = link; }
        @Override public String toString() { return to + ": " + subject + " " + link; }
    }

    static final class Account {
        final String id = String.valueOf(IDS.incrementAndGet()), email;
        String password, first = "", last = "", mobile = "", mobileConfirmed = "0", title = "", segment = "", role = "pic";
        String confirmCode, resetToken, smsCode;
        boolean confirmed;
        JsonObject billing = billing(null);
        final long created = now();
        final Map<Integer, Long> owned = new ConcurrentHashMap<>();
        final List<JsonObject> aircraft = new CopyOnWriteArrayList<>();
        final List<JsonObject> waypoints = new CopyOnWriteArrayList<>();
        final List<String> addressing = new CopyOnWriteArrayList<>();
        Account(String email, String password) { this.email = email; this.password = password; }
    }

    static final class Plan {
        final String id; final Account owner; JsonObject data; boolean trackOnly;
        Plan(String id, Account owner, JsonObject data) { this.id = id; this.owner = owner; this.data = data; }
    }

    static final class Doc {
        final String id = String.valueOf(IDS.incrementAndGet()), planId, name, mime; final Account owner; final byte[] bytes;
        Doc(Account owner, String planId, String name, String mime, byte[] bytes) {
            this.owner = owner; this.planId = planId; this.name = name; this.mime = mime; this.bytes = bytes;
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    static final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    static final Map<String, Account> webSessions = new ConcurrentHashMap<>();
    static final Map<String, Plan> plans = new ConcurrentHashMap<>();
    static final Map<String, Doc> docs = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> tracks = new ConcurrentHashMap<>();
    static final List<Mail> outbox = Collections.synchronizedList(new ArrayList<>());
    static final List<String> ats = Collections.synchronizedList(new ArrayList<>());
    static final List<String> pushAcks = Collections.synchronizedList(new ArrayList<>());

    private Server() {}

    // ---------------------------------------------------------------- start, stop, test hooks

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8089);
        System.out.println("Stand-in server on " + baseUrlFor(start(port)));
    }

    /** Starts on 127.0.0.1 (0 = any free port) and returns the bound port; a running server is returned as it is. */
    public static synchronized int start(int port) throws IOException {
        if (http != null) return http.getAddress().getPort();
        Data.load();
        HttpServer s = null;
        for (int i = 0; s == null; i++) {
            try { s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0); }
            catch (java.net.BindException e) { // Robolectric loads this class once per sandbox: the one serving the port is asked to stop
                if (i >= 40) throw e;
                try { new java.net.URL("http://127.0.0.1:" + port + "/stubs/stop").openStream().close(); } catch (IOException ignored) { }
                try { Thread.sleep(100); } catch (InterruptedException x) { throw e; }
            }
        }
        s.createContext("/stubs/stop", x -> { x.sendResponseHeaders(200, -1); x.close(); new Thread(Server::stop).start(); });
        s.createContext("/", Server::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; }));
        s.start();
        http = s;
        return s.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) { http.stop(0); http = null; }
    }

    /** Drops all accounts, plans, documents and records. */
    public static synchronized void reset() {
        accounts.clear(); accessTokens.clear(); refreshTokens.clear(); webSessions.clear(); plans.clear();
        docs.clear(); tracks.clear(); outbox.clear(); ats.clear(); pushAcks.clear(); Flight.jobs.clear();
    }

    public static String baseUrl() { return baseUrlFor(http.getAddress().getPort()); }

    static String baseUrlFor(int port) { return "http://127.0.0.1:" + port + "/"; }

    /** TEST ONLY: gives the account the products (product id or SKU) for one year. No request path reaches this. */
    public static void markPaid(String email, String... productIdsOrSkus) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        for (String p : productIdsOrSkus) {
            Products.Product pr = Products.find(p);
            if (pr == null) throw new IllegalArgumentException("no product " + p);
            a.owned.put(pr.id, now() + 365L * 86400);
        }
    }

    /** TEST ONLY: the account's crew role ("pic" at first; "crewbriefingonly" for a briefing-only crew member), as its company sets it. */
    public static void setCrewRole(String email, String role) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        a.role = role;
    }

    /** Mails and SMS the server would have sent (confirmation, password reset, mobile code). */
    public static List<Mail> outbox() { synchronized (outbox) { return new ArrayList<>(outbox); } }

    /** ATS messages the server would have filed (never sent on). */
    public static List<String> atsMessages() { synchronized (ats) { return new ArrayList<>(ats); } }

    /** Push notification ids acknowledged through the webhook. */
    public static List<String> pushAcks() { synchronized (pushAcks) { return new ArrayList<>(pushAcks); } }

    /** Ends every access token now, so the next call answers 403 until the client refreshes. */
    public static void expireAccessTokens() { accessTokens.values().forEach(v -> v[1] = 0L); }

    // ---------------------------------------------------------------- plumbing

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http, code;
        Fail(int http, int code, String msg) { super(msg); this.http = http; this.code = code; }
        Fail(int http, String msg) { this(http, http, msg); }
    }

    interface Route { void run(Req r) throws Exception; }

    static final class Req {
        final HttpExchange ex; final String method, path; final Map<String, String> query; final byte[] body;
        JsonObject json;
        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = Server.form(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }
        String header(String n) { String v = ex.getRequestHeaders().getFirst(n); return v == null ? "" : v; }
        String version() { return header("X-API-Version"); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonObject json() {
            if (json == null) {
                String s = text().trim();
                if (s.isEmpty()) return json = new JsonObject();
                try {
                    JsonElement e = JsonParser.parseString(s);
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) { throw new Fail(400, "Malformed JSON"); }
            }
            return json;
        }
        String s(String k) { return str(json(), k); }
        Map<String, String> form() {
            Map<String, String> m = new HashMap<>(query);
            if (header("Content-Type").startsWith("application/x-www-form-urlencoded")) m.putAll(Server.form(text()));
            return m;
        }
        String cookie(String name) {
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            return null;
        }
        /** The account of the bearer token; a missing, unknown or expired token answers 403. */
        Account auth() {
            String h = header("Authorization");
            String t = h.startsWith("Bearer ") ? h.substring(7).trim() : "";
            Object[] v = accessTokens.get(t);
            if (v == null) throw new Fail(403, "Invalid access token");
            if ((Long) v[1] < System.currentTimeMillis()) throw new Fail(403, "Access token expired");
            return (Account) v[0];
        }
        String base() {
            String host = header("Host");
            return host.isEmpty() ? baseUrl() : "http://" + host + "/";
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            m.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
        }
        return m;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static final Map<String, Route> ROUTES = new HashMap<>();

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            try {
                Route route = ROUTES.get(r.path);
                if (route != null) route.run(r);
                else if (r.path.startsWith("/web/")) Web.handle(r);
                else if (r.path.startsWith("/baron/")) Web.baron(r);
                else throw new Fail(404, "No such endpoint " + r.path);
            } catch (Fail f) {
                JsonObject o = new JsonObject();
                o.add("status", status(false, f.code, f.getMessage()));
                send(r, f.http, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                JsonObject o = new JsonObject();
                o.add("status", status(false, 500, String.valueOf(e)));
                send(r, 500, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    static void send(Req r, int code, String type, byte[] b, String... headers) throws IOException {
        var h = r.ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        for (int i = 0; i + 1 < headers.length; i += 2) h.add(headers[i], headers[i + 1]);
        boolean noBody = r.method.equals("HEAD") || code == 204 || code == 304 || b.length == 0;
        r.ex.sendResponseHeaders(code, noBody ? -1 : b.length);
        if (!noBody) try (OutputStream o = r.ex.getResponseBody()) { o.write(b); }
    }

    static JsonObject status(boolean ok, int code, String msg) {
        JsonObject s = new JsonObject();
        s.addProperty("success", ok);
        s.addProperty("code", code);
        s.addProperty("message", msg == null ? "" : msg);
        return s;
    }

    static void ok(Req r, JsonElement data) throws IOException { ok(r, data, null); }

    static void ok(Req r, JsonElement data, JsonArray warnings) throws IOException {
        JsonObject o = new JsonObject();
        JsonObject st = status(true, 200, "");
        if (warnings != null && warnings.size() > 0) st.add("warnings", warnings);
        o.add("status", st);
        if (data != null) o.add("data", data);
        send(r, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String code6() { return String.format("%06d", RANDOM.nextInt(1_000_000)); }

    static {
        ROUTES.put("/api/login", Server::login);
        ROUTES.put("/api/account/create", Server::createAccount);
        ROUTES.put("/api/account/confirmemail", Server::confirmEmail);
        ROUTES.put("/api/account/resetpassword", Server::resetPassword);
        ROUTES.put("/api/account/get", r -> accountDetails(r, r.auth()));
        ROUTES.put("/api/account/update", Server::updateAccount);
        ROUTES.put("/api/account/confirmmobile", Server::confirmMobile);
        ROUTES.put("/api/account/subscription", Server::subscription);
        ROUTES.put("/api/aircraft/list", r -> ok(r, aircraft(r.auth())));
        ROUTES.put("/api/crew/list", r -> ok(r, crew(r.auth())));
        ROUTES.put("/api/ping", r -> ok(r, null));
        ROUTES.put("/api/push/ack", Server::pushAck);
        ROUTES.put("/api/lead/create", Server::lead);
        ROUTES.put("/api/data/user/addressing", Server::addressing);
        ROUTES.put("/api/data/user/document/upload", Server::upload);
        ROUTES.put("/api/data/user/document/delete", Server::deleteDoc);
        ROUTES.put("/api/data/user/document/download", Server::downloadDoc);
        ROUTES.put("/api/data/user/waypoints", Server::userWaypoints);
        ROUTES.put("/api/plan/list", Flight::list);
        ROUTES.put("/api/plan/edit", Flight::edit);
        ROUTES.put("/api/plan/delete", Flight::delete);
        ROUTES.put("/api/plan/message", Flight::message);
        ROUTES.put("/api/plan/validate", Flight::validate);
        ROUTES.put("/api/plan/filingstatus", Flight::filingStatus);
        ROUTES.put("/api/plan/ofp", Flight::ofp);
        ROUTES.put("/api/plan/track/get", Flight::track);
        ROUTES.put("/api/flighttrack/addpoint", Flight::addTrackPoints);
        ROUTES.put("/api/plan/export/export", Flight::export);
        ROUTES.put("/api/plan/autoroute", Flight::autoroute);
        ROUTES.put("/api/job/result", Flight::jobResult);
        ROUTES.put("/api/job/abort", Flight::jobAbort);
        ROUTES.put("/api/briefpack/get", Flight::briefingPack);
        ROUTES.put("/api/briefpack/doc", Flight::briefingDoc);
        ROUTES.put("/api/product/list", Products::list);
        ROUTES.put("/api/product/content", Products::content);
        ROUTES.put("/api/product/download", Products::download);
        ROUTES.put("/api/data/airac", Products::airac);
        ROUTES.put("/api/data/sidstar", Data::sidStar);
        ROUTES.put("/api/data/airport/plate/list", Products::plates);
        ROUTES.put("/api/data/airport/documents", Products::plates);
        ROUTES.put("/api/data/notam", Data::notams);
        ROUTES.put("/api/weather/get", Data::weather);
    }

    // ---------------------------------------------------------------- accounts

    static Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    static JsonObject issueTokens(Account a) {
        String access = token(), refresh = token();
        accessTokens.put(access, new Object[]{a, System.currentTimeMillis() + ACCESS_TTL_MS});
        refreshTokens.put(refresh, a);
        JsonObject d = new JsonObject();
        d.addProperty("id", a.id);
        d.addProperty("access_token", access);
        d.addProperty("refresh_token", refresh);
        return d;
    }

    /** Password login ({email, password}) or refresh ({refresh_token}); both answer new tokens. */
    static void login(Req r) throws IOException {
        String refresh = r.s("refresh_token");
        if (!refresh.isEmpty() || r.json().has("refresh_token")) {
            Account a = refreshTokens.get(refresh);
            if (a == null) throw new Fail(403, "Invalid refresh token");
            ok(r, issueTokens(a));
            return;
        }
        String email = r.s("email").isEmpty() ? r.s("login") : r.s("email");
        ok(r, issueTokens(checkPassword(email, r.s("password"))));
    }

    static Account checkPassword(String email, String password) {
        Account a = account(email);
        if (a == null || !a.password.equals(password)) throw new Fail(401, "Incorrect login or password");
        if (!a.confirmed) throw new Fail(401, 4221, "E-mail address not confirmed");
        return a;
    }

    static void createAccount(Req r) throws IOException {
        if (!r.header("Authorization").startsWith("AppKey ")) throw new Fail(401, "Application key required");
        String email = r.s("email").trim(), pw = r.s("password");
        // the app reads registration refusals from the body's status (HTTP 200)
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(200, 4220, "Invalid e-mail address");
        if (pw.length() < 6) throw new Fail(200, 4222, "Password too short");
        Account a;
        synchronized (accounts) {
            if (account(email) != null) throw new Fail(200, 422, "Login already in use");
            a = new Account(email, pw);
            a.segment = r.s("segment");
            accounts.put(email.toLowerCase(Locale.ROOT), a);
        }
        a.aircraft.add(Data.defaultAircraft(a));
        sendConfirmation(r, a);
        JsonObject u = new JsonObject();
        u.addProperty("user_id", a.id);
        u.addProperty("fname", a.first);
        u.addProperty("lname", a.last);
        u.addProperty("email", a.email);
        u.addProperty("service_end", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0)));
        u.addProperty("package_id", String.valueOf(Products.BASIC));
        ok(r, u);
    }

    static void sendConfirmation(Req r, Account a) {
        a.confirmCode = token();
        outbox.add(new Mail(a.email, "Confirm your e-mail", r.base() + "web/fly/login/confirmemail?code=" + a.confirmCode));
    }

    /** {code} confirms and logs in; {email} without a code sends the confirmation mail again. */
    static void confirmEmail(Req r) throws IOException {
        String code = r.s("code");
        if (code.isEmpty()) {
            Account a = account(r.s("email"));
            if (a == null) throw new Fail(404, "Unknown e-mail address");
            if (a.confirmed) throw new Fail(409, "E-mail address already confirmed");
            sendConfirmation(r, a);
            ok(r, null);
            return;
        }
        Account a = confirm(code);
        if (a == null) throw new Fail(400, "Invalid or used confirmation code");
        ok(r, issueTokens(a));
    }

    static Account confirm(String code) {
        for (Account a : accounts.values())
            if (code.equals(a.confirmCode)) { a.confirmed = true; a.confirmCode = null; return a; }
        return null;
    }

    /** {email, url} mails a reset link; {email, token, password} sets the new password. */
    static void resetPassword(Req r) throws IOException {
        Account a = account(r.s("email"));
        if (a == null) throw new Fail(404, "Unknown e-mail address");
        if (r.s("token").isEmpty()) {
            a.resetToken = token();
            String url = r.s("url").isEmpty() ? r.base() + "web/fly/password/reset" : r.s("url");
            String inner = url + (url.contains("?") ? "&" : "?") + "email=" + enc(a.email) + "&token=" + a.resetToken;
            outbox.add(new Mail(a.email, "Reset your password", url + (url.contains("?") ? "&" : "?") + "url=" + enc(inner)));
            ok(r, null);
            return;
        }
        setPassword(a, r.s("token"), r.s("password"));
        ok(r, null);
    }

    static void setPassword(Account a, String token, String password) {
        if (a.resetToken == null || !a.resetToken.equals(token)) throw new Fail(400, "Invalid or used reset link");
        if (password.length() < 6) throw new Fail(422, 4222, "Password too short");
        a.password = password;
        a.resetToken = null;
        a.confirmed = true;
    }

    static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static JsonObject billing(JsonObject in) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"type", "company_name", "vat_number", "company_reg_number", "building", "street",
                "postal_code", "city", "state", "country"})
            b.addProperty(k, str(in, k));
        return b;
    }

    static void accountDetails(Req r, Account a) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty("id", a.id);
        d.addProperty("email", a.email);
        d.addProperty("first_name", a.first);
        d.addProperty("last_name", a.last);
        d.addProperty("mobile_phone", a.mobile);
        d.addProperty("mobile_phone_confirmed", a.mobileConfirmed);
        d.addProperty("title", a.title);
        d.add("billing_details", a.billing);
        ok(r, d);
    }

    /** Changes the given fields; a new mobile number is unconfirmed until the SMS code comes back. */
    static void updateAccount(Req r) throws IOException {
        Account a = r.auth();
        JsonObject j = r.json();
        String email = r.s("email");
        if (!email.isEmpty() && !email.equalsIgnoreCase(a.email)) throw new Fail(422, "The e-mail address can't be changed here");
        if (j.has("first_name")) a.first = r.s("first_name");
        if (j.has("last_name")) a.last = r.s("last_name");
        if (j.has("title")) a.title = r.s("title");
        if (j.has("billing_details") && j.get("billing_details").isJsonObject()) a.billing = billing(j.getAsJsonObject("billing_details"));
        String mobile = r.s("mobile_phone").replaceAll("[\\s-]", "");
        if (j.has("mobile_phone") && !mobile.equals(a.mobile)) {
            if (!mobile.isEmpty() && !mobile.matches("\\+?\\d{6,15}")) throw new Fail(422, "Invalid mobile number");
            a.mobile = mobile;
            a.mobileConfirmed = "0";
            a.smsCode = mobile.isEmpty() ? null : code6();
            if (a.smsCode != null) outbox.add(new Mail(mobile, "Mobile confirmation code", a.smsCode));
        }
        accountDetails(r, a);
    }

    static void confirmMobile(Req r) throws IOException {
        Account a = r.auth();
        if (a.smsCode == null || !a.smsCode.equals(r.s("code").trim())) throw new Fail(422, "Wrong confirmation code");
        a.mobileConfirmed = "1";
        a.smsCode = null;
        ok(r, null);
    }

    /** Membership and products; with nothing paid the membership is the free one, already expired. */
    static void subscription(Req r) throws IOException {
        Account a = r.auth();
        JsonObject d = new JsonObject();
        int member = Products.BASIC;
        long expires = a.created;
        JsonArray products = new JsonArray();
        for (Map.Entry<Integer, Long> e : a.owned.entrySet()) {
            Products.Product p = Products.byId(e.getKey());
            if (p.membership()) {
                if (e.getValue() > expires) { member = p.id; expires = e.getValue(); }
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("product_id", String.valueOf(p.id));
                o.addProperty("expires", String.valueOf(e.getValue()));
                products.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("product_id", String.valueOf(member));
        m.addProperty("expires", String.valueOf(expires));
        d.add("membership", m);
        d.add("products", products);
        ok(r, d);
    }

    static JsonArray aircraft(Account a) {
        JsonArray out = new JsonArray();
        a.aircraft.forEach(out::add);
        return out;
    }

    static JsonArray crew(Account a) {
        JsonObject c = new JsonObject();
        c.addProperty("id", a.id);
        c.addProperty("role", a.role);
        c.addProperty("email", a.email);
        c.addProperty("lname", a.last);
        c.addProperty("fname", a.first);
        c.addProperty("mobile", a.mobile);
        JsonArray out = new JsonArray();
        out.add(c);
        return out;
    }

    static void pushAck(Req r) throws IOException {
        String id = r.s("id");
        if (id.isEmpty()) throw new Fail(400, "Missing notification id");
        pushAcks.add(id);
        ok(r, null);
    }

    /** A business-account enquiry: recorded for the sales team (never sent on); errors answer {"error": text}. */
    static void lead(Req r) throws IOException {
        String error = !r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Invalid e-mail address"
                : r.s("first_name").isBlank() || r.s("last_name").isBlank() ? "First and last name are required"
                : !r.s("phone").replaceAll("[\\s-]", "").matches("(\\+?\\d{6,15})?") ? "Invalid phone number" : null;
        if (error != null) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            send(r, 422, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        outbox.add(new Mail("sales", "Business account enquiry", r.json().toString()));
        ok(r, null);
    }

    /** Default AFTN addresses; they are part of product 99021, so an account without it gets none. */
    static void addressing(Req r) throws IOException {
        Account a = r.auth();
        JsonArray list = new JsonArray();
        if (Products.ownsSku(a, "99021")) a.addressing.forEach(list::add);
        JsonObject def = new JsonObject();
        def.add("default", list);
        JsonObject d = new JsonObject();
        d.add("addressing", def);
        ok(r, d);
    }

    // ---------------------------------------------------------------- user documents and waypoints

    static void upload(Req r) throws IOException {
        Account a = r.auth();
        List<Files.Part> parts = Files.multipart(r.header("Content-Type"), r.body);
        String planId = "";
        for (Files.Part p : parts)
            if ("json".equals(p.name)) planId = str(JsonParser.parseString(new String(p.data, StandardCharsets.UTF_8)).getAsJsonObject(), "route_id");
        Plan plan = plans.get(planId);
        if (plan == null || plan.owner != a) throw new Fail(404, "Unknown plan " + planId);
        JsonArray out = new JsonArray();
        for (Files.Part p : parts) {
            if (p.filename == null) continue;
            if (p.data.length == 0) throw new Fail(422, "Empty file " + p.filename);
            Doc d = new Doc(a, planId, p.filename, p.type == null ? "application/octet-stream" : p.type, p.data);
            docs.put(d.id, d);
            JsonObject o = new JsonObject();
            o.addProperty("doc_id", d.id);
            o.addProperty("filename", d.name);
            out.add(o);
        }
        if (out.size() == 0) throw new Fail(422, "No attachment");
        ok(r, out);
    }

    static Doc ownDoc(Account a, String id) {
        Doc d = docs.get(id);
        if (d == null || d.owner != a) throw new Fail(404, "Unknown document " + id);
        return d;
    }

    static void deleteDoc(Req r) throws IOException {
        docs.remove(ownDoc(r.auth(), r.s("doc_id")).id);
        ok(r, null);
    }

    /** POST {doc_id} with a bearer token, or GET ?doc_id= with the web session cookie. */
    static void downloadDoc(Req r) throws IOException {
        Account a = r.method.equals("GET") ? Web.session(r) : r.auth();
        if (a == null) throw new Fail(401, "Sign in first");
        String id = r.method.equals("GET") ? r.query.getOrDefault("doc_id", "") : r.s("doc_id");
        Doc d = ownDoc(a, id);
        send(r, 200, d.mime, d.bytes, "Content-Disposition", "attachment; filename=\"" + d.name + "\"");
    }

    /** CSV id,owner_id,name,lat,lon,updated_at,is_deleted of the user's waypoints changed after {after}. */
    static void userWaypoints(Req r) throws IOException {
        Account a = r.auth();
        long after = r.json().has("after") ? r.json().get("after").getAsLong() : 0;
        if (after > 100_000_000_000L) after /= 1000;
        StringBuilder csv = new StringBuilder("dataset,user_waypoints_" + a.id + "\n");
        List<JsonObject> list = new ArrayList<>(a.waypoints);
        list.sort(Comparator.comparingLong(w -> w.get("updated_at").getAsLong()));
        for (JsonObject w : list)
            if (w.get("updated_at").getAsLong() > after)
                csv.append(String.join(",", str(w, "id"), a.id, Files.csv(str(w, "name")), str(w, "lat"), str(w, "lon"),
                        str(w, "updated_at"), str(w, "is_deleted"))).append('\n');
        send(r, 200, "text/csv", csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Adds or (same name) moves a user waypoint; used by the web portal. */
    static void saveWaypoint(Account a, String name, double lat, double lon, boolean delete) {
        JsonObject w = null;
        for (JsonObject x : a.waypoints) if (str(x, "name").equalsIgnoreCase(name)) w = x;
        if (w == null) {
            if (delete) return;
            w = new JsonObject();
            w.addProperty("id", String.valueOf(IDS.incrementAndGet()));
            w.addProperty("name", name.toUpperCase(Locale.ROOT));
            a.waypoints.add(w);
        }
        w.addProperty("lat", String.format(Locale.US, "%.6f", lat));
        w.addProperty("lon", String.format(Locale.US, "%.6f", lon));
        w.addProperty("updated_at", String.valueOf(Math.max(now(), w.has("updated_at") ? w.get("updated_at").getAsLong() + 1 : 0)));
        w.addProperty("is_deleted", delete ? "1" : "0");
    }
}
