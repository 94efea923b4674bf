// Stand-in of the app's server (can't be had): the product catalogue, product contents and downloads, AIRAC state and plates.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.Data.Point;
import stubs.server.Server.Account;
import stubs.server.Server.Fail;
import stubs.server.Server.Req;

final class Products {
    private Products() {}

    static final class Product {
        final int id; final String sku, category, name, subname, description, usd, gbp, eur, period, country; final double[] bbox;
        Product(int id, String sku, String category, String name, String subname, String description, String usd, String gbp,
                String eur, String period, String country, double[] bbox) {
            this.id = id; this.sku = sku; this.category = category; this.name = name; this.subname = subname;
            this.description = description; this.usd = usd; this.gbp = gbp; this.eur = eur; this.period = period;
            this.country = country; this.bbox = bbox;
        }
        boolean membership() { return category.equals("membership"); }
    }

    static final int BASIC = 1;
    static final int CHART_BASE = 100000, DATA_AIRWAYS = 200001, PLATE_BASE = 300000;

    static final List<Product> ALL = List.of(
            new Product(BASIC, "99000", "membership", "Basic", "Free membership", "Plan and file flights with the free membership.", "0", "0", "0", "365", null, null),
            new Product(2, "99001", "membership", "VFR Pilot", "VFR membership", "Maps, weather and VFR planning tools.", "99", "79", "89", "365", null, null),
            new Product(3, "99002", "membership", "IFR Pilot", "IFR membership", "Autorouter, IFR planning and everything in VFR Pilot.", "199", "159", "179", "365", null, null),
            new Product(10, "99016", "membership_addon", "Data updates", "AIRAC data", "Navigation data updated every AIRAC cycle.", "49", "39", "45", "365", null, null),
            new Product(11, "99022", "membership_addon", "Flight templates", "Templates", "Save plans as templates and reuse them.", "19", "15", "17", "365", null, null),
            new Product(12, "99021", "membership_addon", "Filing addresses", "AFTN addressing", "Add your own AFTN addresses to every filing.", "19", "15", "17", "365", null, null),
            new Product(13, "99101", "membership_addon", "Depart", "Departure messages", "Send DEP messages from the briefing pack.", "9", "7", "8", "365", null, null),
            new Product(14, "99103", "membership_addon", "Weather radar", "Radar layer", "Radar and lightning layer on the map.", "29", "23", "26", "365", null, null),
            new Product(20, "1020", "charts", "UK VFR chart", "1:500 000", "VFR chart of the United Kingdom.", "39", "29", "35", "365", "GB", new double[]{49.8, -8.5, 59.5, 2.0}),
            new Product(21, "1021", "charts", "France VFR chart", "1:500 000", "VFR chart of France.", "39", "29", "35", "365", "FR", new double[]{42.3, -5.0, 51.2, 8.3}),
            new Product(30, "2030", "content", "UK airport plates", "AIP charts", "Aerodrome and approach charts of the United Kingdom.", "29", "23", "26", "365", "GB", null),
            new Product(31, "2031", "content", "France airport plates", "AIP charts", "Aerodrome and approach charts of France.", "29", "23", "26", "365", "FR", null),
            new Product(32, "2032", "content", "Netherlands airport plates", "AIP charts", "Aerodrome and approach charts of the Netherlands.", "29", "23", "26", "365", "NL", null),
            new Product(33, "2033", "content", "Germany airport plates", "AIP charts", "Aerodrome and approach charts of Germany.", "29", "23", "26", "365", "DE", null),
            new Product(34, "2034", "content", "USA airport plates", "Terminal procedures", "Airport diagrams and approach charts of the USA.", "29", "23", "26", "365", "US", null));

    static Product byId(int id) {
        for (Product p : ALL) if (p.id == id) return p;
        return null;
    }

    static Product find(String idOrSku) {
        for (Product p : ALL) if (p.sku.equals(idOrSku) || String.valueOf(p.id).equals(idOrSku)) return p;
        return null;
    }

    /** True only for a product the account holds and that has not expired. */
    static boolean owns(Account a, int productId) {
        Long e = a.owned.get(productId);
        return e != null && e > Server.now();
    }

    static boolean ownsSku(Account a, String sku) { Product p = find(sku); return p != null && owns(a, p.id); }

    static long version() { return Long.parseLong(Data.airacNow()[0]); }

    static void list(Req r) throws IOException {
        r.auth();
        JsonArray out = new JsonArray();
        for (Product p : ALL) {
            JsonObject o = new JsonObject();
            o.addProperty("product_id", p.id);
            o.addProperty("sku", p.sku);
            o.addProperty("is_bundle", false);
            o.addProperty("category", p.category);
            o.addProperty("name", p.name);
            o.addProperty("subname", p.subname);
            o.addProperty("description", p.description);
            o.addProperty("summary", p.description);
            o.addProperty("picture_url", r.base() + "web/www/img/" + p.id + ".png");
            o.addProperty("is_available", true);
            JsonObject price = new JsonObject();
            price.addProperty("usd", p.usd);
            price.addProperty("gbp", p.gbp);
            price.addProperty("eur", p.eur);
            o.add("price", price);
            o.addProperty("license_period", p.period);
            out.add(o);
        }
        Server.ok(r, out);
    }

    static int[] ids(Req r) {
        JsonElement e = r.json().get("products");
        if (e == null || !e.isJsonArray()) throw new Fail(400, "products expected");
        int[] ids = new int[e.getAsJsonArray().size()];
        for (int i = 0; i < ids.length; i++) ids[i] = e.getAsJsonArray().get(i).getAsInt();
        return ids;
    }

    /** v1.1: contents of owned charts (others are left out); v1.4: data files of the owned data product, else 402. */
    static void content(Req r) throws IOException {
        Account a = r.auth();
        JsonArray out = new JsonArray();
        boolean data = r.version().equals("1.4");
        for (int id : ids(r)) {
            Product p = byId(id);
            JsonArray content = new JsonArray();
            if (data) {
                if (p == null || !p.sku.equals("99016")) throw new Fail(404, "No data files in product " + id);
                if (!owns(a, id)) throw new Fail(402, "Product " + p.name + " not purchased");
                String[] cycle = Data.airacNow();
                String from = String.valueOf(LocalDate.parse(cycle[1].substring(0, 10)).toEpochDay() * 86400);
                String to = String.valueOf(LocalDate.parse(cycle[2].substring(0, 10)).toEpochDay() * 86400 + 86399);
                for (Map.Entry<Long, String[]> e : NavData.FILES.entrySet()) {
                    JsonObject f = contentItem(String.valueOf(e.getKey()), e.getValue()[0], "zip", bytes(e.getKey()).length);
                    f.addProperty("effective_from", from);
                    f.addProperty("effective_to", to);
                    f.addProperty("file_name", e.getValue()[1]);
                    f.addProperty("display_name", e.getValue()[0]);
                    content.add(f);
                }
            } else {
                if (p == null || !p.category.equals("charts") || !owns(a, id)) continue;
                content.add(contentItem(String.valueOf(CHART_BASE + id), p.name, "mbtiles", bytes(CHART_BASE + id).length));
            }
            JsonObject o = new JsonObject();
            o.addProperty("product_id", id);
            o.add("content", content);
            out.add(o);
        }
        Server.ok(r, out);
    }

    static JsonObject contentItem(String id, String heading, String type, long size) {
        JsonObject c = new JsonObject();
        c.addProperty("content_id", id);
        c.addProperty("heading", heading);
        c.addProperty("type", type);
        c.addProperty("size", size);
        c.addProperty("version", version());
        return c;
    }

    /** The product a content id belongs to: a chart, the data product (its files) or the plates of the airport's country. */
    static Product productOf(long contentId) {
        if (NavData.FILES.containsKey(contentId)) return find("99016");
        if (contentId > CHART_BASE && contentId < CHART_BASE + 1000) {
            Product p = byId((int) (contentId - CHART_BASE));
            return p != null && p.category.equals("charts") ? p : null;
        }
        Point a = plateAirport(contentId);
        if (a == null) return null;
        for (Product p : ALL) if (p.category.equals("content") && a.country.equals(p.country)) return p;
        return null;
    }

    static Point plateAirport(long docId) {
        int i = (int) ((docId - PLATE_BASE) / 10), k = (int) ((docId - PLATE_BASE) % 10);
        List<Point> list = new ArrayList<>(Data.airports.values());
        return docId >= PLATE_BASE && i < list.size() && k < PLATES.length ? list.get(i) : null;
    }

    static byte[] bytes(long contentId) {
        if (NavData.FILES.containsKey(contentId)) return NavData.bytes(contentId);
        return Data.cache.computeIfAbsent(contentId + "@" + version(), k -> {
            if (contentId < PLATE_BASE) { Product p = byId((int) (contentId - CHART_BASE)); return Files.mbtiles(p.name, p.bbox, 5, 7); }
            return Files.platePdf(plateAirport(contentId), PLATES[(int) ((contentId - PLATE_BASE) % 10)]);
        });
    }

    /** {content_id}: bytes of owned content (402 otherwise); "Range: bytes=N-" resumes with 206 unless If-Range names another version. */
    static void download(Req r) throws IOException {
        Account a = r.auth();
        long id;
        try { id = Long.parseLong(r.s("content_id")); } catch (NumberFormatException e) { throw new Fail(400, "content_id expected"); }
        Product p = productOf(id);
        if (p == null) throw new Fail(404, "Unknown content " + id);
        if (!owns(a, p.id)) throw new Fail(402, "Product " + p.name + " not purchased");
        byte[] b = bytes(id);
        String type = id >= PLATE_BASE ? "application/pdf" : NavData.FILES.containsKey(id) ? "application/zip" : "application/octet-stream";
        String range = r.header("Range"), ifRange = r.header("If-Range");
        if (range.startsWith("bytes=") && (ifRange.isEmpty() || ifRange.equals(String.valueOf(version())))) {
            long from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= b.length) {
                Server.send(r, 416, type, new byte[0], "Content-Range", "bytes */" + b.length);
                return;
            }
            Server.send(r, 206, type, Arrays.copyOfRange(b, (int) from, b.length), "Content-Range",
                    "bytes " + from + "-" + (b.length - 1) + "/" + b.length, "ETag", String.valueOf(version()));
            return;
        }
        Server.send(r, 200, type, b, "ETag", String.valueOf(version()), "Accept-Ranges", "bytes");
    }

    /** The AIRAC cycle in force, in status.message as {id, start, end}. */
    static void airac(Req r) throws IOException {
        r.auth();
        String[] c = Data.airacNow();
        JsonObject m = new JsonObject();
        m.addProperty("id", c[0]);
        m.addProperty("start", c[1]);
        m.addProperty("end", c[2]);
        JsonObject st = Server.status(true, 200, null);
        st.add("message", m);
        JsonObject o = new JsonObject();
        o.add("status", st);
        Server.send(r, 200, "application/json", o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static final String[][] PLATES = {{"ADC", "Aerodrome Chart"}, {"VAC", "Visual Approach Chart"}};

    /** Plates by {urns:[...]} or by {icao, filter{airportURN, AipType, EffectiveDate, OrigFileName, docid, product_id}}. */
    static void plates(Req r) throws IOException {
        r.auth();
        JsonObject j = r.json();
        List<String> urns = new ArrayList<>();
        JsonObject filter = j.has("filter") && j.get("filter").isJsonObject() ? j.getAsJsonObject("filter") : new JsonObject();
        if (j.has("urns") && j.get("urns").isJsonArray()) j.getAsJsonArray("urns").forEach(e -> urns.add(e.getAsString()));
        else urns.add(Server.str(filter, "airportURN").isEmpty() ? r.s("icao") : Server.str(filter, "airportURN"));
        String[] cycle = Data.airacNow();
        List<Point> all = new ArrayList<>(Data.airports.values());
        JsonArray out = new JsonArray();
        for (String urn : urns) {
            Point a = Data.airport(urn);
            if (a == null) continue;
            Product owner = productOf(PLATE_BASE + all.indexOf(a) * 10L);
            JsonArray plates = new JsonArray();
            for (int k = 0; k < PLATES.length; k++) {
                long id = PLATE_BASE + all.indexOf(a) * 10L + k;
                JsonObject d = new JsonObject();
                d.addProperty("docid", String.valueOf(id));
                d.addProperty("AipType", "AD");
                d.addProperty("EffectiveDate", cycle[1].substring(0, 10));
                d.addProperty("AuthorityCode", a.country);
                d.addProperty("WithDraw", "0");
                d.addProperty("Heading", PLATES[k][1]);
                d.addProperty("DisplayName", a.ident + " " + PLATES[k][1]);
                d.addProperty("EffectiveEndDate", cycle[2].substring(0, 10));
                d.addProperty("OrigFileName", a.ident + "_" + PLATES[k][0] + ".pdf");
                d.addProperty("ICAO", a.ident);
                JsonArray section = new JsonArray();
                section.add("AD 2");
                d.add("Section", section);
                d.addProperty("FileSize", bytes(id).length);
                if (matches(filter, "AipType", "AD") && matches(filter, "EffectiveDate", cycle[1].substring(0, 10))
                        && matches(filter, "OrigFileName", Server.str(d, "OrigFileName")) && matches(filter, "docid", String.valueOf(id))
                        && matches(filter, "product_id", owner == null ? "" : String.valueOf(owner.id)))
                    plates.add(d);
            }
            JsonObject w = new JsonObject();
            w.addProperty("airportURN", a.urn);
            w.add("plates", plates);
            out.add(w);
        }
        Server.ok(r, out);
    }

    static boolean matches(JsonObject filter, String key, String value) {
        String f = Server.str(filter, key);
        return f.isEmpty() || f.equalsIgnoreCase(value) || value.toLowerCase(Locale.ROOT).contains(f.toLowerCase(Locale.ROOT)) && key.equals("OrigFileName");
    }
}
