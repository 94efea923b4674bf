// Stand-in of the app's server (can't be had): airports, fixes, airways, NOTAMs, weather, SID/STAR, AIRAC cycles and aircraft.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Server.Account;
import stubs.server.Server.Req;

final class Data {
    private Data() {}

    static final class Point {
        final String ident, urn, name, country, firIcao, firName, metar, taf, type, freq;
        final double lat, lon; final int elevation;
        Point(String ident, String urn, String name, double lat, double lon, int elevation, String country,
              String firIcao, String firName, String metar, String taf, String type, String freq) {
            this.ident = ident; this.urn = urn; this.name = name; this.lat = lat; this.lon = lon; this.elevation = elevation;
            this.country = country; this.firIcao = firIcao; this.firName = firName; this.metar = metar; this.taf = taf;
            this.type = type; this.freq = freq;
        }
        boolean airport() { return "AIRPORT".equals(type); }
    }

    static final Map<String, Point> airports = new LinkedHashMap<>();
    static final Map<String, Point> fixes = new LinkedHashMap<>();
    /** Airways by ident: the fixes they join, in order. */
    static final Map<String, List<String>> airways = new LinkedHashMap<>();
    static final List<String[]> notams = new ArrayList<>();
    static long loadedAt;

    static synchronized void load() throws IOException {
        if (!airports.isEmpty()) return;
        InputStream in = Data.class.getResourceAsStream("/stubs/server/airports.txt");
        String rel = "stubs/server/src/main/resources/stubs/server/airports.txt";
        Path file = Path.of(System.getProperty("stubs.server.data", rel));
        try {
            for (Path d = Path.of(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI()); !file.toFile().exists() && d != null; d = d.getParent())
                file = d.resolve(rel);
        } catch (Exception ignored) { /* no code source: keep the configured path */ }
        if (in == null) in = java.nio.file.Files.newInputStream(file);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "A": airports.put(f[1], new Point(f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]),
                            Integer.parseInt(f[6]), f[7], f[8], f[9], f[10], f[11], "AIRPORT", "")); break;
                    case "W": fixes.put(f[1], new Point(f[1], f[1], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                            0, f[6], "", "", "", "", f[4], f[5])); break;
                    case "R": airways.put(f[1], List.of(f[2].split(" "))); break;
                    case "N": notams.add(f); break;
                    default: throw new IOException("Bad data line: " + line);
                }
            }
        }
        loadedAt = Server.now();
    }

    static Point airport(String icaoOrUrn) {
        if (icaoOrUrn == null) return null;
        String k = icaoOrUrn.trim().toUpperCase(Locale.ROOT);
        Point p = airports.get(k);
        if (p != null) return p;
        for (Point a : airports.values()) if (a.urn.equalsIgnoreCase(k)) return a;
        return null;
    }

    /** The legs of the airways, in order: {airway, sequence (from 1), from fix, to fix}. */
    static List<Object[]> airwayLegs() {
        List<Object[]> legs = new ArrayList<>();
        for (Map.Entry<String, List<String>> aw : airways.entrySet())
            for (int i = 1; i < aw.getValue().size(); i++)
                legs.add(new Object[]{aw.getKey(), (long) i, fixes.get(aw.getValue().get(i - 1)), fixes.get(aw.getValue().get(i))});
        return legs;
    }

    static double distanceNm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 3440.065 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    // ---------------------------------------------------------------- AIRAC

    static final LocalDate AIRAC_REF = LocalDate.of(2024, 1, 25);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** {id, start, end} of the AIRAC cycle in force on the given day (28-day cycles, 2401 = 2024-01-25). */
    static String[] airac(LocalDate day) {
        long n = Math.floorDiv(ChronoUnit.DAYS.between(AIRAC_REF, day), 28);
        LocalDate start = AIRAC_REF.plusDays(28 * n), first = start;
        while (first.minusDays(28).getYear() == start.getYear()) first = first.minusDays(28);
        int nn = (int) (ChronoUnit.DAYS.between(first, start) / 28) + 1;
        String id = String.format(Locale.US, "%02d%02d", start.getYear() % 100, nn);
        return new String[]{id, start.atStartOfDay().format(SECONDS), start.plusDays(27).atTime(23, 59, 59).format(SECONDS)};
    }

    static String[] airacNow() { return airac(LocalDate.now(ZoneOffset.UTC)); }

    // ---------------------------------------------------------------- NOTAM

    static final DateTimeFormatter NOTAM_TIME = DateTimeFormatter.ofPattern("yyMMddHHmm");

    /** The airport's NOTAMs and SNOWTAMs that have not ended; an airport without data gets an empty list. */
    static void notams(Req r) throws IOException {
        r.auth();
        String q = r.s("airport");
        Point a = airport(q);
        String now = LocalDateTime.now(ZoneOffset.UTC).format(NOTAM_TIME);
        JsonArray list = new JsonArray();
        if (a != null)
            for (String[] n : notams) {
                if (!n[1].equals(a.ident) || (!n[6].equals("PERM") && n[6].compareTo(now) < 0)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", n[2]);
                o.addProperty("Type", n[3]);
                o.addProperty("ItemQ", n[4]);
                o.addProperty("ItemA", n[1]);
                o.addProperty("ItemB", n[5]);
                o.addProperty("ItemC", n[6]);
                o.addProperty("ItemD", n[7]);
                o.addProperty("ItemE", n[9]);
                for (String k : "FGHJKLMNOPRST".split("")) o.addProperty("Item" + k, "");
                o.addProperty("mItemI", "");
                list.add(o);
            }
        JsonObject item = new JsonObject();
        item.addProperty("airport", a == null ? q : a.urn);
        item.add("notams", list);
        JsonArray out = new JsonArray();
        out.add(item);
        Server.ok(r, out);
    }

    // ---------------------------------------------------------------- weather

    /** METAR, TAF and decoded values; without a report of its own the nearest reporting airport is used (is_alt_*). */
    static void weather(Req r) throws IOException {
        r.auth();
        String q = r.s("airport");
        Point a = airport(q);
        JsonObject item = new JsonObject();
        item.addProperty("airport", a == null ? q : a.urn);
        JsonArray out = new JsonArray();
        out.add(item);
        if (a == null) {
            item.addProperty("error", "No weather for airport " + q);
            Server.ok(r, out);
            return;
        }
        Point src = a;
        if (a.metar.isEmpty()) {
            double best = Double.MAX_VALUE;
            for (Point p : airports.values())
                if (!p.metar.isEmpty() && distanceNm(a.lat, a.lon, p.lat, p.lon) < best) { best = distanceNm(a.lat, a.lon, p.lat, p.lon); src = p; }
        }
        boolean alt = src != a;
        JsonObject w = new JsonObject();
        w.addProperty("metar", alt ? "" : a.metar);
        w.addProperty("is_alt_metar", alt ? 1 : 0);
        w.addProperty("alt_metar", alt ? src.metar : "");
        w.addProperty("taf", alt ? "" : a.taf);
        w.addProperty("is_alt_taf", alt ? 1 : 0);
        w.addProperty("alt_taf", alt ? src.taf : "");
        JsonObject metar = decodeMetar(src.metar);
        w.add("metar_decoded", metar);
        JsonObject taf = new JsonObject();
        Matcher tm = Pattern.compile("\\b(\\d{2})(\\d{2})(\\d{2})Z\\b").matcher(src.taf);
        taf.addProperty("timestamp", tm.find() ? reportTime(tm.group(1), tm.group(2), tm.group(3)) : 0);
        w.add("taf_decoded", taf);
        w.add("winds", windsAloft(a, metar));
        item.add("weather", w);
        item.addProperty("error", "");
        Server.ok(r, out);
    }

    /** Epoch seconds of a day/hour/minute group: this month, or the one before when that lies ahead. */
    static long reportTime(String dd, String hh, String mm) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime t = now.withDayOfMonth(1).withHour(Integer.parseInt(hh)).withMinute(Integer.parseInt(mm)).withSecond(0).withNano(0);
        int day = Integer.parseInt(dd);
        ZonedDateTime c = t.withDayOfMonth(Math.min(day, t.toLocalDate().lengthOfMonth()));
        if (c.isAfter(now)) { t = t.minusMonths(1); c = t.withDayOfMonth(Math.min(day, t.toLocalDate().lengthOfMonth())); }
        return c.toEpochSecond();
    }

    static final Map<String, String> WX = Map.ofEntries(Map.entry("RA", "rain"), Map.entry("SN", "snow"), Map.entry("DZ", "drizzle"),
            Map.entry("SH", "showers"), Map.entry("TS", "thunderstorm"), Map.entry("BR", "mist"), Map.entry("FG", "fog"),
            Map.entry("HZ", "haze"), Map.entry("GR", "hail"), Map.entry("FZ", "freezing"), Map.entry("BL", "blowing"),
            Map.entry("MI", "shallow"), Map.entry("BC", "patches"), Map.entry("PL", "ice pellets"), Map.entry("GS", "small hail"),
            Map.entry("SG", "snow grains"), Map.entry("FU", "smoke"), Map.entry("DU", "dust"), Map.entry("SQ", "squalls"), Map.entry("VC", "in the vicinity"));

    static JsonObject unit(String display, double value, String units) {
        JsonObject o = new JsonObject();
        o.addProperty("display", display);
        o.addProperty("value", value);
        o.addProperty("units", units);
        return o;
    }

    /** Decodes wind, visibility, weather, clouds, temperature, dew point, humidity, QNH and the flight rules. */
    static JsonObject decodeMetar(String metar) {
        JsonObject m = new JsonObject();
        JsonArray weather = new JsonArray(), clouds = new JsonArray();
        double visM = -1, ceiling = Double.MAX_VALUE, temp = Double.NaN, dew = Double.NaN;
        m.addProperty("nosig", metar.contains(" NOSIG") ? 1 : 0);
        for (String t : metar.split("\\s+")) {
            Matcher x;
            if (t.equals("TEMPO") || t.equals("BECMG")) break;
            if ((x = Pattern.compile("(\\d{2})(\\d{2})(\\d{2})Z").matcher(t)).matches()) {
                long ts = reportTime(x.group(1), x.group(2), x.group(3));
                m.addProperty("timestamp", ts);
                m.addProperty("datetime", LocalDateTime.ofEpochSecond(ts, 0, ZoneOffset.UTC).format(SECONDS));
            } else if ((x = Pattern.compile("(\\d{3}|VRB)(\\d{2,3})(?:G(\\d{2,3}))?(KT|MPS)").matcher(t)).matches()) {
                String u = x.group(4).equals("KT") ? "kt" : "m/s";
                JsonObject w = new JsonObject();
                w.addProperty("display", (x.group(1).equals("VRB") ? "variable" : x.group(1) + "°") + " " + Integer.parseInt(x.group(2))
                        + (x.group(3) != null ? " gusting " + Integer.parseInt(x.group(3)) : "") + " " + u);
                w.addProperty("direction", x.group(1));
                w.addProperty("speed", Integer.parseInt(x.group(2)));
                w.addProperty("gusts_speed", x.group(3) == null ? "" : String.valueOf(Integer.parseInt(x.group(3))));
                w.addProperty("units", u);
                m.add("wind", w);
            } else if (t.equals("CAVOK") || t.matches("\\d{4}") || t.matches("P?\\d{1,2}SM")) {
                visM = t.equals("CAVOK") || t.equals("9999") ? 10000 : t.endsWith("SM")
                        ? Integer.parseInt(t.replaceAll("\\D", "")) * 1609.34 : Integer.parseInt(t);
                JsonObject v = unit(visM >= 10000 ? "10 km or more" : t.endsWith("SM") ? t.replace("P", "") .replace("SM", " SM")
                        : ((int) visM) + " m", visM, "m");
                v.addProperty("direction", "");
                m.add("visibility", v);
            } else if ((x = Pattern.compile("(FEW|SCT|BKN|OVC|VV)(\\d{3})(CB|TCU)?").matcher(t)).matches()) {
                int ft = Integer.parseInt(x.group(2)) * 100;
                JsonObject c = new JsonObject();
                c.addProperty("display", x.group(1) + " " + ft + " ft" + (x.group(3) != null ? " " + x.group(3) : ""));
                c.addProperty("cloud_amount", x.group(1));
                c.addProperty("cloud_level", ft);
                c.addProperty("units", "ft");
                c.addProperty("cloud_type", x.group(3) == null ? "" : x.group(3));
                clouds.add(c);
                if (x.group(1).matches("BKN|OVC|VV")) ceiling = Math.min(ceiling, ft);
            } else if ((x = Pattern.compile("(M?\\d{2})/(M?\\d{2})").matcher(t)).matches()) {
                temp = Integer.parseInt(x.group(1).replace('M', '-'));
                dew = Integer.parseInt(x.group(2).replace('M', '-'));
                m.add("temperature", unit((int) temp + " °C", temp, "C"));
                m.add("dewpoint", unit((int) dew + " °C", dew, "C"));
                double rh = 100 * Math.exp(17.625 * dew / (243.04 + dew)) / Math.exp(17.625 * temp / (243.04 + temp));
                m.add("relative_humidity", unit(Math.round(rh) + " %", Math.round(rh), "%"));
            } else if ((x = Pattern.compile("([QA])(\\d{4})").matcher(t)).matches()) {
                boolean hpa = x.group(1).equals("Q");
                double v = hpa ? Integer.parseInt(x.group(2)) : Integer.parseInt(x.group(2)) / 100.0;
                m.add("qnh_sea_level_pressure", unit(hpa ? (int) v + " hPa" : String.format(Locale.US, "%.2f inHg", v), v, hpa ? "hPa" : "inHg"));
            } else if ((x = Pattern.compile("([+-]|VC)?((?:MI|BC|PR|DR|BL|SH|TS|FZ)?)((?:DZ|RA|SN|SG|PL|GR|GS|BR|FG|FU|HZ|DU|SQ)+)").matcher(t)).matches()) {
                StringBuilder d = new StringBuilder("-".equals(x.group(1)) ? "light " : "+".equals(x.group(1)) ? "heavy " : "");
                for (int i = 0; i < x.group(2).length(); i += 2) d.append(WX.get(x.group(2).substring(i, i + 2))).append(' ');
                for (int i = 0; i < x.group(3).length(); i += 2) d.append(WX.get(x.group(3).substring(i, i + 2))).append(' ');
                if ("VC".equals(x.group(1))) d.append(WX.get("VC"));
                JsonObject w = new JsonObject();
                w.addProperty("display", d.toString().trim());
                w.addProperty("code", t);
                weather.add(w);
            }
        }
        m.add("weather", weather);
        m.add("clouds", clouds);
        String rules = visM < 0 ? "" : ceiling < 500 || visM < 1600 ? "LIFR" : ceiling < 1000 || visM < 5000 ? "IFR"
                : ceiling <= 3000 || visM <= 8000 ? "MVFR" : "VFR";
        String[] colour = switch (rules) {
            case "VFR" -> new String[]{"#00A000", "green"};
            case "MVFR" -> new String[]{"#0050FF", "blue"};
            case "IFR" -> new String[]{"#E00000", "red"};
            case "LIFR" -> new String[]{"#C000C0", "magenta"};
            default -> new String[]{"#808080", "grey"};
        };
        m.addProperty("flight_rules", rules);
        m.addProperty("color", colour[0]);
        m.addProperty("color_name", colour[1]);
        return m;
    }

    /** Winds and temperatures aloft from the surface report: wind veering and freshening with height, ISA lapse rate. */
    static JsonArray windsAloft(Point a, JsonObject metar) {
        JsonArray out = new JsonArray();
        JsonObject w = metar.has("wind") ? metar.getAsJsonObject("wind") : null;
        String dirS = w == null ? "VRB" : w.get("direction").getAsString();
        double speed = w == null ? 0 : w.get("speed").getAsDouble();
        double t0 = metar.has("temperature") ? metar.getAsJsonObject("temperature").get("value").getAsDouble() : 15;
        double isaDev = t0 - (15 - 1.98 * a.elevation / 1000.0);
        String now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS).format(SECONDS);
        for (int fl : new int[]{50, 100, 180, 240, 340}) {
            JsonObject o = new JsonObject();
            o.addProperty("lat", String.valueOf(a.lat));
            o.addProperty("lon", String.valueOf(a.lon));
            o.addProperty("level", String.format(Locale.US, "%03d", fl));
            o.addProperty("speed", String.valueOf(Math.round(speed * (1.5 + fl / 60.0))));
            o.addProperty("dir", dirS.equals("VRB") ? "0" : String.valueOf((Integer.parseInt(dirS) + fl / 10 * 2) % 360));
            o.addProperty("tmp", String.valueOf(Math.round(15 - 1.98 * fl / 10.0 + isaDev)));
            o.addProperty("update_time", now);
            o.addProperty("valid_time", now);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- SID / STAR

    /** CSV id,ident,terminator,route,RWY,MEA,MAA,SID,airportUrn,terminatorURN,routeURN,distance,is_deleted: without {after} a snapshot, else the delta since. */
    static void sidStar(Req r) throws IOException {
        r.auth();
        long after = r.json().has("after") ? r.json().get("after").getAsLong() : 0;
        if (after > 100_000_000_000L) after /= 1000;
        StringBuilder csv = new StringBuilder("dataset," + (after == 0 ? "snapshot" : "delta") + "\n");
        if (after < loadedAt) {
            int id = 0;
            for (Point a : airports.values()) {
                char letter = 'A';
                for (Point f : fixes.values()) {
                    double d = distanceNm(a.lat, a.lon, f.lat, f.lon);
                    if (d > 60) continue;
                    String nm = String.format(Locale.US, "%.1f", d);
                    csv.append(String.join(",", String.valueOf(++id), f.ident + "1" + letter, f.ident, a.ident + " DCT " + f.ident,
                            "ALL", "3000", "", "1", a.urn, f.ident, "", nm, "0")).append('\n');
                    csv.append(String.join(",", String.valueOf(++id), f.ident + "1" + (char) (letter + 10), f.ident, f.ident + " DCT " + a.ident,
                            "ALL", "3000", "", "0", a.urn, f.ident, "", nm, "0")).append('\n');
                    letter++;
                }
            }
        }
        Server.send(r, 200, "text/csv", csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- aircraft

    static JsonObject defaultAircraft(Account a) {
        StringBuilder reg = new StringBuilder();
        for (long n = Long.parseLong(a.id), i = 0; i < 4; i++, n /= 26) reg.insert(0, (char) ('A' + n % 26));
        return aircraft(a, "G" + reg, "Cessna", "172", "C172", "P", "N0110", "110", "35", "l");
    }

    static JsonObject aircraft(Account a, String callsign, String maker, String model, String type, String cls, String speed,
                               String tas, String burn, String fuelUnits) {
        JsonObject o = new JsonObject();
        o.addProperty("id", callsign);
        o.addProperty("manufacturer", maker);
        o.addProperty("model", model);
        o.addProperty("icao_type", type);
        o.addProperty("tail_number", callsign.length() > 1 ? callsign.charAt(0) + "-" + callsign.substring(1) : callsign);
        o.addProperty("reference", "");
        o.addProperty("owner_id", a.id);
        o.addProperty("class", cls);
        o.addProperty("speed", speed);
        o.addProperty("equipment", "SDFGY/S");
        o.addProperty("wtc", "L");
        JsonObject fl = new JsonObject();
        fl.addProperty("min", "A020");
        fl.addProperty("max", "F120");
        fl.addProperty("preferred", "A045");
        o.add("fl", fl);
        JsonObject fuel = new JsonObject();
        fuel.addProperty("initial_fuel", "150");
        fuel.addProperty("reserve_fuel_ifr", "45");
        fuel.addProperty("reserve_fuel_vfr", "30");
        fuel.addProperty("fuel_units", fuelUnits);
        fuel.addProperty("fuel_type", "AVGAS");
        fuel.addProperty("fuel_capacity", "200");
        o.add("fuel", fuel);
        o.addProperty("archived", 0);
        o.add("field18", new JsonObject());
        o.add("field19", new JsonObject());
        JsonObject p = new JsonObject();
        for (String k : new String[]{"ff_descent", "ff_cruise", "ff_climb"}) { p.addProperty(k + "_below_190", burn); p.addProperty(k + "_above_190", burn); }
        for (String k : new String[]{"roc", "rod"}) { p.addProperty(k + "_below_190", "700"); p.addProperty(k + "_above_190", "500"); }
        for (String k : new String[]{"tas_climb", "tas_descent", "tas_cruise"}) { p.addProperty(k + "_below_190", tas); p.addProperty(k + "_above_190", tas); }
        o.add("basic_performance", p);
        JsonObject mb = new JsonObject();
        mb.addProperty("mass_units", "kg");
        mb.addProperty("mtom", "1111");
        o.add("mb", mb);
        return o;
    }

    static final Map<String, byte[]> cache = new ConcurrentHashMap<>();
}
