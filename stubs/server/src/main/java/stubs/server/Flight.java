// Stand-in of the app's server (can't be had): flight plans, ATS messages (recorded only), routes, OFP, exports and autoroute jobs.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Data.Point;
import stubs.server.Server.Account;
import stubs.server.Server.Fail;
import stubs.server.Server.Plan;
import stubs.server.Server.Req;

import static stubs.server.Server.str;

final class Flight {
    private Flight() {}

    static final DateTimeFormatter DOF = DateTimeFormatter.ofPattern("yyMMdd");
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");

    static Plan own(Account a, String id) {
        Plan p = Server.plans.get(id);
        if (p == null || p.owner != a) throw new Fail(404, "Unknown plan " + id);
        return p;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- plans

    /** {id} gives that plan; {status, page_size, page, is_template} gives a page of the list, newest first. */
    static void list(Req r) throws IOException {
        Account a = r.auth();
        if (r.json().has("id")) {
            Server.ok(r, array(List.of(own(a, r.s("id")).data)));
            return;
        }
        String status = r.s("status");
        boolean template = r.s("is_template").equals("1");
        int size = r.s("page_size").isEmpty() ? 20 : Integer.parseInt(r.s("page_size")) < 1 ? 100000 : Integer.parseInt(r.s("page_size")); // 0: all
        int page = r.s("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.s("page")));
        List<JsonObject> list = new ArrayList<>();
        for (Plan p : Server.plans.values()) {
            if (p.owner != a) continue;
            String st = str(p.data, "status");
            boolean t = str(p.data, "is_template").equals("1");
            boolean match = switch (status) {
                case "active" -> st.equals("active");
                case "draft" -> st.equals("draft") && t == template;
                case "historic" -> st.equals("favourite") && !str(p.data, "stage").equals("draft");
                default -> false;
            };
            if (match) list.add(p.data);
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(str(o, "updated_at"))).reversed()
                .thenComparing(o -> -Long.parseLong(str(o, "id"))));
        int from = Math.min(list.size(), (page - 1) * size);
        Server.ok(r, array(list.subList(from, Math.min(list.size(), from + size))));
    }

    /** Creates (no id) or updates a plan and keeps it; EET and distance follow the route unless the EET was set by hand. */
    static void edit(Req r) throws IOException {
        JsonArray warnings = new JsonArray();
        JsonObject plan = save(r.auth(), r.json().deepCopy(), warnings);
        JsonObject d = new JsonObject();
        d.addProperty("id", str(plan, "id"));
        d.add("plan", plan);
        Server.ok(r, d, warnings);
    }

    static JsonObject save(Account a, JsonObject in, JsonArray warnings) {
        in.remove("mPk");
        String id = str(in, "id");
        boolean template = str(in, "is_template").equals("1");
        Plan p;
        synchronized (Server.plans) {
            if (id.isEmpty()) {
                if (template && !Products.ownsSku(a, "99022")) throw new Fail(402, "Templates are not part of your products");
                id = String.valueOf(Server.IDS.incrementAndGet());
                p = new Plan(id, a, in);
                Server.plans.put(id, p);
                in.addProperty("status", "draft");
                in.addProperty("stage", "draft");
            } else {
                p = own(a, id);
                for (String k : new String[]{"status", "stage", "ifplid", "atot", "atoa", "ctot"})
                    if (p.data.has(k)) in.add(k, p.data.get(k));
                p.data = in;
            }
        }
        in.addProperty("id", id);
        if (str(in, "ifplid").isEmpty()) in.addProperty("ifplid", id);
        in.addProperty("owner_id", a.id);
        in.addProperty("is_template", template ? "1" : "0");
        if (str(in, "label").isEmpty()) in.addProperty("label", "");
        in.addProperty("updated_at", String.valueOf(Math.max(Server.now(), str(in, "updated_at").matches("\\d+") ? Long.parseLong(str(in, "updated_at")) : 0)));
        List<Point> pts = route(a, str(in, "adep"), str(in, "route"), str(in, "ades"), null);
        double nm = 0;
        for (int i = 1; i < pts.size(); i++) nm += Data.distanceNm(pts.get(i - 1).lat, pts.get(i - 1).lon, pts.get(i).lat, pts.get(i).lon);
        in.addProperty("distance", String.format(Locale.US, "%.1f", nm));
        double tas = tas(str(in, "speed"), aircraftOf(a, str(in, "aircraft_id")));
        if (!str(in, "eet_manual").equals("1") && tas > 0 && pts.size() > 1) {
            long min = Math.round(nm / tas * 60);
            in.addProperty("eet", String.format(Locale.US, "%02d%02d", min / 60, min % 60));
        }
        for (String m : validate(a, in)) {
            JsonObject w = new JsonObject();
            w.addProperty("subject", "warning");
            w.addProperty("message", m);
            warnings.add(w);
        }
        return in;
    }

    static void delete(Req r) throws IOException {
        Account a = r.auth();
        JsonElement ids = r.json().get("id");
        if (ids == null || !ids.isJsonArray()) throw new Fail(400, "id list expected");
        for (JsonElement e : ids.getAsJsonArray()) {
            Plan p = Server.plans.get(e.getAsString());
            if (p != null && p.owner == a) {
                Server.plans.remove(p.id);
                Server.docs.values().removeIf(d -> d.planId.equals(p.id));
            }
        }
        Server.ok(r, null);
    }

    // ---------------------------------------------------------------- ATS messages

    /** DEP/ARR time: epoch seconds (tracking) or milliseconds, or HHMM; answers UTC HHMM. */
    static String time(String t) {
        if (t.matches("\\d{10,}")) return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(t) * (t.length() > 11 ? 1 : 1000)), ZoneOffset.UTC).format(HHMM);
        if (t.matches("\\d{2}:?\\d{2}")) return t.replace(":", "");
        throw new Fail(422, "Invalid time " + t);
    }

    /** FPL/CNL/DLA/FWD/DEP/ARR (and CHG/RQP/CHT) for a plan: builds the message, records it and moves the plan's state. */
    static void message(Req r) throws IOException {
        Account a = r.auth();
        Plan p = own(a, r.s("id"));
        String cmd = r.s("cmd"), type = r.s("filing_type");
        boolean test = type.equals("test"), track = type.equals("track");
        JsonObject d = p.data;
        String status = str(d, "status");
        String msg;
        synchronized (p) {
            if (!cmd.equals("FPL") && !status.equals("active")) throw new Fail(409, cmd + " needs a filed flight plan");
            switch (cmd) {
                case "FPL" -> {
                    if (status.equals("active")) throw new Fail(409, "The flight plan is already filed");
                    if (str(d, "is_template").equals("1")) throw new Fail(409, "A template can't be filed");
                    List<String> errors = validate(a, d);
                    if (!track && errors.isEmpty() && offBlock(d).isBefore(LocalDateTime.now(ZoneOffset.UTC).minusMinutes(30)))
                        errors.add("EOBT lies in the past");
                    if (!errors.isEmpty()) throw new Fail(422, String.join("; ", errors));
                    msg = fpl(a, d);
                    d.addProperty("status", "active");
                    d.addProperty("stage", track ? "track" : "filed_nonecnl");
                    d.addProperty("ifplid", (test ? "TEST" : "") + p.id);
                    p.trackOnly = track;
                }
                case "CNL" -> {
                    msg = "(CNL-" + ident(d) + ")";
                    d.addProperty("status", "favourite");
                    d.addProperty("stage", "cancelled");
                }
                case "DLA", "FWD" -> {
                    String eobt = r.s("eobt"), dof = r.s("dof").isEmpty() ? str(d, "dof") : r.s("dof");
                    JsonObject next = d.deepCopy();
                    next.addProperty("eobt", eobt);
                    next.addProperty("dof", dof);
                    if (!eobt.matches("\\d{4}") || offBlock(next).isBefore(LocalDateTime.now(ZoneOffset.UTC).minusMinutes(30)))
                        throw new Fail(422, "Invalid or past EOBT " + eobt);
                    d.addProperty("eobt", eobt);
                    d.addProperty("dof", dof);
                    msg = cmd.equals("DLA") ? "(DLA-" + ident(d) + "-" + str(d, "adep") + eobt + "-" + str(d, "ades") + "-DOF/" + dof + ")" : fpl(a, d);
                    d.addProperty("stage", cmd.equals("DLA") ? "delayed" : "filed_nonecnl");
                }
                case "DEP" -> {
                    String t = time(r.s("time"));
                    d.addProperty("atot", t);
                    d.addProperty("stage", "departed");
                    msg = "(DEP-" + ident(d) + "-" + str(d, "adep") + t + "-" + str(d, "ades") + "-DOF/" + str(d, "dof") + ")";
                }
                case "ARR" -> {
                    String t = time(r.s("time"));
                    d.addProperty("atoa", t);
                    d.addProperty("status", "favourite");
                    d.addProperty("stage", "arrived");
                    msg = "(ARR-" + ident(d) + "-" + str(d, "adep") + "-" + str(d, "ades") + t + ")";
                }
                case "CHG", "RQP", "CHT" -> msg = "(" + cmd + "-" + ident(d) + "-" + str(d, "adep") + str(d, "eobt") + "-" + str(d, "ades") + "-DOF/" + str(d, "dof") + ")";
                default -> throw new Fail(400, "Unknown message " + cmd);
            }
            d.addProperty("updated_at", String.valueOf(Server.now()));
        }
        if (!p.trackOnly) Server.ats.add((test ? "TEST " : "") + msg);
        JsonObject out = new JsonObject();
        out.addProperty("response", track ? "RECORDED" : test ? "TEST ACK" : "ACK");
        JsonArray m = new JsonArray();
        m.add(msg);
        out.add("messages", m);
        out.addProperty("ifplid", p.id);
        Server.ok(r, out);
    }

    static String ident(JsonObject d) { return str(d, "aircraft_id").toUpperCase(Locale.ROOT); }

    static LocalDateTime offBlock(JsonObject d) {
        try {
            return LocalDateTime.of(LocalDate.parse(str(d, "dof"), DOF), LocalTime.parse(str(d, "eobt"), HHMM));
        } catch (RuntimeException e) {
            throw new Fail(422, "Invalid DOF/EOBT");
        }
    }

    static JsonObject aircraftOf(Account a, String id) {
        for (JsonObject o : a.aircraft) if (str(o, "id").equalsIgnoreCase(id)) return o;
        return null;
    }

    /** ICAO FPL message text (items 7, 8, 9, 10, 13, 15, 16 and 18). */
    static String fpl(Account a, JsonObject d) {
        JsonObject ac = aircraftOf(a, str(d, "aircraft_id"));
        StringBuilder f18 = new StringBuilder();
        JsonObject field18 = d.has("field18") && d.get("field18").isJsonObject() ? d.getAsJsonObject("field18") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : field18.entrySet()) {
            if (e.getKey().equals("DOF") || e.getValue().isJsonNull()) continue;
            String v = e.getValue().isJsonArray() ? join(e.getValue().getAsJsonArray()) : e.getValue().getAsString();
            if (!v.isBlank()) f18.append(e.getKey()).append('/').append(v.trim()).append(' ');
        }
        f18.append("DOF/").append(str(d, "dof"));
        String eet = str(d, "eet").replace(":", "");
        return "(FPL-" + ident(d) + "-" + (str(d, "rules").isEmpty() ? "V" : str(d, "rules")) + (str(d, "flight_type").isEmpty() ? "G" : str(d, "flight_type"))
                + "\n-" + (ac == null ? "ZZZZ" : str(ac, "icao_type")) + "/" + (ac == null ? "L" : str(ac, "wtc"))
                + "-" + (ac == null ? "S/N" : str(ac, "equipment"))
                + "\n-" + str(d, "adep") + str(d, "eobt")
                + "\n-" + str(d, "speed") + str(d, "fl") + " " + (str(d, "route").isBlank() ? "DCT" : str(d, "route").trim())
                + "\n-" + str(d, "ades") + (eet.length() == 4 ? eet : "0000") + (str(d, "alt1").isEmpty() ? "" : " " + str(d, "alt1"))
                + (str(d, "alt2").isEmpty() ? "" : " " + str(d, "alt2"))
                + "\n-" + f18.toString().trim() + ")";
    }

    static String join(JsonArray a) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : a) s.append(e.getAsString()).append(' ');
        return s.toString().trim();
    }

    // ---------------------------------------------------------------- validation and routes

    static final Pattern COORD = Pattern.compile("(\\d{2})(\\d{2})?([NS])(\\d{3})(\\d{2})?([EW])");

    /** Resolves the route into points: airports, fixes, the user's waypoints and coordinates; unknown tokens go to {@code unknown}. */
    static List<Point> route(Account a, String adep, String route, String ades, List<String> unknown) {
        List<Point> out = new ArrayList<>();
        Point dep = Data.airport(adep), dest = Data.airport(ades);
        if (dep != null) out.add(dep);
        for (String tok : route.toUpperCase(Locale.ROOT).trim().split("\\s+")) {
            String t = tok.contains("/") ? tok.substring(0, tok.indexOf('/')) : tok;
            if (t.isEmpty() || t.equals("DCT") || t.matches("[NKM]\\d{3,4}([FAMS]\\d{3,4}|VFR)?")) continue;
            Point p = point(a, t);
            if (p != null) out.add(p);
            else if (unknown != null && !t.matches("[A-Z]{1,2}\\d{1,3}[A-Z]?") && !t.matches("[A-Z]{2,5}\\d[A-Z]")) unknown.add(t);
        }
        if (dest != null) out.add(dest);
        return out;
    }

    static Point point(Account a, String t) {
        Point p = Data.airport(t);
        if (p == null) p = Data.fixes.get(t);
        if (p == null && a != null)
            for (JsonObject w : a.waypoints)
                if (str(w, "name").equalsIgnoreCase(t) && !str(w, "is_deleted").equals("1"))
                    p = new Point(t, t, t, Double.parseDouble(str(w, "lat")), Double.parseDouble(str(w, "lon")), 0, "", "", "", "", "", "USER", "");
        Matcher m = COORD.matcher(t);
        if (p == null && m.matches()) {
            double lat = Integer.parseInt(m.group(1)) + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) / 60.0);
            double lon = Integer.parseInt(m.group(4)) + (m.group(5) == null ? 0 : Integer.parseInt(m.group(5)) / 60.0);
            p = new Point(t, t, t, m.group(3).equals("S") ? -lat : lat, m.group(6).equals("W") ? -lon : lon, 0, "", "", "", "", "", "COORD", "");
        }
        return p;
    }

    static List<String> validate(Account a, JsonObject d) {
        List<String> m = new ArrayList<>();
        if (!str(d, "aircraft_id").matches("[A-Za-z0-9]{2,7}")) m.add("Aircraft identification must be 2 to 7 letters or digits");
        else if (aircraftOf(a, str(d, "aircraft_id")) == null) m.add("Aircraft " + str(d, "aircraft_id") + " is not in your aircraft list");
        for (String k : new String[]{"adep", "ades"}) {
            String v = str(d, k).toUpperCase(Locale.ROOT);
            if (!v.matches("[A-Z]{4}")) m.add(k.toUpperCase(Locale.ROOT) + " must be a 4-letter ICAO code");
            else if (v.equals("ZZZZ") && field18(d, k.equals("adep") ? "DEPNAME" : "DESTNAME").isEmpty())
                m.add(k.toUpperCase(Locale.ROOT) + " ZZZZ needs " + (k.equals("adep") ? "DEP" : "DEST") + "/ in item 18");
        }
        if (!str(d, "eobt").matches("([01]\\d|2[0-3])[0-5]\\d")) m.add("EOBT must be HHMM");
        try { LocalDate.parse(str(d, "dof"), DOF); } catch (RuntimeException e) { m.add("DOF must be YYMMDD"); }
        if (!str(d, "rules").isEmpty() && !str(d, "rules").matches("[IVYZ]")) m.add("Flight rules must be I, V, Y or Z");
        if (!str(d, "speed").matches("N\\d{4}|K\\d{4}|M\\d{3}")) m.add("Cruising speed must be N0000, K0000 or M000");
        if (!str(d, "fl").matches("F\\d{3}|A\\d{3}|S\\d{4}|M\\d{4}|VFR")) m.add("Cruising level must be F000, A000, S0000, M0000 or VFR");
        List<String> unknown = new ArrayList<>();
        route(a, str(d, "adep"), str(d, "route"), str(d, "ades"), unknown);
        for (String u : unknown) m.add("Unknown route point " + u);
        return m;
    }

    static String field18(JsonObject d, String k) {
        return d.has("field18") && d.get("field18").isJsonObject() ? str(d.getAsJsonObject("field18"), k) : "";
    }

    static void validate(Req r) throws IOException {
        Account a = r.auth();
        List<String> m = validate(a, r.json());
        JsonObject d = new JsonObject();
        d.addProperty("valid", m.isEmpty());
        JsonArray msgs = new JsonArray();
        m.forEach(msgs::add);
        d.add("messages", msgs);
        Server.ok(r, d);
    }

    /** Whether the plan can be filed now, the way it goes and the FPL text that would be sent. */
    static void filingStatus(Req r) throws IOException {
        Account a = r.auth();
        Plan p = own(a, r.s("id"));
        List<String> errors = validate(a, p.data);
        boolean can = errors.isEmpty() && !str(p.data, "status").equals("active") && !str(p.data, "is_template").equals("1");
        JsonObject d = new JsonObject();
        d.addProperty("can_file", can);
        d.addProperty("via", "AFTN");
        d.addProperty("fpl", errors.isEmpty() ? fpl(a, p.data) : String.join("\n", errors));
        Server.ok(r, d);
    }

    // ---------------------------------------------------------------- OFP

    static double tas(String speed, JsonObject aircraft) {
        Matcher m = Pattern.compile("([NKM])(\\d{3,4})").matcher(speed == null ? "" : speed);
        if (m.matches()) {
            double v = Integer.parseInt(m.group(2));
            return m.group(1).equals("N") ? v : m.group(1).equals("K") ? v / 1.852 : v / 100 * 573;
        }
        return aircraft == null ? 0 : tas(str(aircraft, "speed"), null);
    }

    static int altitudeFt(String fl) {
        Matcher m = Pattern.compile("([FAMS])(\\d{3,4})").matcher(fl == null ? "" : fl);
        if (!m.matches()) return 2500;
        int v = Integer.parseInt(m.group(2));
        return switch (m.group(1)) { case "F", "A" -> v * 100; case "M" -> (int) (v * 10 * 3.281); default -> (int) (v * 10 * 3.281); };
    }

    static JsonObject fir(Point p) {
        Point near = p;
        if (!p.airport()) {
            double best = Double.MAX_VALUE;
            for (Point a : Data.airports.values())
                if (Data.distanceNm(p.lat, p.lon, a.lat, a.lon) < best) { best = Data.distanceNm(p.lat, p.lon, a.lat, a.lon); near = a; }
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", near.firIcao);
        f.addProperty("icao", near.firIcao);
        f.addProperty("country", near.country);
        f.addProperty("name", near.firName);
        return f;
    }

    /** Flight log along the points: legs, times, fuel from the aircraft's cruise burn, ISA temperatures, still air. */
    static JsonArray ofp(List<Point> pts, double tas, String fl, JsonObject ac) {
        JsonArray out = new JsonArray();
        JsonObject perf = ac == null ? new JsonObject() : ac.getAsJsonObject("basic_performance");
        JsonObject fuel = ac == null ? new JsonObject() : ac.getAsJsonObject("fuel");
        double burn = str(perf, "ff_cruise_below_190").isEmpty() ? 30 : Double.parseDouble(str(perf, "ff_cruise_below_190"));
        double initial = str(fuel, "initial_fuel").isEmpty() ? 100 : Double.parseDouble(str(fuel, "initial_fuel"));
        if (tas <= 0) tas = 100;
        int alt = altitudeFt(fl);
        boolean isFl = fl != null && fl.startsWith("F");
        double dist = 0, sec = 0;
        for (int i = 0; i < pts.size(); i++) {
            Point p = pts.get(i), prev = i == 0 ? p : pts.get(i - 1);
            double leg = Data.distanceNm(prev.lat, prev.lon, p.lat, p.lon);
            double trk = i == 0 ? (pts.size() > 1 ? Data.bearing(p.lat, p.lon, pts.get(1).lat, pts.get(1).lon) : 0) : Data.bearing(prev.lat, prev.lon, p.lat, p.lon);
            dist += leg;
            sec += leg / tas * 3600;
            double used = sec / 3600 * burn;
            int here = i == 0 || i == pts.size() - 1 ? p.elevation : alt;
            JsonObject o = new JsonObject();
            o.addProperty("name", p.name);
            o.addProperty("code", p.ident);
            o.addProperty("airway", i == 0 ? "" : "DCT");
            o.addProperty("mea", "");
            o.addProperty("mora", "");
            o.addProperty("lat", String.format(Locale.US, "%.6f", p.lat));
            o.addProperty("lon", String.format(Locale.US, "%.6f", p.lon));
            o.addProperty("timeEnroute", String.valueOf(Math.round(sec)));
            o.addProperty("fuelRemaining", String.format(Locale.US, "%.1f", initial - used));
            o.addProperty("fuelConsumed", String.format(Locale.US, "%.1f", used));
            o.addProperty("fuelUnits", str(fuel, "fuel_units").isEmpty() ? "l" : str(fuel, "fuel_units"));
            o.addProperty("mass", "");
            o.addProperty("massUnits", "");
            o.addProperty("stage", i == 0 ? "climb" : i == pts.size() - 1 ? "descent" : "cruise");
            o.addProperty("altitude", String.valueOf(isFl && here == alt ? alt / 100 : here));
            o.addProperty("altitudeUnit", isFl && here == alt ? "FL" : "FT");
            o.addProperty("tas", String.valueOf(Math.round(tas)));
            o.addProperty("gs", String.valueOf(Math.round(tas)));
            String t = String.valueOf(Math.round(trk) % 360);
            o.addProperty("trueHeading", t);
            o.addProperty("trueTracking", t);
            o.addProperty("magneticHeading", t);
            o.addProperty("magneticTracking", t);
            o.addProperty("windSpeed", "0");
            o.addProperty("windDirection", "0");
            o.addProperty("absoluteTemperature", String.valueOf(Math.round(15 - 1.98 * here / 1000.0)));
            o.addProperty("isaDeviationTemperature", "0");
            o.addProperty("type", p.type);
            o.addProperty("frequency", p.freq);
            JsonObject fir = fir(p);
            o.add("fir", fir);
            if (i + 1 < pts.size() && !fir(pts.get(i + 1)).equals(fir)) o.add("toFir", fir(pts.get(i + 1)));
            o.addProperty("legDistance", Math.round(leg * 10) / 10.0);
            o.addProperty("windShear", 0);
            o.addProperty("legMaxWindShear", 0);
            out.add(o);
        }
        return out;
    }

    /** By plan {id} or by data {adep, ades, route, fl, aircraft_id, ...}. */
    static void ofp(Req r) throws IOException {
        Account a = r.auth();
        JsonObject d = r.json().has("adep") ? r.json() : own(a, r.s("id")).data;
        List<String> unknown = new ArrayList<>();
        List<Point> pts = route(a, str(d, "adep"), str(d, "route"), str(d, "ades"), unknown);
        if (pts.size() < 2) throw new Fail(422, "Departure or destination unknown");
        JsonObject ac = aircraftOf(a, str(d, "aircraft_id"));
        JsonArray warnings = new JsonArray();
        for (String u : unknown) {
            JsonObject w = new JsonObject();
            w.addProperty("subject", "error");
            w.addProperty("message", "Unknown route point " + u);
            warnings.add(w);
        }
        Server.ok(r, ofp(pts, tas(str(d, "speed"), ac), str(d, "fl"), ac), warnings);
    }

    // ---------------------------------------------------------------- tracks, exports

    static void addTrackPoints(Req r) throws IOException {
        Account a = r.auth();
        Plan p = own(a, r.s("planId"));
        JsonElement pts = r.json().get("points");
        if (pts == null || !pts.isJsonArray() || pts.getAsJsonArray().size() == 0) throw new Fail(400, "points expected");
        String source = r.s("source").trim().split("\\s+")[0];
        JsonObject t = Server.tracks.computeIfAbsent(p.id + "|" + source, k -> {
            JsonObject n = new JsonObject();
            n.addProperty("id", p.id);
            n.addProperty("source", source);
            n.add("data", new JsonArray());
            return n;
        });
        synchronized (t) {
            int n = t.getAsJsonArray("data").size();
            for (JsonElement e : pts.getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.addProperty("pointId", String.valueOf(++n));
                t.getAsJsonArray("data").add(q);
            }
            t.addProperty("updated_at", String.valueOf(Server.now()));
            t.addProperty("hash", Integer.toHexString(t.getAsJsonArray("data").toString().hashCode()));
        }
        Server.ok(r, null);
    }

    static void track(Req r) throws IOException {
        Account a = r.auth();
        Plan p = own(a, r.s("id"));
        JsonArray out = new JsonArray();
        Server.tracks.forEach((k, v) -> { if (k.startsWith(p.id + "|")) out.add(v); });
        Server.ok(r, out);
    }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** {target: garminfpl | avmap | gpx, id}: the plan's route as a file. */
    static void export(Req r) throws IOException {
        Account a = r.auth();
        JsonObject d = own(a, r.s("id")).data;
        List<Point> pts = route(a, str(d, "adep"), str(d, "route"), str(d, "ades"), null);
        if (pts.isEmpty()) throw new Fail(422, "Nothing to export");
        String name = str(d, "adep") + " TO " + str(d, "ades");
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        switch (r.s("target")) {
            case "garminfpl" -> {
                s.append("<flight-plan xmlns=\"http://www8.garmin.com/xmlschemas/FlightPlan/v1\">\n<created>")
                        .append(Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)).append("</created>\n<waypoint-table>\n");
                List<String> seen = new ArrayList<>();
                for (Point p : pts) {
                    if (seen.contains(p.ident)) continue;
                    seen.add(p.ident);
                    s.append(String.format(Locale.US, "<waypoint><identifier>%s</identifier><type>%s</type><country-code>%s</country-code><lat>%.6f</lat><lon>%.6f</lon><comment>%s</comment></waypoint>\n",
                            xml(p.ident), garminType(p), p.airport() ? p.ident.substring(0, 2) : "", p.lat, p.lon, xml(p.name)));
                }
                s.append("</waypoint-table>\n<route><route-name>").append(xml(name)).append("</route-name><flight-plan-index>1</flight-plan-index>\n");
                for (Point p : pts)
                    s.append("<route-point><waypoint-identifier>").append(xml(p.ident)).append("</waypoint-identifier><waypoint-type>")
                            .append(garminType(p)).append("</waypoint-type><waypoint-country-code>").append(p.airport() ? p.ident.substring(0, 2) : "")
                            .append("</waypoint-country-code></route-point>\n");
                s.append("</route>\n</flight-plan>\n");
            }
            case "gpx" -> {
                s.append("<gpx version=\"1.1\" creator=\"stand-in server\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<rte><name>").append(xml(name)).append("</name>\n");
                for (Point p : pts) s.append(String.format(Locale.US, "<rtept lat=\"%.6f\" lon=\"%.6f\"><name>%s</name><desc>%s</desc></rtept>\n", p.lat, p.lon, xml(p.ident), xml(p.name)));
                s.append("</rte>\n</gpx>\n");
            }
            case "avmap" -> {
                s.append("<gpx version=\"1.0\" creator=\"stand-in server\" xmlns=\"http://www.topografix.com/GPX/1/0\">\n");
                for (Point p : pts) s.append(String.format(Locale.US, "<wpt lat=\"%.6f\" lon=\"%.6f\"><name>%s</name><sym>%s</sym></wpt>\n", p.lat, p.lon, xml(p.ident), p.airport() ? "Airport" : "Waypoint"));
                s.append("<rte><name>").append(xml(name)).append("</name>\n");
                int n = 0;
                for (Point p : pts) s.append(String.format(Locale.US, "<rtept lat=\"%.6f\" lon=\"%.6f\"><name>%s</name><number>%d</number></rtept>\n", p.lat, p.lon, xml(p.ident), ++n));
                s.append("</rte>\n</gpx>\n");
            }
            default -> throw new Fail(400, "Unknown export format " + r.s("target"));
        }
        Server.send(r, 200, "application/xml", s.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String garminType(Point p) {
        return p.airport() ? "AIRPORT" : p.type.equals("VOR") ? "VOR" : p.type.equals("USER") || p.type.equals("COORD") ? "USER WAYPOINT" : "INT";
    }

    // ---------------------------------------------------------------- briefing pack

    static final String[][] BP = {{"fpl", "ICAO flight plan"}, {"ofp", "Operational flight plan"}, {"notam", "NOTAM briefing"}, {"wx", "Weather briefing"}};

    static void briefingPack(Req r) throws IOException {
        Account a = r.auth();
        Plan p = own(a, r.s("plan"));
        JsonArray out = new JsonArray();
        for (String[] k : BP) out.add(bpDoc(p.id, "flight", k[1], r.base() + "api/briefpack/doc?plan=" + p.id + "&doc=" + k[0], ""));
        for (Server.Doc d : Server.docs.values())
            if (d.planId.equals(p.id)) out.add(bpDoc(p.id, "user", d.name, r.base() + "api/data/user/document/download", d.id));
        Server.ok(r, out);
    }

    static JsonObject bpDoc(String plan, String section, String title, String url, String docId) {
        JsonObject o = new JsonObject();
        o.addProperty("planId", plan);
        o.addProperty("mime", "application/pdf");
        o.addProperty("section", section);
        o.addProperty("title", title);
        o.addProperty("url", url);
        o.addProperty("doc_id", docId);
        return o;
    }

    /** One generated briefing document of a plan as PDF. */
    static void briefingDoc(Req r) throws IOException {
        Account a = r.auth();
        Plan p = own(a, r.query.getOrDefault("plan", ""));
        JsonObject d = p.data;
        List<String> lines = new ArrayList<>();
        String doc = r.query.getOrDefault("doc", "");
        List<Point> aerodromes = new ArrayList<>();
        for (String k : new String[]{"adep", "ades", "alt1", "alt2"}) if (Data.airport(str(d, k)) != null) aerodromes.add(Data.airport(str(d, k)));
        switch (doc) {
            case "fpl" -> { lines.add("ICAO FLIGHT PLAN " + ident(d)); lines.add(""); lines.addAll(List.of(fpl(a, d).split("\n"))); }
            case "ofp" -> {
                lines.add("OPERATIONAL FLIGHT PLAN " + ident(d) + "  " + str(d, "adep") + " - " + str(d, "ades"));
                lines.add(String.format("%-8s %-6s %6s %6s %8s %8s", "POINT", "TRK", "LEG NM", "ALT", "EET", "FUEL"));
                JsonObject ac = aircraftOf(a, str(d, "aircraft_id"));
                for (JsonElement e : ofp(route(a, str(d, "adep"), str(d, "route"), str(d, "ades"), null), tas(str(d, "speed"), ac), str(d, "fl"), ac)) {
                    JsonObject o = e.getAsJsonObject();
                    long s = Long.parseLong(str(o, "timeEnroute"));
                    lines.add(String.format(Locale.US, "%-8s %-6s %6s %6s %5d:%02d %8s", str(o, "code"), str(o, "trueTracking"), str(o, "legDistance"),
                            str(o, "altitude"), s / 3600, s / 60 % 60, str(o, "fuelConsumed") + str(o, "fuelUnits")));
                }
            }
            case "notam" -> {
                lines.add("NOTAM BRIEFING " + ident(d));
                String now = LocalDateTime.now(ZoneOffset.UTC).format(Data.NOTAM_TIME);
                for (Point ad : aerodromes) {
                    lines.add("");
                    lines.add(ad.ident + " " + ad.name);
                    for (String[] n : Data.notams)
                        if (n[1].equals(ad.ident) && (n[6].equals("PERM") || n[6].compareTo(now) >= 0))
                            lines.add(n[2] + " " + n[5] + "-" + n[6] + " " + n[9]);
                }
            }
            case "wx" -> {
                lines.add("WEATHER BRIEFING " + ident(d));
                for (Point ad : aerodromes) {
                    lines.add("");
                    lines.add(ad.ident + " " + ad.name + " " + Data.decodeMetar(ad.metar).get("flight_rules").getAsString());
                    lines.add(ad.metar.isEmpty() ? "NO METAR" : ad.metar);
                    lines.add(ad.taf.isEmpty() ? "NO TAF" : ad.taf);
                }
            }
            default -> throw new Fail(404, "Unknown document " + doc);
        }
        Server.send(r, 200, "application/pdf", Files.pdf(lines, null));
    }

    // ---------------------------------------------------------------- autoroute jobs

    static final class Job {
        final Account owner; final long created = System.currentTimeMillis(); volatile String status = "running";
        JsonArray results = new JsonArray(); String error = "";
        Job(Account owner) { this.owner = owner; }
    }

    static final Map<String, Job> jobs = new ConcurrentHashMap<>();
    static final long JOB_MS = 1500;

    /** Starts a job for a direct route (through the via points, round avoided points); the autorouter needs a current membership. */
    static void autoroute(Req r) throws IOException {
        Account a = r.auth();
        boolean member = a.owned.keySet().stream().anyMatch(id -> Products.byId(id).membership() && Products.owns(a, id));
        if (!member) throw new Fail(402, "The autorouter needs a current membership");
        JsonObject q = r.json();
        Job job = new Job(a);
        Point dep = Data.airport(str(q, "adep")), dest = Data.airport(str(q, "ades"));
        if (dep == null || dest == null) {
            job.status = "failed";
            job.error = "Unknown aerodrome " + (dep == null ? str(q, "adep") : str(q, "ades"));
        } else {
            List<String> via = new ArrayList<>(), avoid = new ArrayList<>(), errors = new ArrayList<>();
            if (q.has("via")) q.getAsJsonArray("via").forEach(e -> via.add(e.getAsString().toUpperCase(Locale.ROOT)));
            if (q.has("avoid")) q.getAsJsonArray("avoid").forEach(e -> avoid.add(e.getAsString().toUpperCase(Locale.ROOT)));
            List<Point> pts = new ArrayList<>(List.of(dep));
            for (String v : via) { Point p = point(a, v); if (p != null) pts.add(p); else errors.add("Unknown via point " + v); }
            pts.add(dest);
            String source = via.isEmpty() ? "DIRECT" : "VIA";
            List<Point> avoided = new ArrayList<>();
            for (String v : avoid) { Point p = point(a, v); if (p != null) avoided.add(p); else errors.add("Unknown avoid point " + v); }
            for (int i = 1; i < pts.size(); i++) {
                if (!passes(pts.get(i - 1), pts.get(i), avoided)) continue;
                Point best = null;
                double bestNm = Double.MAX_VALUE;
                for (Point f : Data.fixes.values()) {
                    double nm = Data.distanceNm(pts.get(i - 1).lat, pts.get(i - 1).lon, f.lat, f.lon) + Data.distanceNm(f.lat, f.lon, pts.get(i).lat, pts.get(i).lon);
                    if (nm < bestNm && !avoided.contains(f) && !passes(pts.get(i - 1), f, avoided) && !passes(f, pts.get(i), avoided)) { best = f; bestNm = nm; }
                }
                if (best == null) errors.add("No route round the avoided points");
                else { pts.add(i, best); i++; source = "DETOUR"; }
            }
            StringBuilder route = new StringBuilder("DCT");
            for (int i = 1; i < pts.size() - 1; i++) route.append(' ').append(pts.get(i).ident).append(" DCT");
            JsonObject ac = aircraftOf(a, str(q, "aircraft_id"));
            String fl = str(q, "fl").isEmpty() && ac != null ? str(ac.getAsJsonObject("fl"), "preferred") : str(q, "fl");
            String speed = str(q, "speed").isEmpty() && ac != null ? str(ac, "speed") : str(q, "speed");
            JsonObject res = new JsonObject();
            res.addProperty("route", route.toString());
            JsonObject isl = new JsonObject();
            isl.add("speed", valueUnit(speed.isEmpty() ? "N" : speed.substring(0, 1), speed.length() > 1 ? speed.substring(1) : ""));
            if (fl.matches("[FAMS]\\d{3,4}"))
                isl.add("level", valueUnit(switch (fl.charAt(0)) { case 'F' -> "FL"; case 'A' -> "FT"; case 'M' -> "M"; default -> "SM"; },
                        fl.charAt(0) == 'A' ? String.valueOf(Integer.parseInt(fl.substring(1)) * 100) : fl.charAt(0) == 'M' ? String.valueOf(Integer.parseInt(fl.substring(1)) * 10) : fl.substring(1)));
            res.add("initialSpeedLevel", isl);
            res.addProperty("rules", fl.startsWith("F") ? "I" : "V");
            res.addProperty("source", source);
            res.addProperty("valid", String.valueOf(errors.isEmpty()));
            JsonArray err = new JsonArray();
            errors.forEach(err::add);
            res.add("errors", err);
            JsonArray remarks = new JsonArray();
            for (String c : new String[]{"ATC_REMARKS", "FILING_HISTORY"}) {
                JsonObject o = new JsonObject();
                o.addProperty("category", c);
                o.add("remarks", new JsonArray());
                remarks.add(o);
            }
            res.add("remarks", remarks);
            if (errors.isEmpty() || !q.has("validOnly") || !q.get("validOnly").getAsBoolean()) job.results.add(res);
        }
        String id = "ar-" + Server.IDS.incrementAndGet();
        jobs.put(id, job);
        Server.ok(r, new com.google.gson.JsonPrimitive(id));
    }

    static JsonObject valueUnit(String unit, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("unit", unit);
        o.addProperty("value", value);
        return o;
    }

    /** True when the leg passes within 10 NM of an avoided point. */
    static boolean passes(Point a, Point b, List<Point> avoided) {
        for (Point x : avoided) {
            for (int s = 0; s <= 20; s++) {
                double f = s / 20.0;
                if (Data.distanceNm(a.lat + (b.lat - a.lat) * f, a.lon + (b.lon - a.lon) * f, x.lat, x.lon) < 10) return true;
            }
        }
        return false;
    }

    static Job job(Req r) {
        Job j = jobs.get(r.s("id"));
        if (j == null || j.owner != r.auth()) throw new Fail(404, "Unknown job " + r.s("id"));
        return j;
    }

    static void jobResult(Req r) throws IOException {
        Job j = job(r);
        if (j.status.equals("running") && System.currentTimeMillis() - j.created >= JOB_MS) j.status = "completed";
        JsonObject d = new JsonObject();
        d.addProperty("status", j.status);
        d.addProperty("error_message", j.error);
        d.add("results", j.status.equals("completed") ? j.results : new JsonArray());
        Server.ok(r, d);
    }

    static void jobAbort(Req r) throws IOException {
        Job j = job(r);
        if (j.status.equals("running")) j.status = "aborted";
        Server.ok(r, null);
    }
}
