// Stand-in for the WhirlyGlobe-Maply renderer (not served): pages Mapbox vector tiles (protobuf, optionally gzipped) from a tile source, styles
// their features and keeps the built objects per tile until the tile unloads.
package com.mousebird.maply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class MapboxVectorTileSource implements QuadPagingLayer.PagingInterface {
    public final CoordSystem coordSys = new SphericalMercatorCoordSystem();
    private final MapboxTileSource dataSource;
    private final VectorStyleInterface styles;
    private final Map<MaplyTileID, List<ComponentObject>> built = new ConcurrentHashMap<>();
    private MaplyBaseController control;

    public MapboxVectorTileSource(MapboxTileSource dataSource, VectorStyleInterface styles) {
        this.dataSource = dataSource;
        this.styles = styles;
    }

    @Override public int minZoom() { return dataSource.getMinZoom(); }
    @Override public int maxZoom() { return dataSource.getMaxZoom(); }

    @Override public void startFetchForTile(QuadPagingLayer layer, MaplyTileID tileID) {
        control = layer.control;
        List<ComponentObject> comps = new ArrayList<>();
        try {
            byte[] data = dataSource.getTileData(tileID);
            if (data != null) {
                Map<VectorStyle, List<VectorObject>> byStyle = new LinkedHashMap<>();
                for (Object[] feature : decode(unzip(data), tileID)) {
                    String layerName = (String) feature[0];
                    if (!styles.layerShouldDisplay(layerName, tileID)) continue;
                    VectorObject vec = (VectorObject) feature[1];
                    VectorStyle[] found = styles.stylesForFeature(vec.getAttributes(), tileID, layerName, control);
                    if (found != null) for (VectorStyle style : found) if (style != null) {
                        if (!byStyle.containsKey(style)) byStyle.put(style, new ArrayList<>());
                        byStyle.get(style).add(vec);
                    }
                }
                for (Map.Entry<VectorStyle, List<VectorObject>> e : byStyle.entrySet()) {
                    ComponentObject[] objs = e.getKey().buildObjects(e.getValue(), tileID, control);
                    if (objs != null) for (ComponentObject o : objs) if (o != null) comps.add(o);
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // an unreadable tile shows nothing
        }
        built.put(tileID, comps);
        layer.tileDidLoad(tileID);
    }

    @Override public void tileDidUnload(MaplyTileID tileID) {
        List<ComponentObject> comps = built.remove(tileID);
        if (comps != null && control != null) control.removeObjects(comps, MaplyBaseController.ThreadMode.ThreadCurrent);
    }

    @Override public void clear() {
        for (MaplyTileID tile : new ArrayList<>(built.keySet())) tileDidUnload(tile);
    }

    private static byte[] unzip(byte[] data) throws IOException {
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) return data;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Minimal protobuf reader for the vector tile messages. */
    private static final class Pb {
        final ByteBuffer b;
        Pb(byte[] data, int off, int len) { b = ByteBuffer.wrap(data, off, len).order(ByteOrder.LITTLE_ENDIAN); }
        boolean more() { return b.hasRemaining(); }
        long varint() { long v = 0; for (int s = 0; ; s += 7) { int x = b.get() & 0xff; v |= (long) (x & 0x7f) << s; if (x < 0x80) return v; } }
        Pb sub() { int len = (int) varint(); Pb p = new Pb(b.array(), b.arrayOffset() + b.position(), len); b.position(b.position() + len); return p; }
        String str() { Pb p = sub(); return new String(p.b.array(), p.b.arrayOffset() + p.b.position(), p.b.remaining(), java.nio.charset.StandardCharsets.UTF_8); }
        List<Long> packed() { Pb p = sub(); List<Long> out = new ArrayList<>(); while (p.more()) out.add(p.varint()); return out; }
        void skip(int wire) { if (wire == 0) varint(); else if (wire == 1) b.position(b.position() + 8); else if (wire == 2) sub(); else if (wire == 5) b.position(b.position() + 4); }
    }

    /** Features of all layers as {layer name, VectorObject}, in radians, tagged with layer_name, layer_order and geometry_type. */
    static List<Object[]> decode(byte[] data, MaplyTileID tile) {
        List<Object[]> out = new ArrayList<>();
        Pb tilePb = new Pb(data, 0, data.length);
        int order = 0;
        while (tilePb.more()) {
            long key = tilePb.varint();
            if (key >> 3 != 3 || (key & 7) != 2) { tilePb.skip((int) (key & 7)); continue; }
            Pb layer = tilePb.sub();
            String name = null;
            int extent = 4096;
            List<String> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            List<Pb> features = new ArrayList<>();
            while (layer.more()) {
                long k = layer.varint();
                int field = (int) (k >> 3);
                if (field == 1) name = layer.str();
                else if (field == 2) features.add(layer.sub());
                else if (field == 3) keys.add(layer.str());
                else if (field == 4) values.add(value(layer.sub()));
                else if (field == 5) extent = (int) layer.varint();
                else layer.skip((int) (k & 7));
            }
            for (Pb f : features) {
                VectorObject vec = feature(f, keys, values, extent, tile);
                vec.attrs.map.put("layer_name", name);
                vec.attrs.map.put("layer_order", order);
                out.add(new Object[]{name, vec});
            }
            order++;
        }
        return out;
    }

    private static Object value(Pb v) {
        Object out = null;
        while (v.more()) {
            long k = v.varint();
            switch ((int) (k >> 3)) {
                case 1: out = v.str(); break;
                case 2: out = v.b.getFloat(); break;
                case 3: out = v.b.getDouble(); break;
                case 4: case 5: out = v.varint(); break;
                case 6: long z = v.varint(); out = (z >>> 1) ^ -(z & 1); break;
                case 7: out = v.varint() != 0; break;
                default: v.skip((int) (k & 7));
            }
        }
        return out;
    }

    private static VectorObject feature(Pb f, List<String> keys, List<Object> values, int extent, MaplyTileID tile) {
        VectorObject vec = new VectorObject();
        List<Long> tags = new ArrayList<>(), geom = new ArrayList<>();
        int type = 0;
        while (f.more()) {
            long k = f.varint();
            int field = (int) (k >> 3);
            if (field == 2) tags = f.packed();
            else if (field == 3) type = (int) f.varint();
            else if (field == 4) geom = f.packed();
            else f.skip((int) (k & 7));
        }
        for (int i = 0; i + 1 < tags.size(); i += 2) vec.attrs.map.put(keys.get(tags.get(i).intValue()), values.get(tags.get(i + 1).intValue()));
        vec.attrs.map.put("geometry_type", type);
        double n = 1 << tile.level;
        int row = (1 << tile.level) - 1 - tile.y, x = 0, y = 0;
        List<Point2d> line = new ArrayList<>();
        for (int i = 0; i < geom.size(); ) {
            int cmd = (int) (geom.get(i) & 7), count = (int) (geom.get(i++) >> 3);
            if (cmd == 7) { if (!line.isEmpty()) line.add(line.get(0)); continue; }
            for (int c = 0; c < count && i + 1 < geom.size(); c++) {
                long dx = geom.get(i++), dy = geom.get(i++);
                x += (int) ((dx >>> 1) ^ -(dx & 1));
                y += (int) ((dy >>> 1) ^ -(dy & 1));
                Point2d p = new Point2d((tile.x + (double) x / extent) / n * 2 * Math.PI - Math.PI,
                        Math.atan(Math.sinh(Math.PI * (1 - 2 * (row + (double) y / extent) / n))));
                if (type == 1) vec.addPoint(p);
                else {
                    if (cmd == 1 && !line.isEmpty()) { vec.addLinear(line.toArray(new Point2d[0])); line.clear(); }
                    line.add(p);
                }
            }
        }
        if (line.size() > 1) vec.addLinear(line.toArray(new Point2d[0]));
        return vec;
    }
}
