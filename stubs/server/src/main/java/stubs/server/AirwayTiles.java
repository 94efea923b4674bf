// Stand-in of the app's server (can't be had): the airways overlay as Mapbox vector tiles (gzipped protobuf in MBTiles), the
// airways being the stand-in's named airways; encoded by the mapbox-vector-tile-java package.
package stubs.server;

import io.github.sebasbaumh.mapbox.vectortile.adapt.jts.JtsAdapter;
import io.github.sebasbaumh.mapbox.vectortile.adapt.jts.MvtEncoder;
import io.github.sebasbaumh.mapbox.vectortile.adapt.jts.UserDataKeyValueMapConverter;
import io.github.sebasbaumh.mapbox.vectortile.adapt.jts.model.JtsLayer;
import io.github.sebasbaumh.mapbox.vectortile.adapt.jts.model.JtsMvt;
import io.github.sebasbaumh.mapbox.vectortile.build.MvtLayerParams;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import stubs.server.Data.Point;

final class AirwayTiles {
    private AirwayTiles() {}

    static final GeometryFactory GEOMETRY = new GeometryFactory();

    /** The airways overlay file: layer "airways" (lines) and "airways-labels" (a label point mid-way), zooms 6 to 8 as the app pages them. */
    static byte[] mbtiles() {
        return Files.mbtiles("Airways", "overlay", "pbf", new double[]{48, -4, 54, 5}, 6, 8, AirwayTiles::tile);
    }

    /** Tile position (y up) of a point at the zoom. */
    static Coordinate at(double lat, double lon, int z) { return new Coordinate(Files.tileX(lon, z), -Files.tileY(lat, z)); }

    /** The vector tile x, y (counted from the north) at zoom z, gzipped; null where no airway passes. Airways named U... are upper airways. */
    static byte[] tile(int z, int x, int y) {
        Envelope box = new Envelope(x, x + 1, -y - 1, -y);
        List<Geometry> lines = new ArrayList<>(), labels = new ArrayList<>();
        for (Object[] leg : Data.airwayLegs()) {
            String ident = (String) leg[0];
            Point a = (Point) leg[2], b = (Point) leg[3];
            boolean upper = ident.startsWith("U");
            int angle = (int) Math.round(Data.bearing(a.lat, a.lon, b.lat, b.lon)) % 360;
            angle = angle >= 180 ? angle - 360 : angle;
            Geometry line = GEOMETRY.createLineString(new Coordinate[]{at(a.lat, a.lon, z), at(b.lat, b.lon, z)});
            line.setUserData(Map.of("ident", ident, "up", upper ? 1 : 0, "low", upper ? 0 : 1));
            Geometry label = GEOMETRY.createPoint(at((a.lat + b.lat) / 2, (a.lon + b.lon) / 2, z));
            label.setUserData(Map.of("ident", ident, "up", upper ? 1 : 0, "low", upper ? 0 : 1, "directed", "0",
                    "line_angle", String.valueOf(angle), "text_angle", String.valueOf(angle >= 0 ? 90 - angle : -90 - angle)));
            lines.add(JtsAdapter.createTileGeom(line, box, GEOMETRY, MvtLayerParams.DEFAULT, g -> true));
            labels.add(JtsAdapter.createTileGeom(label, box, GEOMETRY, MvtLayerParams.DEFAULT, g -> true));
        }
        lines.removeIf(Geometry::isEmpty);
        labels.removeIf(Geometry::isEmpty);
        if (lines.isEmpty()) return null;
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(o)) {
                gz.write(MvtEncoder.encode(new JtsMvt(new JtsLayer("airways", lines), new JtsLayer("airways-labels", labels)),
                        MvtLayerParams.DEFAULT, new UserDataKeyValueMapConverter()));
            }
            return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
