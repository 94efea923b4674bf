// Stand-in of the app's server (can't be had): the small files it generates (PDF, PNG tiles, MBTiles, zip) and multipart parsing.
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.server.Data.Point;

final class Files {
    private Files() {}

    // ---------------------------------------------------------------- multipart, csv, zip

    static final class Part {
        String name, filename, type; byte[] data;
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(String contentType, byte[] body) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) throw new Server.Fail(400, "multipart body expected");
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String l = h.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    p.name = param(h, "name");
                    p.filename = param(h, "filename");
                } else if (l.startsWith("content-type:")) p.type = h.substring(13).trim();
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static String param(String header, String key) {
        for (String s : header.split(";")) {
            String t = s.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String csv(String s) { return s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s; }

    static byte[] zip(String name, byte[] data) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry(name));
                z.write(data);
                z.closeEntry();
            }
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ---------------------------------------------------------------- PDF

    static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\');
            b.append(c < 32 || c > 126 ? (c == '°' ? ' ' : '?') : c);
        }
        return b.toString();
    }

    /** A4 PDF of text lines (Courier, 60 lines a page); {@code drawing} (PDF path operators) goes on the first page. */
    static byte[] pdf(List<String> lines, String drawing) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < Math.max(1, lines.size()); i += 60) {
            StringBuilder c = new StringBuilder(i == 0 && drawing != null ? drawing + "\n" : "");
            c.append("BT /F1 10 Tf 12 TL 40 800 Td\n");
            for (String l : lines.subList(Math.min(i, lines.size()), Math.min(i + 60, lines.size()))) c.append('(').append(pdfText(l)).append(") Tj T*\n");
            pages.add(c.append("ET").toString());
        }
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        for (int i = 0; i < pages.size(); i++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            byte[] c = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objs.add("<< /Length " + c.length + " >>\nstream\n" + pages.get(i) + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An aerodrome or visual approach chart: the airport with its neighbours drawn to scale, and the reporting points. */
    static byte[] platePdf(Point a, String[] kind) {
        List<String> lines = new ArrayList<>(List.of(a.ident + " " + kind[1].toUpperCase(Locale.ROOT), a.name,
                String.format(Locale.US, "ARP %.4f %.4f  ELEV %d FT", a.lat, a.lon, a.elevation), "AIRAC " + Data.airacNow()[0]));
        StringBuilder g = new StringBuilder("0.5 w 60 100 475 475 re S\n");
        double scale = kind[0].equals("ADC") ? 40 : 3;
        List<Point> near = new ArrayList<>(Data.fixes.values());
        near.addAll(Data.airports.values());
        for (Point p : near) {
            double dx = (p.lon - a.lon) * Math.cos(Math.toRadians(a.lat)) * 60 * scale, dy = (p.lat - a.lat) * 60 * scale;
            if (Math.abs(dx) > 230 || Math.abs(dy) > 230) continue;
            double x = 297 + dx, y = 337 + dy;
            g.append(String.format(Locale.US, "%.1f %.1f m %.1f %.1f l %.1f %.1f l h S\n", x - 5, y - 4, x + 5, y - 4, x, y + 5));
            g.append(String.format(Locale.US, "BT /F1 8 Tf %.1f %.1f Td (%s) Tj ET\n", x + 7, y - 3, pdfText(p.ident)));
            if (p != a) lines.add(String.format(Locale.US, "%-5s %05.1f NM %03.0f DEG", p.ident, Data.distanceNm(a.lat, a.lon, p.lat, p.lon), Data.bearing(a.lat, a.lon, p.lat, p.lon)));
        }
        if (kind[0].equals("ADC")) g.append("2 w 217 330 160 14 re S\n");
        return pdf(lines, g.toString());
    }

    // ---------------------------------------------------------------- PNG tiles

    static byte[] png(BufferedImage im) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static double tileX(double lon, int z) { return (lon + 180) / 360 * (1 << z); }

    static double tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z);
    }

    static double tileLat(double y, int z) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (1 << z))))); }

    static void label(Graphics2D g, String s, int x, int y) {
        try { g.drawString(s, x, y); } catch (RuntimeException | Error ignored) { /* no fonts on this machine: shapes only */ }
    }

    /** A 256 px chart tile: terrain tint, graticule, airports and fixes. */
    static BufferedImage chartTile(int z, int x, int y) {
        BufferedImage im = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        g.setColor(new Color(0xE6F0DC));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0xB0B8C0));
        for (int d = -180; d <= 180; d++) {
            int px = (int) ((tileX(d, z) - x) * 256), py = (int) ((tileY(Math.max(-85, Math.min(85, d)), z) - y) * 256);
            g.drawLine(px, 0, px, 256);
            g.drawLine(0, py, 256, py);
        }
        g.setStroke(new BasicStroke(1.5f));
        for (Point f : Data.fixes.values()) {
            int fx = (int) ((tileX(f.lon, z) - x) * 256), fy = (int) ((tileY(f.lat, z) - y) * 256);
            g.setColor(new Color(0x1A3A8A));
            g.drawPolygon(new int[]{fx - 5, fx + 5, fx}, new int[]{fy + 4, fy + 4, fy - 5}, 3);
            label(g, f.ident, fx + 6, fy + 4);
        }
        for (Point a : Data.airports.values()) {
            int ax = (int) ((tileX(a.lon, z) - x) * 256), ay = (int) ((tileY(a.lat, z) - y) * 256);
            g.setColor(new Color(0xB0208A));
            g.fillOval(ax - 4, ay - 4, 8, 8);
            label(g, a.ident, ax + 6, ay - 4);
        }
        g.dispose();
        return im;
    }

    /** MBTiles (SQLite) with the chart tiles of the box {minLat, minLon, maxLat, maxLon} for the zoom range. */
    static byte[] mbtiles(String name, double[] box, int minZ, int maxZ) {
        return mbtiles(name, "baselayer", "png", box, minZ, maxZ, (z, x, y) -> png(chartTile(z, x, y)));
    }

    /** Makes the tile x, y (counted from the north) at zoom z in the file's format; null for none. */
    interface TileMaker { byte[] tile(int z, int x, int y); }

    /** MBTiles (SQLite) of the type ("overlay", "baselayer") with the made tiles of the box for the zoom range. */
    static byte[] mbtiles(String name, String type, String format, double[] box, int minZ, int maxZ, TileMaker maker) {
        List<Object[]> meta = new ArrayList<>();
        for (String[] kv : new String[][]{{"name", name}, {"type", type}, {"version", Data.airacNow()[0]},
                {"description", name + " AIRAC " + Data.airacNow()[0]}, {"format", format}, {"minzoom", String.valueOf(minZ)}, {"maxzoom", String.valueOf(maxZ)},
                {"bounds", String.format(Locale.US, "%.4f,%.4f,%.4f,%.4f", box[1], box[0], box[3], box[2])}})
            meta.add(new Object[]{kv[0], kv[1]});
        List<Object[]> tiles = new ArrayList<>();
        for (int z = minZ; z <= maxZ; z++)
            for (int x = (int) tileX(box[1], z); x <= (int) tileX(box[3], z); x++)
                for (int y = (int) tileY(box[2], z); y <= (int) tileY(box[0], z); y++) {
                    byte[] tile = maker.tile(z, x, y);
                    if (tile != null) tiles.add(new Object[]{(long) z, (long) x, (long) ((1 << z) - 1 - y), tile});
                }
        return sqlite(List.of(
                new Object[]{"metadata", "CREATE TABLE metadata (name text, value text)", meta},
                new Object[]{"tiles", "CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)", tiles}));
    }

    // ---------------------------------------------------------------- SQLite file writer (tables only, 64 KiB pages)

    static final int PAGE = 65536;

    static byte[] varint(long v) {
        int n = 1;
        while (n < 8 && (v >>> (7 * n)) != 0) n++;
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>>= 7) b[i] = (byte) ((v & 0x7f) | (i == n - 1 ? 0 : 0x80));
        return b;
    }

    static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) types.writeBytes(varint(0));
            else if (v instanceof Long l) {
                if (l == 0 || l == 1) { types.writeBytes(varint(8 + l)); continue; }
                int n = l == (byte) (long) l ? 1 : l == (short) (long) l ? 2 : l == (int) (long) l ? 4 : 8;
                types.writeBytes(varint(n == 8 ? 6 : n == 4 ? 4 : n));
                for (int i = n - 1; i >= 0; i--) body.write((int) (l >>> (8 * i)));
            } else if (v instanceof Double d) {
                types.writeBytes(varint(7));
                for (int i = 7; i >= 0; i--) body.write((int) (Double.doubleToLongBits(d) >>> (8 * i)));
            } else {
                byte[] b = v instanceof byte[] bytes ? bytes : v.toString().getBytes(StandardCharsets.UTF_8);
                types.writeBytes(varint(b.length * 2L + (v instanceof byte[] ? 12 : 13)));
                body.writeBytes(b);
            }
        }
        int hl = types.size() + 1;
        if (varint(hl).length > 1) hl++;
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.writeBytes(varint(hl));
        r.writeBytes(types.toByteArray());
        r.writeBytes(body.toByteArray());
        return r.toByteArray();
    }

    static void put16(byte[] p, int at, int v) { p[at] = (byte) (v >> 8); p[at + 1] = (byte) v; }

    static void put32(byte[] p, int at, long v) { for (int i = 0; i < 4; i++) p[at + i] = (byte) (v >>> (24 - 8 * i)); }

    /** One b-tree page: leaf (cells = rowid records) or interior (cells = child pointers); h = 100 on page 1. */
    static byte[] page(List<byte[]> cells, int h, boolean leaf, long rightChild) {
        byte[] p = new byte[PAGE];
        int head = leaf ? 8 : 12, end = PAGE;
        p[h] = (byte) (leaf ? 0x0D : 0x05);
        put16(p, h + 3, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            byte[] c = cells.get(i);
            end -= c.length;
            System.arraycopy(c, 0, p, end, c.length);
            put16(p, h + head + 2 * i, end);
        }
        put16(p, h + 5, end == PAGE ? 0 : end);
        if (!leaf) put32(p, h + 8, rightChild);
        return p;
    }

    /** A SQLite 3 database file of the given tables: {name, create sql, rows (Long, Double, String, byte[] or null)}. */
    static byte[] sqlite(List<Object[]> tables) {
        List<byte[]> pages = new ArrayList<>();
        pages.add(null);
        List<byte[]> master = new ArrayList<>();
        long masterRow = 0;
        for (Object[] t : tables) {
            @SuppressWarnings("unchecked") List<Object[]> rows = (List<Object[]>) t[2];
            List<List<byte[]>> leaves = new ArrayList<>();
            List<Long> lastRowid = new ArrayList<>();
            List<byte[]> cur = new ArrayList<>();
            int used = 8;
            long rowid = 0;
            for (Object[] row : rows) {
                byte[] rec = record(row);
                if (rec.length > PAGE - 35) throw new IllegalArgumentException("row too large");
                ByteArrayOutputStream c = new ByteArrayOutputStream();
                c.writeBytes(varint(rec.length));
                c.writeBytes(varint(++rowid));
                c.writeBytes(rec);
                if (used + c.size() + 2 > PAGE && !cur.isEmpty()) { leaves.add(cur); lastRowid.add(rowid - 1); cur = new ArrayList<>(); used = 8; }
                cur.add(c.toByteArray());
                used += c.size() + 2;
            }
            leaves.add(cur);
            lastRowid.add(rowid);
            int first = pages.size() + 1;
            for (List<byte[]> l : leaves) pages.add(page(l, 0, true, 0));
            long root = first;
            if (leaves.size() > 1) {
                List<byte[]> ptrs = new ArrayList<>();
                for (int i = 0; i < leaves.size() - 1; i++) {
                    ByteArrayOutputStream c = new ByteArrayOutputStream();
                    byte[] n = new byte[4];
                    put32(n, 0, first + i);
                    c.writeBytes(n);
                    c.writeBytes(varint(lastRowid.get(i)));
                    ptrs.add(c.toByteArray());
                }
                pages.add(page(ptrs, 0, false, first + leaves.size() - 1));
                root = pages.size();
            }
            byte[] rec = record(new Object[]{"table", t[0], t[0], root, t[1]});
            ByteArrayOutputStream c = new ByteArrayOutputStream();
            c.writeBytes(varint(rec.length));
            c.writeBytes(varint(++masterRow));
            c.writeBytes(rec);
            master.add(c.toByteArray());
        }
        byte[] p1 = page(master, 100, true, 0);
        System.arraycopy("SQLite format 3\0".getBytes(StandardCharsets.ISO_8859_1), 0, p1, 0, 16);
        put16(p1, 16, 1);
        p1[18] = 1; p1[19] = 1; p1[21] = 64; p1[22] = 32; p1[23] = 32;
        put32(p1, 24, 1);
        put32(p1, 28, pages.size());
        put32(p1, 40, 1);
        put32(p1, 44, 4);
        put32(p1, 56, 1);
        put32(p1, 92, 1);
        put32(p1, 96, 3045000);
        pages.set(0, p1);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        pages.forEach(o::writeBytes);
        return o.toByteArray();
    }
}
