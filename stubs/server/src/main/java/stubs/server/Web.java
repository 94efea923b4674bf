// Stand-in of the app's server (can't be had): web login, portal, shop and fuel pages, weather PDFs, store page and weather tiles.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.Data.Point;
import stubs.server.Server.Account;
import stubs.server.Server.Fail;
import stubs.server.Server.Plan;
import stubs.server.Server.Req;

import static stubs.server.Server.str;

final class Web {
    private Web() {}

    static final String WEB_LOGIN_KEY = "YOUR_WEB_LOGIN_KEY";
    static final Map<String, String> BARON_KEYS = Map.of("YOUR_BARON_API_KEY", "YOUR_BARON_API_SECRET");
    static final String RELEASE = "7.7.1 (3430)"; // the store's current release; -Dstubs.server.release, read per request, overrides it

    static Account session(Req r) {
        String sid = r.cookie("sid");
        return sid == null ? null : Server.webSessions.get(sid);
    }

    static String esc(String s) { return Flight.xml(s == null ? "" : s); }

    static void html(Req r, int code, String title, String body, String... headers) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse}td,th{border:1px solid #999;padding:3px 6px}"
                + "label{display:block;margin:4px 0}.err{color:#b00}</style></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        Server.send(r, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), headers);
    }

    static String input(String name, String label, String value) {
        return "<label>" + esc(label) + " <input name=\"" + name + "\" value=\"" + esc(value) + "\"></label>";
    }

    static String loginForm(String action, String error) {
        return (error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>") + "<form method=\"post\" action=\"" + action + "\">"
                + input("login", "E-mail", "") + "<label>Password <input type=\"password\" name=\"password\"></label><button>Sign in</button></form>";
    }

    static void handle(Req r) throws Exception {
        String p = r.path.substring(4);
        Matcher m;
        if (p.matches("/(mobile|fly)/login")) login(r, p.startsWith("/mobile") ? "mobile" : "fly");
        else if (p.equals("/fly/login/confirmemail")) {
            Account a = Server.confirm(r.query.getOrDefault("code", ""));
            html(r, a == null ? 400 : 200, "E-mail confirmation", a == null ? "<p class=\"err\">Invalid or used confirmation link.</p>"
                    : "<p>The e-mail address " + esc(a.email) + " is confirmed. You can sign in now.</p>");
        } else if (p.equals("/fly/password/reset")) resetPassword(r);
        else if (p.equals("/www/terms")) html(r, 200, "Terms of use", "<p>This server is a stand-in for tests and development. Accounts, plans "
                + "and documents are kept in memory only and are lost when it stops. Flight plans and messages are recorded, never sent to air "
                + "traffic services. No payment is taken.</p>");
        else if ((m = Pattern.compile("/www/img/(\\d+)\\.png").matcher(p)).matches()) picture(r, Integer.parseInt(m.group(1)));
        else if (p.equals("/www/product")) product(r);
        else if (p.startsWith("/weather/")) weatherPdf(r, p.substring(9));
        else if (p.equals("/market/details")) html(r, 200, "App details", "<p>Flight planner for pilots (" + esc(r.query.getOrDefault("id", ""))
                + ").</p><p>Current Version " + esc(System.getProperty("stubs.server.release", RELEASE)) + " </p>");
        else if (p.startsWith("/mp")) fuel(r, p.substring(3));
        else if (p.matches("/(mobile|fly)/.*")) portal(r, p.substring(1, p.indexOf('/', 1)), p.substring(p.indexOf('/', 1)));
        else throw new Fail(404, "No such page " + r.path);
    }

    // ---------------------------------------------------------------- login

    /** Form or query login=&password= (AES-encrypted hex, IV in X-ETag, over plain http; the plain text may be URL-encoded); success sets "sid" and goes to the dashboard. */
    static void login(Req r, String host) throws Exception {
        Map<String, String> f = r.form();
        String action = "/web/" + host + "/login";
        if (!f.containsKey("login")) { html(r, 200, "Sign in", loginForm(action, null)); return; }
        String pw = f.getOrDefault("password", "");
        boolean encrypted = !r.header("X-ETag").isEmpty();
        if (encrypted) pw = decrypt(pw, r.header("X-ETag"));
        Account a;
        try {
            Account plain = Server.account(f.get("login"));
            a = Server.checkPassword(f.get("login"), encrypted && plain != null && !plain.password.equals(pw) ? Server.dec(pw) : pw);
        } catch (Fail e) { html(r, 401, "Sign in", loginForm(action, e.getMessage())); return; }
        String sid = Server.token();
        Server.webSessions.put(sid, a);
        Server.send(r, 302, "text/plain", new byte[0], "Location", "/web/" + host + "/dashboard", "Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
    }

    static String decrypt(String hex, String ivHex) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(WEB_LOGIN_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(hex(ivHex)));
            return new String(c.doFinal(hex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(400, "Undecipherable password");
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static void resetPassword(Req r) throws IOException {
        Map<String, String> f = r.form();
        String url = f.getOrDefault("url", "");
        if (!f.containsKey("email") && url.contains("?")) f.putAll(Server.form(url.substring(url.indexOf('?') + 1)));
        Account a = Server.account(f.get("email"));
        if (a == null) { html(r, 400, "New password", "<p class=\"err\">Invalid reset link.</p>"); return; }
        if (r.method.equals("POST")) {
            try { Server.setPassword(a, f.getOrDefault("token", ""), f.getOrDefault("password", "")); }
            catch (Fail e) { html(r, 400, "New password", "<p class=\"err\">" + esc(e.getMessage()) + "</p>"); return; }
            html(r, 200, "New password", "<p>The password is changed.</p>");
            return;
        }
        html(r, 200, "New password", "<form method=\"post\"><input type=\"hidden\" name=\"email\" value=\"" + esc(a.email)
                + "\"><input type=\"hidden\" name=\"token\" value=\"" + esc(f.get("token")) + "\"><label>New password <input type=\"password\" name=\"password\"></label><button>Save</button></form>");
    }

    // ---------------------------------------------------------------- portal: plans, aircraft, waypoints

    static final String[][] PLAN_FIELDS = {{"aircraft_id", "Aircraft"}, {"adep", "Departure"}, {"ades", "Destination"}, {"alt1", "Alternate"},
            {"dof", "Date of flight (YYMMDD)"}, {"eobt", "EOBT (HHMM UTC)"}, {"rules", "Rules (I/V/Y/Z)"}, {"speed", "Speed (N0110)"},
            {"fl", "Level (A045, F080, VFR)"}, {"route", "Route"}, {"label", "Label"}};

    static void portal(Req r, String host, String page) throws IOException {
        Account a = session(r);
        String base = "/web/" + host + "/";
        if (a == null) { html(r, 200, "Sign in", loginForm(base + "login", "Please sign in first.")); return; }
        Map<String, String> f = r.form();
        switch (page) {
            case "/dashboard" -> {
                StringBuilder b = new StringBuilder("<p>" + esc(a.email) + "</p><p><a href=\"" + base + "flight/new\">New flight</a> | <a href=\""
                        + base + "aircraft\">Aircraft</a> | <a href=\"" + base + "waypoints\">User waypoints</a> | <a href=\"" + base
                        + "addressing\">Filing addresses</a></p><table><tr><th>Flight</th><th>Route</th><th>Status</th></tr>");
                for (Plan p : Server.plans.values())
                    if (p.owner == a)
                        b.append("<tr><td><a href=\"").append(base).append(str(p.data, "is_template").equals("1") ? "template" : "flight").append("/edit?id=").append(p.id).append("\">")
                                .append(esc(str(p.data, "aircraft_id"))).append("</a></td><td>").append(esc(str(p.data, "adep") + " " + str(p.data, "route") + " " + str(p.data, "ades")))
                                .append("</td><td>").append(esc(str(p.data, "status") + "/" + str(p.data, "stage"))).append("</td></tr>");
                html(r, 200, "Dashboard", b.append("</table>").toString());
            }
            case "/flight/new", "/flight/edit", "/flight/draft", "/template/edit" -> planForm(r, a, base, page, f);
            case "/route" -> {
                Plan p = Flight.own(a, f.getOrDefault("id", ""));
                StringBuilder b = new StringBuilder("<pre>" + esc(Flight.fpl(a, p.data)) + "</pre><table><tr><th>Point</th><th>Track</th><th>NM</th><th>EET s</th></tr>");
                for (var e : Flight.ofp(Flight.route(a, str(p.data, "adep"), str(p.data, "route"), str(p.data, "ades"), null),
                        Flight.tas(str(p.data, "speed"), Flight.aircraftOf(a, str(p.data, "aircraft_id"))), str(p.data, "fl"), Flight.aircraftOf(a, str(p.data, "aircraft_id")))) {
                    JsonObject o = e.getAsJsonObject();
                    b.append("<tr><td>").append(esc(str(o, "code"))).append("</td><td>").append(str(o, "trueTracking")).append("</td><td>")
                            .append(str(o, "legDistance")).append("</td><td>").append(str(o, "timeEnroute")).append("</td></tr>");
                }
                html(r, 200, "Route " + p.id, b.append("</table><p><a href=\"").append(base).append("dashboard\">Dashboard</a></p>").toString());
            }
            case "/aircraft" -> aircraft(r, a, f);
            case "/waypoints" -> waypoints(r, a, f);
            case "/addressing" -> addressing(r, a, f);
            default -> throw new Fail(404, "No such page " + r.path);
        }
    }

    static void planForm(Req r, Account a, String base, String page, Map<String, String> f) throws IOException {
        JsonObject plan = page.equals("/flight/new") ? new JsonObject() : Flight.own(a, f.getOrDefault("id", "")).data.deepCopy();
        String error = null;
        if (r.method.equals("POST")) {
            for (String[] k : PLAN_FIELDS) if (f.containsKey(k[0])) plan.addProperty(k[0], f.get(k[0]).trim().toUpperCase(Locale.ROOT));
            if (page.equals("/flight/new")) {
                plan.addProperty("is_template", "0");
                plan.addProperty("flight_type", "G");
            }
            try {
                JsonObject saved = Flight.save(a, plan, new JsonArray());
                Server.send(r, 302, "text/plain", new byte[0], "Location", base + "route?id=" + str(saved, "id"));
                return;
            } catch (Fail e) { error = e.getMessage(); }
        }
        if (page.equals("/flight/new") && a.aircraft.size() > 0) plan.addProperty("aircraft_id", str(a.aircraft.get(0), "id"));
        StringBuilder b = new StringBuilder(error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>");
        b.append("<form method=\"post\">");
        if (!page.equals("/flight/new")) b.append("<input type=\"hidden\" name=\"id\" value=\"").append(esc(str(plan, "id"))).append("\">");
        for (String[] k : PLAN_FIELDS) b.append(input(k[0], k[1], str(plan, k[0])));
        for (String msg : Flight.validate(a, plan)) if (!page.equals("/flight/new")) b.append("<p class=\"err\">").append(esc(msg)).append("</p>");
        html(r, 200, page.equals("/flight/new") ? "New flight" : "Flight " + str(plan, "id"), b.append("<button>Save</button></form>").toString());
    }

    static void aircraft(Req r, Account a, Map<String, String> f) throws IOException {
        String error = null;
        if (r.method.equals("POST")) {
            String id = f.getOrDefault("id", "").trim().toUpperCase(Locale.ROOT).replace("-", "");
            if (f.containsKey("archive")) {
                JsonObject ac = Flight.aircraftOf(a, f.get("archive"));
                if (ac != null) ac.addProperty("archived", 1 - ac.get("archived").getAsInt());
            } else if (!id.matches("[A-Z0-9]{2,7}")) error = "Registration must be 2 to 7 letters or digits";
            else if (Flight.aircraftOf(a, id) != null) error = "Aircraft " + id + " exists already";
            else if (!f.getOrDefault("speed", "").matches("N\\d{4}")) error = "Speed must be N0000";
            else if (!f.getOrDefault("burn", "").matches("\\d+(\\.\\d+)?")) error = "Fuel burn must be a number";
            else a.aircraft.add(Data.aircraft(a, id, f.getOrDefault("manufacturer", ""), f.getOrDefault("model", ""),
                        f.getOrDefault("icao_type", "ZZZZ").toUpperCase(Locale.ROOT), "P", f.get("speed"),
                        String.valueOf(Integer.parseInt(f.get("speed").substring(1))), f.get("burn"), f.getOrDefault("fuel_units", "l")));
        }
        StringBuilder b = new StringBuilder(error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>");
        b.append("<table><tr><th>Aircraft</th><th>Type</th><th>Speed</th><th></th></tr>");
        for (JsonObject ac : a.aircraft)
            b.append("<tr><td>").append(esc(str(ac, "tail_number"))).append("</td><td>").append(esc(str(ac, "icao_type"))).append("</td><td>")
                    .append(esc(str(ac, "speed"))).append("</td><td><form method=\"post\"><button name=\"archive\" value=\"").append(esc(str(ac, "id")))
                    .append("\">").append(ac.get("archived").getAsInt() == 1 ? "Restore" : "Archive").append("</button></form></td></tr>");
        b.append("</table><h3>Add aircraft</h3><form method=\"post\">").append(input("id", "Registration", "")).append(input("manufacturer", "Manufacturer", ""))
                .append(input("model", "Model", "")).append(input("icao_type", "ICAO type", "")).append(input("speed", "Cruise speed", "N0100"))
                .append(input("burn", "Fuel burn per hour", "30")).append(input("fuel_units", "Fuel units (l, usg, kg, lbs)", "l")).append("<button>Add</button></form>");
        html(r, 200, "Aircraft", b.toString());
    }

    static void waypoints(Req r, Account a, Map<String, String> f) throws IOException {
        String error = null;
        if (r.method.equals("POST")) {
            try {
                String name = f.getOrDefault("name", "").trim();
                if (!name.matches("[A-Za-z0-9]{2,12}")) throw new NumberFormatException("Name must be 2 to 12 letters or digits");
                double lat = Double.parseDouble(f.getOrDefault("lat", "")), lon = Double.parseDouble(f.getOrDefault("lon", ""));
                if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException("Position out of range");
                Server.saveWaypoint(a, name, lat, lon, f.containsKey("delete"));
            } catch (NumberFormatException e) { error = e.getMessage(); }
        }
        StringBuilder b = new StringBuilder(error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>");
        b.append("<table><tr><th>Name</th><th>Lat</th><th>Lon</th></tr>");
        for (JsonObject w : a.waypoints)
            if (!str(w, "is_deleted").equals("1"))
                b.append("<tr><td>").append(esc(str(w, "name"))).append("</td><td>").append(str(w, "lat")).append("</td><td>").append(str(w, "lon")).append("</td></tr>");
        b.append("</table><form method=\"post\">").append(input("name", "Name", "")).append(input("lat", "Latitude", "")).append(input("lon", "Longitude", ""))
                .append("<button>Save</button> <button name=\"delete\" value=\"1\">Delete</button></form>");
        html(r, 200, "User waypoints", b.toString());
    }

    /** The user's own AFTN addresses (8 letters each); the app receives them only with product 99021. */
    static void addressing(Req r, Account a, Map<String, String> f) throws IOException {
        String error = null;
        if (r.method.equals("POST")) {
            List<String> list = new ArrayList<>();
            for (String s : f.getOrDefault("addresses", "").trim().toUpperCase(Locale.ROOT).split("[\\s,]+"))
                if (s.matches("[A-Z]{8}")) list.add(s); else if (!s.isEmpty()) error = "An AFTN address has 8 letters: " + s;
            if (error == null) { a.addressing.clear(); a.addressing.addAll(list); }
        }
        html(r, 200, "Filing addresses", (error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>") + "<form method=\"post\">"
                + input("addresses", "AFTN addresses", String.join(" ", a.addressing)) + "<button>Save</button></form>");
    }

    // ---------------------------------------------------------------- fuel portal and shop

    static void fuel(Req r, String p) throws IOException {
        Matcher m;
        if ((m = Pattern.compile("/order/(fuel|handling)/([A-Za-z]{4})").matcher(p)).matches()) {
            Point ad = Data.airport(m.group(2));
            Map<String, String> f = r.form();
            if (r.method.equals("POST")) {
                Server.outbox.add(new Server.Mail(m.group(2).toUpperCase(Locale.ROOT) + " " + m.group(1) + " provider", "Order " + m.group(1), f.toString()));
                html(r, 200, "Order recorded", "<p>The " + m.group(1) + " order for " + esc(m.group(2)) + " is recorded. It is not passed to any provider.</p>");
                return;
            }
            StringBuilder b = new StringBuilder("<p>" + esc(ad == null ? m.group(2) : ad.ident + " " + ad.name) + "</p><form method=\"post\">");
            f.forEach((k, v) -> b.append(input(k, k, v)));
            b.append(input("quantity", m.group(1).equals("fuel") ? "Quantity" : "Services", "")).append("<button>Order</button></form>");
            html(r, 200, "Order " + m.group(1), b.toString());
        } else if ((m = Pattern.compile("/airport/([A-Za-z]{4})").matcher(p)).matches()) {
            Point ad = Data.airport(m.group(1));
            if (ad == null) throw new Fail(404, "Unknown airport " + m.group(1));
            StringBuilder b = new StringBuilder(String.format(Locale.US, "<p>%s, %.4f %.4f, %d ft, %s</p>", esc(ad.name), ad.lat, ad.lon, ad.elevation, ad.country));
            b.append("<pre>").append(esc(ad.metar)).append("\n").append(esc(ad.taf)).append("</pre><ul>");
            for (String[] n : Data.notams) if (n[1].equals(ad.ident)) b.append("<li>").append(esc(n[2] + " " + n[9])).append("</li>");
            html(r, 200, ad.ident, b.append("</ul>").toString());
        } else if (p.isEmpty() || p.equals("/")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (Point ad : Data.airports.values())
                b.append("<li>").append(esc(ad.ident + " " + ad.name)).append(": <a href=\"/web/mp/order/fuel/").append(ad.ident).append("\">fuel</a> <a href=\"/web/mp/order/handling/")
                        .append(ad.ident).append("\">handling</a> <a href=\"/web/mp/airport/").append(ad.ident).append("\">airport</a></li>");
            html(r, 200, "Fuel and handling", b.append("</ul>").toString());
        } else throw new Fail(404, "No such page " + r.path);
    }

    /** Product page (?code= or ?id=, currency from usr_currency); paying is refused: this server takes no payment. */
    static void product(Req r) throws IOException {
        Map<String, String> f = r.form();
        Products.Product p = Products.find(f.getOrDefault("code", f.getOrDefault("id", "")));
        if (p == null) throw new Fail(404, "Unknown product");
        String cur = f.getOrDefault("usr_currency", "usd").toLowerCase(Locale.ROOT);
        String price = switch (cur) { case "gbp" -> "£" + p.gbp; case "eur" -> "€" + p.eur; default -> "$" + p.usd; };
        if (r.method.equals("POST")) {
            Account a = session(r);
            Server.outbox.add(new Server.Mail(a == null ? "anonymous" : a.email, "Payment refused", p.name + " " + price));
            html(r, 402, p.name, "<p class=\"err\">Card payments are not taken by this server. Nothing was charged and nothing was added to your account.</p>");
            return;
        }
        html(r, 200, p.name, "<p>" + esc(p.description) + "</p><p>" + esc(price) + " for " + p.period + " days</p><form method=\"post\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + p.id + "\"><input type=\"hidden\" name=\"usr_currency\" value=\"" + esc(cur) + "\">"
                + "<button>Pay by " + esc(f.getOrDefault("pmethod", "card")) + "</button></form>");
    }

    static void picture(Req r, int id) throws IOException {
        Products.Product p = Products.byId(id);
        if (p == null) throw new Fail(404, "Unknown product");
        BufferedImage im = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((p.id * 37 % 360) / 360f, 0.5f, 0.8f));
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        Files.label(g, p.sku, 12, 90);
        g.dispose();
        Server.send(r, 200, "image/png", Files.png(im));
    }

    // ---------------------------------------------------------------- weather PDFs

    /** sigwx/<h>/<h>HR_EU_SIG_WX.pdf, uk/packN.pdf and usa/packN.pdf, made from the reports of the region's airports. */
    static void weatherPdf(Req r, String p) throws IOException {
        Matcher m;
        List<String> lines = new ArrayList<>();
        String drawing = null;
        // In this stub the significant-weather chart is drawn from the stored airport METARs: a
        // 4-point square and ident per airport inside a fixed frame, plus an arc where the report
        // holds CB or TS. Real significant-weather charts are forecast products and do not show
        // one box per airport.
        if ((m = Pattern.compile("sigwx/(\\d+)/\\1HR_EU_SIG_WX\\.pdf").matcher(p)).matches()) {
            int h = Integer.parseInt(m.group(1));
            LocalDateTime valid = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS).withHour(0).plusHours(
                    (LocalDateTime.now(ZoneOffset.UTC).getHour() / 6) * 6L + h);
            lines.add("SIGNIFICANT WEATHER EUROPE  VALID " + valid.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + " UTC (+" + h + "H)");
            StringBuilder g = new StringBuilder("0.5 w 40 120 515 500 re S\n");
            for (Point a : Data.airports.values()) {
                if (a.country.equals("US")) continue;
                JsonObject md = Data.decodeMetar(a.metar.isEmpty() ? "" : a.metar);
                boolean cb = a.metar.contains("CB") || a.metar.contains("TS");
                double fzl = a.elevation + (md.has("temperature") ? md.getAsJsonObject("temperature").get("value").getAsDouble() : 15) / 1.98 * 1000;
                lines.add(String.format(Locale.US, "%s %-4s %s FZL %05.0f FT%s", a.ident, str(md, "flight_rules"), md.get("weather").toString().replaceAll("[^A-Za-z ,]", ""), fzl, cb ? " EMBD CB" : ""));
                double x = 40 + (a.lon + 15) / 45 * 515, y = 120 + (a.lat - 35) / 35 * 500;
                g.append(String.format(Locale.US, "%.1f %.1f 4 4 re f BT /F1 7 Tf %.1f %.1f Td (%s) Tj ET\n", x - 2, y - 2, x + 5, y - 2, a.ident));
                if (cb) g.append(String.format(Locale.US, "%.1f %.1f m %.1f %.1f %.1f %.1f %.1f %.1f c S\n", x - 15, y, x - 15, y + 20, x + 15, y + 20, x + 15, y));
            }
            drawing = g.toString();
        } else if ((m = Pattern.compile("(uk|usa)/pack([123])\\.pdf").matcher(p)).matches()) {
            String country = m.group(1).equals("uk") ? "GB" : "US";
            int n = Integer.parseInt(m.group(2));
            lines.add((country.equals("GB") ? "UK" : "USA") + " WEATHER PACK " + n + " - " + (n == 1 ? "METAR AND TAF" : n == 2 ? "NOTAM" : "WINDS AND TEMPERATURES ALOFT"));
            String now = LocalDateTime.now(ZoneOffset.UTC).format(Data.NOTAM_TIME);
            for (Point a : Data.airports.values()) {
                if (!a.country.equals(country)) continue;
                lines.add("");
                lines.add(a.ident + " " + a.name);
                if (n == 1) { lines.add(a.metar.isEmpty() ? "NO METAR" : a.metar); lines.add(a.taf.isEmpty() ? "NO TAF" : a.taf); }
                else if (n == 2) { for (String[] t : Data.notams) if (t[1].equals(a.ident) && (t[6].equals("PERM") || t[6].compareTo(now) >= 0)) lines.add(t[2] + " " + t[9]); }
                else for (var e : Data.windsAloft(a, Data.decodeMetar(a.metar))) {
                    JsonObject w = e.getAsJsonObject();
                    lines.add("FL" + str(w, "level") + " " + str(w, "dir") + "/" + str(w, "speed") + "KT " + str(w, "tmp") + "C");
                }
            }
        } else throw new Fail(404, "No such chart " + p);
        Server.send(r, 200, "application/pdf", Files.pdf(lines, drawing));
    }

    // ---------------------------------------------------------------- weather tiles (signed requests)

    static final DateTimeFormatter TILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    static void checkSignature(Req r) {
        String sig = r.query.getOrDefault("sig", ""), ts = r.query.getOrDefault("ts", "");
        if (!ts.matches("\\d+") || Math.abs(Server.now() - Long.parseLong(ts)) > 600) throw new Fail(401, "Missing or stale signature");
        for (Map.Entry<String, String> k : BARON_KEYS.entrySet()) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(k.getValue().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String want = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((k.getKey() + ":" + ts).getBytes(StandardCharsets.UTF_8)));
                if (want.equals(sig)) return;
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
        throw new Fail(401, "Bad signature");
    }

    /** /baron/<key>/meta/tiles/product-instances/<product>/Standard-Mercator and /baron/<key>/tms/1.0.0/<product>+Standard-Mercator+<time>/z/x/y.png. */
    static void baron(Req r) throws IOException {
        checkSignature(r);
        Matcher m;
        if ((m = Pattern.compile("/baron/[^/]+/meta/tiles/product-instances/([^/]+)/Standard-Mercator").matcher(r.path)).matches()) {
            int step = m.group(1).startsWith("lightning") ? 5 : 10;
            Instant last = Instant.now().truncatedTo(ChronoUnit.MINUTES);
            last = last.minus(last.atZone(ZoneOffset.UTC).getMinute() % step, ChronoUnit.MINUTES);
            JsonArray out = new JsonArray();
            for (int i = 11; i >= 0; i--) {
                JsonObject t = new JsonObject();
                t.addProperty("time", TILE_TIME.format(last.minus((long) i * step, ChronoUnit.MINUTES)));
                out.add(t);
            }
            Server.send(r, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        } else if ((m = Pattern.compile("/baron/[^/]+/tms/1\\.0\\.0/([^+/]+)\\+Standard-Mercator\\+([^/]+)/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(r.path)).matches()) {
            Instant t;
            try { t = Instant.parse(m.group(2)); } catch (RuntimeException e) { throw new Fail(404, "Unknown time " + m.group(2)); }
            Server.send(r, 200, "image/png", Files.png(radarTile(m.group(1).startsWith("lightning"), t,
                    Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)))));
        } else throw new Fail(404, "No such product request");
    }

    /** Echoes of the precipitation and storms the METARs report, drifting with the reported wind from the report time. */
    static BufferedImage radarTile(boolean lightning, Instant t, int z, int x, int y) {
        // In this stub, tiles hold no measured radar or lightning data. Each METAR with
        // precipitation or a storm becomes one Gaussian blob of made-up dBZ: 25, 35 or 50 for
        // light, moderate or heavy, plus 5 for showers and 10 for TS or CB. The blob is moved
        // downwind for at most three hours either side of the report time. A radar tile service
        // serves observed imagery instead.
        List<double[]> cells = new ArrayList<>();
        for (Point a : Data.airports.values()) {
            if (a.metar.isEmpty()) continue;
            JsonObject md = Data.decodeMetar(a.metar);
            boolean storm = a.metar.matches(".*\\b(TS\\w*|\\w*CB)\\b.*");
            double dbz = 0;
            for (var e : md.getAsJsonArray("weather")) {
                String c = str(e.getAsJsonObject(), "code");
                if (!c.matches(".*(RA|SN|DZ|GR|GS|PL).*")) continue;
                dbz = Math.max(dbz, (c.startsWith("-") ? 25 : c.startsWith("+") ? 50 : 35) + (c.contains("SH") ? 5 : 0));
            }
            if (storm) dbz += 10;
            if (lightning ? !storm : dbz == 0) continue;
            double hours = Math.max(-3, Math.min(3, (t.getEpochSecond() - md.get("timestamp").getAsLong()) / 3600.0));
            JsonObject w = md.has("wind") ? md.getAsJsonObject("wind") : null;
            double dir = w == null || str(w, "direction").equals("VRB") ? 0 : Double.parseDouble(str(w, "direction"));
            double nm = w == null ? 0 : w.get("speed").getAsDouble() * hours, to = Math.toRadians(dir + 180);
            cells.add(new double[]{a.lat + nm * Math.cos(to) / 60, a.lon + nm * Math.sin(to) / 60 / Math.cos(Math.toRadians(a.lat)), dbz});
        }
        BufferedImage im = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < 256; py += 2)
            for (int px = 0; px < 256; px += 2) {
                double lat = Files.tileLat(y + py / 256.0, z), lon = (x + px / 256.0) / (1 << z) * 360 - 180, v = 0;
                for (double[] c : cells) {
                    double d = Data.distanceNm(lat, lon, c[0], c[1]);
                    v = Math.max(v, c[2] * Math.exp(-(d / 25) * (d / 25)));
                }
                int argb = lightning ? (v < 20 ? 0 : 0xC0FFFF40) : v < 15 ? 0 : v < 30 ? 0xA000C000 : v < 40 ? 0xB0FFFF00 : v < 50 ? 0xC0FF8000 : 0xD0FF0000;
                for (int k = 0; k < 4; k++) im.setRGB(px + k % 2, py + k / 2, argb);
            }
        return im;
    }
}
