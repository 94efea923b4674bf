/*
 * Splits the text into Tokens, which pre-parse speed/level and bearing/distance parts, and gathers
 * the idents to look up. Tokens matching ADEP or ADES are not looked up. Each data source is
 * queried once, then the tokens are walked in order to build parts. Two passes follow: mergeStays,
 * then cutAirways. After that ADEP and ADES are stripped, the parts are numbered, and the distance
 * and resulting rules are computed. Subclasses supply the data sources and the part creators.
 */
package unnamed;

import com.dradenor.routeparser.model.IRoutePoint;

import android.location.Location;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an ICAO route string ("ADEP route ADES") into route parts. Tokens are split on blanks (a
 * quoted name may hold blanks); every ident is looked up in one batch per data source, and each
 * token is offered to all creators. Among several matching points the one nearest to the route so
 * far wins. DCT, IFR/VFR (a rules change on the point before), "/N0120A045" speed/level changes and
 * "P STAYn/HHMM Q" stays are handled here; airways and NAT tracks are cut to the leg between their
 * neighbours. A token nothing matches becomes an UnknownPart and makes the result invalid.
 */
public abstract class RouteParser {
    /**
     * A token is a quoted name with any non-blank tail, or a run of non-blanks, so "\"MY
     * FIELD\"/N0100A020 DCT" gives two tokens.
     */
    private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"\\S*|\\S+");
    /**
     * Example: EGLL090010 gives ident EGLL, bearing 90 and distance 10.
     */
    private static final Pattern BEARING_DISTANCE = Pattern.compile("([A-Z]{2,5})(\\d{3})(\\d{3})");
    /** Two points closer than this (metres) count as the same airway point. */
    private static final float SAME_POINT_METRES = 1000f;

    public abstract DbDataProvider getDbDataProvider();

    public abstract RoutePartCreatorsProvider getRoutePartCreatorProvider();

    public RouteParseResult parseRoute(@Nullable IRoutePoint adep, @Nullable IRoutePoint ades, FlightRuleType rules, String route) {
        List<String> texts = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(route == null ? "" : route);
        while (matcher.find()) {
            texts.add(matcher.group());
        }
        List<Token> tokens = new ArrayList<>();
        Set<String> idents = new LinkedHashSet<>();
        int last = texts.size() - 1;
        for (int i = 0; i <= last; i++) {
            Token token = Token.of(texts.get(i));
            tokens.add(token);
            // Only the first token can stand for ADEP and only the last for ADES, each matched on
            // the exact route text; such a token takes the given point and is not looked up.
            token.endpoint = i == 0 && adep != null && token.text.equals(adep.toRouteString()) ? adep
                    : i == last && ades != null && token.text.equals(ades.toRouteString()) ? ades : null;
            if (token.lookup != null && token.endpoint == null) {
                idents.add(token.lookup);
            }
        }
        List<Object> dbData = new ArrayList<>();
        // Nothing is fetched when there is no ident; otherwise the results of all sources are
        // pooled into one list that every creator sees.
        if (!idents.isEmpty()) {
            for (DataSource source : getDbDataProvider().provideData()) {
                dbData.addAll(source.fetchData(idents));
            }
        }
        List<RouteSegmentBuilder> creators = getRoutePartCreatorProvider().provideRoutePartCreators();

        List<RoutePart> parts = new ArrayList<>();
        boolean valid = true;
        // VFR_IFR starts under VFR, IFR_VFR under IFR.
        boolean startVfr = rules == FlightRuleType.VFR || rules == FlightRuleType.VFR_IFR;
        boolean vfr = startVfr;
        boolean rulesChanged = false;
        for (Token token : tokens) {
            String text = token.text;
            if ("DCT".equals(text)) {
                parts.add(new DctOperation());
            } else if ("IFR".equals(text) || "VFR".equals(text)) {
                // The rules change is attached only when the part just before is a point or a
                // stay, which gives its end point. After DCT, an airway or at the start it is only
                // recorded.
                IRoutePoint point = lastPoint(parts);
                if (point != null) {
                    point.addInstruction(2, new FlightRulesInstruction(text));
                }
                // Once a token differs from the rules in force, rulesChanged stays set. Example:
                // plan IFR with "... VFR ... IFR" gives IFR_VFR.
                rulesChanged |= vfr != "VFR".equals(text);
                vfr = "VFR".equals(text);
            } else if (token.endpoint != null) {
                parts.add(token.endpoint);
            } else {
                // A token whose slash part is not a speed/level has no data, so it becomes an
                // UnknownPart without the creators being asked.
                RoutePart part = token.data == null ? null : create(creators, token, dbData, parts, adep, ades);
                if (part == null) {
                    parts.add(new UnknownPart(text));
                    valid = false;
                } else {
                    parts.add(part);
                }
            }
        }
        // Stays are merged before airways are cut, so an airway next to a stay is cut at that
        // stay's start or end point.
        mergeStays(parts);
        valid &= cutAirways(parts);
        // ADEP and ADES only anchor the parse: the result holds the route between them.
        if (!parts.isEmpty() && parts.get(parts.size() - 1) == ades) {
            // Compared by identity, so only the ADES object placed from the last token is removed.
            parts.remove(parts.size() - 1);
        }
        if (!parts.isEmpty() && parts.get(0) == adep) {
            parts.remove(0);
        }
        for (int i = 0; i < parts.size(); i++) {
            // The inner points of a StayPart share the stay's index.
            parts.get(i).setRoutePartIndex(i);
            if (parts.get(i) instanceof StayPart) {
                for (RoutePart point : ((StayPart) parts.get(i)).getPoints()) {
                    point.setRoutePartIndex(i);
                }
            }
        }
        // Without a change the given rules are returned unchanged; a change gives the pair that
        // starts with the original rules.
        FlightRuleType resultRules = !rulesChanged ? rules
                : startVfr ? FlightRuleType.VFR_IFR : FlightRuleType.IFR_VFR;
        // The distance uses the trimmed list; distance() adds ADEP and ADES back at the ends.
        return new RouteParseResult(valid, parts, distance(adep, ades, parts), resultRules);
    }

    @Nullable
    private static RoutePart create(List<RouteSegmentBuilder> creators, Token token, List<Object> dbData,
                                    List<RoutePart> parts, @Nullable IRoutePoint adep, @Nullable IRoutePoint ades) {
        List<RoutePart> found = new ArrayList<>();
        for (RouteSegmentBuilder creator : creators) {
            // Every creator is asked and all candidates are pooled; an empty pool means no match.
            found.addAll(creator.createRoutePart(token.segment, dbData, token.data));
        }
        if (found.isEmpty()) {
            return null;
        }
        // Candidates are ranked from the last located point so far, falling back to ADEP and then
        // ADES.
        Location reference = lastLocation(parts);
        if (reference == null) {
            reference = adep != null ? adep.getLocation() : ades != null ? ades.getLocation() : null;
        }
        RoutePart best = null;
        float bestDistance = Float.MAX_VALUE;
        for (RoutePart part : found) {
            // A SID whose airport URN equals ADEP's, or a STAR matching ADES, is taken at once;
            // other procedures take no part in the distance ranking.
            if (part instanceof SidStarPart) {
                SidStarPart procedure = (SidStarPart) part;
                IRoutePoint airport = procedure.isSid() ? adep : ades;
                if (airport != null && procedure.getAirport() != null
                        && airport.getUrn().equals(procedure.getAirport().getUrn())) {
                    return part;
                }
            } else if (part instanceof IRoutePoint && reference != null && ((IRoutePoint) part).getLocation() != null) {
                float distance = reference.distanceTo(((IRoutePoint) part).getLocation());
                if (distance < bestDistance) {
                    best = part;
                    bestDistance = distance;
                }
            }
        }
        // Without a reference or a located candidate, the first candidate found wins.
        return best != null ? best : found.get(0);
    }

    /** Joins "P STAYn/HHMM Q" into one StayPart holding P and Q. */
    private static void mergeStays(List<RoutePart> parts) {
        // Only an empty StayPart with a point on each side is merged, so i runs from the second
        // part to the one before last.
        for (int i = 1; i + 1 < parts.size(); i++) {
            if (parts.get(i) instanceof StayPart && ((StayPart) parts.get(i)).getPoints().isEmpty()
                    && parts.get(i - 1) instanceof IRoutePoint && parts.get(i + 1) instanceof IRoutePoint) {
                StayPart stay = (StayPart) parts.get(i);
                List<RoutePart> points = new ArrayList<>(2);
                points.add(new BaseStayPoint((IRoutePoint) parts.get(i - 1), true));
                points.add(new BaseStayPoint((IRoutePoint) parts.get(i + 1), false));
                // The merged stay replaces the point before the marker. Example: [A, S, B, C]
                // becomes [Stay(A, B), C].
                parts.set(i - 1, new StayPart(stay.getName(), points, stay.getStayPointId(), stay.getDuration(), stay.getRemark()));
                parts.remove(i + 1);
                // i + 1 is removed before i, so index i still points at the marker when it is
                // removed.
                parts.remove(i);
            }
        }
    }

    /** Cuts each airway and NAT track to the leg between its neighbours; false if one is not on it. */
    private static boolean cutAirways(List<RoutePart> parts) {
        boolean valid = true;
        for (int i = 0; i < parts.size(); i++) {
            RoutePart part = parts.get(i);
            List<IRoutePoint> points;
            if (part instanceof AirwayPart) {
                points = ((AirwayPart) part).getPoints();
            } else if (part instanceof AirwayNatPart) {
                points = ((AirwayNatPart) part).getPoints();
            } else {
                continue;
            }
            // The leg runs from the end of the part before to the start of the part after; a
            // missing or non-point neighbour gives -1.
            int from = i > 0 ? indexOf(points, endOf(parts.get(i - 1))) : -1;
            int to = i + 1 < parts.size() ? indexOf(points, startOf(parts.get(i + 1))) : -1;
            // That airway stays uncut and the whole result is marked invalid.
            if (from < 0 || to < 0) {
                valid = false;
                continue;
            }
            // Example: points [A, B, C, D] with from 3 and to 1 give [B, C, D], reversed to [D, C,
            // B], the order flown.
            List<IRoutePoint> leg = new ArrayList<>(points.subList(Math.min(from, to), Math.max(from, to) + 1));
            if (from > to) {
                Collections.reverse(leg);
            }
            parts.set(i, part instanceof AirwayPart ? new AirwayPart(part.toRouteString(), leg)
                    : new AirwayNatPart(part.toRouteString(), leg));
        }
        return valid;
    }

    private static int indexOf(List<IRoutePoint> points, @Nullable IRoutePoint point) {
        if (point == null) {
            return -1;
        }
        // URNs are checked across the whole list before any location, so an exact URN match later
        // in the list beats a nearby earlier point.
        for (int i = 0; i < points.size(); i++) {
            IRoutePoint candidate = points.get(i);
            if (candidate.getUrn() != null && candidate.getUrn().equals(point.getUrn())) {
                return i;
            }
        }
        for (int i = 0; i < points.size(); i++) {
            Location location = points.get(i).getLocation();
            if (location != null && point.getLocation() != null && location.distanceTo(point.getLocation()) < SAME_POINT_METRES) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private static IRoutePoint startOf(RoutePart part) {
        return part instanceof StayPart ? ((StayPart) part).getStartPoint()
                : part instanceof IRoutePoint ? (IRoutePoint) part : null;
    }

    @Nullable
    private static IRoutePoint endOf(RoutePart part) {
        return part instanceof StayPart ? ((StayPart) part).getEndPoint()
                : part instanceof IRoutePoint ? (IRoutePoint) part : null;
    }

    @Nullable
    private static IRoutePoint lastPoint(List<RoutePart> parts) {
        return parts.isEmpty() ? null : endOf(parts.get(parts.size() - 1));
    }

    @Nullable
    private static Location lastLocation(List<RoutePart> parts) {
        // Walks back from the last part and returns the last located point of the nearest part
        // that has one; DCT and unknown parts have none.
        for (int i = parts.size() - 1; i >= 0; i--) {
            List<Location> locations = new ArrayList<>();
            addLocations(parts.get(i), locations);
            if (!locations.isEmpty()) {
                return locations.get(locations.size() - 1);
            }
        }
        return null;
    }

    private static void addLocations(RoutePart part, List<Location> locations) {
        List<? extends RoutePart> points = Collections.emptyList();
        if (part instanceof IRoutePoint) {
            points = Collections.singletonList(part);
        } else if (part instanceof StayPart) {
            points = ((StayPart) part).getPoints();
        } else if (part instanceof AirwayPart) {
            points = ((AirwayPart) part).getPoints();
        } else if (part instanceof AirwayNatPart) {
            points = ((AirwayNatPart) part).getPoints();
        } else if (part instanceof SidStarPart) {
            points = ((SidStarPart) part).getPoints();
        }
        for (RoutePart point : points) {
            if (point instanceof IRoutePoint && ((IRoutePoint) point).getLocation() != null) {
                locations.add(((IRoutePoint) point).getLocation());
            }
        }
    }

    /** Length in metres from ADEP through every point to ADES. */
    private static double distance(@Nullable IRoutePoint adep, @Nullable IRoutePoint ades, List<RoutePart> parts) {
        List<Location> path = new ArrayList<>();
        // ADEP is added only when it is not already the first part, so it is not counted twice;
        // ADES is treated the same way at the end.
        if (adep != null && (parts.isEmpty() || parts.get(0) != adep)) {
            addLocations(adep, path);
        }
        for (RoutePart part : parts) {
            addLocations(part, path);
        }
        if (ades != null && (parts.isEmpty() || parts.get(parts.size() - 1) != ades)) {
            addLocations(ades, path);
        }
        double distance = 0;
        for (int i = 1; i < path.size(); i++) {
            // Adds the straight distances between consecutive located points. Example: legs of 10
            // km and 20 km give 30000.
            distance += path.get(i - 1).distanceTo(path.get(i));
        }
        return distance;
    }

    /** One route token: the text handed to the creators, its segment data, the ident to look up, or the ADEP/ADES it stands for. */
    private static final class Token {
        final String text;
        String segment;
        SegmentData data;
        String lookup;
        IRoutePoint endpoint;

        private Token(String text) {
            this.text = text;
        }

        static Token of(String text) {
            Token token = new Token(text);
            // These tokens carry neither segment data nor an ident to look up.
            if ("DCT".equals(text) || "IFR".equals(text) || "VFR".equals(text)) {
                return token;
            }
            Map<Integer, Object> instructions = new TreeMap<>();
            // A stay token keeps its whole text as the segment and is not looked up.
            if (RouteRegexes.STAY.matches(text)) {
                token.segment = text;
                token.data = new SegmentData(text, text, 0f, 0f, instructions, new ArrayList<>());
                return token;
            }
            String base = text;
            // For a quoted name the search for a slash starts at the closing quote, so a slash
            // inside the quotes is ignored. Without a closing quote, max turns the -1 into 0.
            int slash = text.indexOf('/', text.startsWith("\"") ? Math.max(text.indexOf('"', 1), 0) : 0);
            if (slash >= 0) {
                base = text.substring(0, slash);
                SpeedAltitudeInstruction instruction = InstructionFactory.parse(text.substring(slash + 1));
                // A slash part that is not a speed/level leaves data null, so the token becomes an
                // UnknownPart.
                if (instruction == null) {
                    return token;
                }
                instructions.put(1, instruction);
            }
            String ident = base;
            float bearing = 0f;
            float distance = 0f;
            Matcher bd = BEARING_DISTANCE.matcher(base);
            // A bearing/distance token is looked up by its base ident alone.
            if (bd.matches()) {
                ident = bd.group(1);
                bearing = Float.parseFloat(bd.group(2));
                distance = Float.parseFloat(bd.group(3));
            }
            token.segment = ident;
            token.lookup = ident;
            token.data = new SegmentData(ident, ident, bearing, distance, instructions, new ArrayList<>());
            return token;
        }
    }

    /** The flight rules of a plan: I, V, Y (IFR then VFR) or Z (VFR then IFR). */
    public enum FlightRuleType {
        IFR("I"), VFR("V"), IFR_VFR("Y"), VFR_IFR("Z");

        public final String code;

        FlightRuleType(String code) {
            this.code = code;
        }

        /** Unknown or missing codes give VFR. */
        public static FlightRuleType fromCode(@Nullable String code) {
            // A null code matches nothing here, so it falls through to VFR.
            for (FlightRuleType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return VFR;
        }

        public static String toCode(FlightRuleType type) {
            return type.code;
        }
    }

    /** The parts of a route, its length in metres and its flight rules. */
    public static class RouteParseResult {
        /**
         * False when any token matched nothing or an airway or NAT track could not be cut.
         */
        private final boolean valid;
        private final List<RoutePart> routeParts;
        private final double distance;
        private final FlightRuleType flightRuleType;

        public RouteParseResult(boolean valid, List<RoutePart> routeParts, double distance, FlightRuleType flightRuleType) {
            this.valid = valid;
            this.routeParts = routeParts;
            this.distance = distance;
            this.flightRuleType = flightRuleType;
        }

        public boolean isValid() {
            return valid;
        }

        /** The list itself, which callers edit in place. */
        public List<RoutePart> getRouteParts() {
            return routeParts;
        }

        public double getDistance() {
            return distance;
        }

        public FlightRuleType getFlightRuleType() {
            return flightRuleType;
        }

        /** The route text of the current parts, joined by blanks. */
        public String getRouteString() {
            // Built from the current parts, so edits made through getRouteParts show up here.
            StringBuilder builder = new StringBuilder();
            for (RoutePart part : routeParts) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part.toRouteString());
            }
            return builder.toString();
        }
    }
}
