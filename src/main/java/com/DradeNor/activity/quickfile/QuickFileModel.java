/*
 * Holds the quick-file editing session as a lazily created singleton. It turns user actions
 * (adding, moving or deleting points and stays, setting departure and destination, times,
 * alternates and flight rules) into changes on the PlanDraft singleton, which holds the plan
 * itself. Most route edits follow one sequence: change the draft, post EventUpdateRoute on the
 * default EventBus, recompute EET and endurance when both ADEP and ADES are set, then post draw
 * events for the route and its alternates. Stay and delete edits instead rebuild a route string
 * from the edited part list and pass it to applyRouteStr, which re-parses it through the draft and
 * posts the same events only when it is valid. Autorouter results and the selected-result UUID are
 * kept here and reset on most manual edits.
 */
package com.DradeNor.activity.quickfile;

import lorrevio.tasks.TaskManager;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.StayInfo;

import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel;
import com.DradeNor.activity.quickfile.event.EventClearAlternates;
import com.DradeNor.activity.quickfile.event.EventClearAutorouterResults;
import com.DradeNor.activity.quickfile.event.EventDrawAlternates;
import com.DradeNor.activity.quickfile.event.EventRemoveAdep;
import com.DradeNor.activity.quickfile.event.EventRouteParserChangeFlightRules;
import com.DradeNor.activity.quickfile.event.EventShowHideAutoroutePanel;
import com.DradeNor.activity.quickfile.event.EventUpdateAdep;
import com.DradeNor.activity.quickfile.event.EventUpdateAdes;
import com.DradeNor.activity.quickfile.event.EventUpdateEnduranceAndEET;
import com.DradeNor.activity.quickfile.event.EventUpdateRoute;
import com.DradeNor.activity.quickfile.form.QuickFileFormPresenterImpl;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.SidStar;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.map.features.route.display.EventFocusOnRoute;
import com.DradeNor.map.features.route.events.EventDrawRoute;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import screens.charts.CoordinatesUtils;

import unnamed.AirportPart;
import unnamed.CoordinatesPart;
import unnamed.DctOperation;
import unnamed.BaseStayPoint;
import unnamed.StayPart;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.PointAttributes;
import unnamed.RouteParser;
import org.greenrobot.eventbus.EventBus;
import unnamed.DefaultPointInstructions;

import utils.LogUtils;
import utils.Utils;

/**
 * Keeps no route data of its own. Every getter and setter for route, time, alternates and aircraft
 * reads or writes PlanDraft.getInstance(), so this model and the draft must be used as one pair of
 * singletons.
 */
public class QuickFileModel {

    public static final String TAG = QuickFileModel.class.getSimpleName();
    /**
     * Fallback "00:00" that calculateEndurance returns when the draft has no aircraft.
     */
    public static final String DEFAULT_ENDURANCE = "00:00";

    /**
     * Volatile so that getInstance's unlocked first read sees a fully constructed instance
     * published by another thread.
     */
    public static volatile QuickFileModel sInstance = null;

    public TaskManager mTaskManager;
    @NonNull
    public List<AutorouterItemModel> autorouterResults = new ArrayList<>();
    /**
     * Set to a fresh random UUID on every clearAutorouterResults, so no previously selected result
     * matches it afterwards.
     */
    public UUID selectedAutorouterResultUUID;
    public Location mCurrentGoogleLocation;

    /**
     * Records how the session was opened. Each entry method sets its own value: 1 initPlanDraft, 2
     * reusePlanDraft, 3 useTemplate, 4 saveAndUseTemplate, 5 editTemplate, 6 copyTemplate.
     */
    public byte mQuickFileAction = 1;
    /**
     * When true, the flight rule chosen by the user wins over the one the route parser derives.
     * applyRouteStr passes it on in EventRouteParserChangeFlightRules.
     */
    public boolean mUserForcesFlightRuleChange;

    /**
     * Double-checked locking. The first null check skips the lock once the instance exists. The
     * second check, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static QuickFileModel getInstance() {
        QuickFileModel localInstance = sInstance;
        if (localInstance == null) {
            synchronized (QuickFileModel.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new QuickFileModel();
                }
            }
        }
        return localInstance;
    }

    public Location getCurrentGoogleLocation() {
        return mCurrentGoogleLocation;
    }

    //--------------------------- Public Class Methods ----------------------------------------------------

    public int getNextStayPointId() {
        return PlanDraft.getInstance().getNextStayPointId();
    }

    public List<RoutePart> getRoutePoints() {
        return PlanDraft.getInstance().getRouteParts();
    }

    public void initPlanDraft(PlanData planData) {
        // Opening a plan normally marks the session with action 1 and lets the plan's stored
        // flight rule stand as forced.
        mQuickFileAction = 1;
        mUserForcesFlightRuleChange = true;
        PlanDraft.getInstance().init(planData);
    }

    public void reParseRoute() {
        // Re-applies the draft's current route string, so parts, EET and drawing are recomputed
        // from it.
        applyRouteStr(PlanDraft.getInstance().getRouteStr());
    }

    public FlightRule getFlightRule() {
        return FlightRule.Companion.findByValue(PlanDraft.getInstance().getFlightRule());
    }

    public int getEobtYears() {
        // Each EOBT getter switches the draft's calendar to GMT before reading a field, so the
        // numbers are UTC values whatever zone the calendar held before.
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        eobt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return eobt.get(Calendar.YEAR);
    }

    public int getEobtMonths() {
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        eobt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Calendar.MONTH is zero-based, so a January EOBT returns 0.
        return eobt.get(Calendar.MONTH);
    }

    public int getEobtDays() {
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        eobt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return eobt.get(Calendar.DAY_OF_MONTH);
    }

    public int getEobtHours() {
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        eobt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return eobt.get(Calendar.HOUR_OF_DAY);
    }

    public int getEobtMinutes() {
        Calendar eobt = PlanDraft.getInstance().getEOBT();
        eobt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return eobt.get(Calendar.MINUTE);
    }

    public void setDateTimeNow() {
        // Now in GMT plus one minute, for example 10:00:30 becomes 10:01:30, so the EOBT is not
        // already in the past when it is stored.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.MINUTE, 1);
        PlanDraft.getInstance().setEOBT(cal);
    }

    public void setDateTimeNowPlus1H() {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Adding to Calendar.HOUR moves the time forward one hour and rolls the date over at
        // midnight.
        cal.add(Calendar.HOUR, 1);
        PlanDraft.getInstance().setEOBT(cal);
    }

    public void setPlanDraftRules(FlightRule flightRule, boolean userForcesFlightRuleChange, boolean
            clearRoutePointsFromChart, boolean showAutoRoutePanel) {
        mUserForcesFlightRuleChange = userForcesFlightRuleChange;
        switch (flightRule) {
            case V:
                PlanDraft.getInstance().setFlightRule(FlightRule.V.getRule(), userForcesFlightRuleChange);
                break;
            case I:
                PlanDraft.getInstance().setFlightRule(FlightRule.I.getRule(), userForcesFlightRuleChange);
                break;
            default:
        }
        // Autorouter results are dropped only when the caller asks for the chart to be cleared.
        if (clearRoutePointsFromChart) {
            clearAutorouterResults();
        }
        // A forced change is written again with the force flag true, whatever the switch stored.
        if (mUserForcesFlightRuleChange) {
            PlanDraft.getInstance().setFlightRule(flightRule.getRule(), true);
        }
        // The panel gets the requested rule when forced, otherwise the rule the draft currently
        // holds.
        EventBus.getDefault().post(new EventShowHideAutoroutePanel
                (mUserForcesFlightRuleChange ? flightRule.getRule() : PlanDraft.getInstance().getFlightRule(), showAutoRoutePanel));

        // Re-parses the stored route string so its parts follow the rule that has just been set.
        applyRouteStr(PlanDraft.getInstance().getRouteStr());
    }

    public boolean isLastPoint(@NonNull IRoutePoint waypoint) {
        // Only the final part counts. A trailing type 510 part is stepped over, so for [A, B, DCT]
        // the comparison is against B.
        List<RoutePart> routePoints = PlanDraft.getInstance().getRouteParts();
        RoutePart lastPoint = routePoints.size() > 0
                ? routePoints.get(routePoints.size() - 1) : null;
        // skip a trailing DCT part
        if (lastPoint != null && lastPoint.getType() == 510) {
            lastPoint = routePoints.size() > 1
                    ? routePoints.get(routePoints.size() - 2) : null;
        }
        // findPoint gets null for an empty route, or for a route that is only one type 510 part,
        // and then returns false.
        return findPoint(lastPoint, waypoint);
    }

    /**
     * URNs are compared with TextUtils.equals, which counts two nulls as equal. A null item or
     * point gives false, so isLastPoint on an empty route returns false. Type 513 parts are
     * treated as StayPart, and each of their points must be a IRoutePoint for the cast to hold.
     */
    private boolean findPoint(@NonNull RoutePart item, IRoutePoint point) {
        if (item != null && point != null) {
            if (item instanceof IRoutePoint) {
                return TextUtils.equals(((IRoutePoint) item).getUrn(), point.getUrn());
            } else if (item.getType() == 513) {
                StayPart stay = (StayPart) item;
                for (int j = 0; j < stay.getPoints().size(); j++) {
                    if (TextUtils.equals(((IRoutePoint) stay.getPoints().get(j)).getUrn(), point.getUrn())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasPoint(@NonNull IRoutePoint waypoint) {
        List<RoutePart> routePoints = PlanDraft.getInstance().getRouteParts();
        // Scans every part. A stay matches when either of its points has the waypoint's URN.
        if (routePoints.size() == 0) {
            return false;
        }
        for (RoutePart item : routePoints) {
            if (findPoint(item, waypoint)) {
                return true;
            }
        }
        return false;
    }

    public void insertPoint(int position, @NonNull RoutePart part) {
        LogUtils.LOGD(TAG, "insertPoint: position: " + position + "; point: " + part);
        // Results from the autorouter describe the old route, so they are discarded before the
        // draft changes.
        clearAutorouterResults();
        PlanDraft.getInstance().insertPoint(position, part);
        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));
        // EET needs both ends of the route. Drawing still runs without them.
        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }
        drawRoute();
    }

    public void replaceStay(@NonNull RoutePart part) {
        // Parts that are not StayPart are ignored, and nothing is re-applied for them.
        if (part instanceof StayPart) {
            List<RoutePart> routePoints = PlanDraft.getInstance().getRouteParts();
            // The new stay must carry the index of the part it replaces. routePoints.get throws
            // when that index is out of range.
            int index = part.getRoutePartIndex();
            RoutePart oldPart = routePoints.get(index);
            if (oldPart.getType() == 513) {
                StayPart newStay = (StayPart) part;
                String oldStayId = ((StayPart) oldPart).getStayPointId();
                String newStayId = newStay.getStayPointId();
                // With the same stay point id the whole stay is replaced, and its StayInfo is
                // rewritten under the old id with the new remark and duration.
                if (TextUtils.equals(newStayId, oldStayId)) { // replace full stay part
                    routePoints.set(index, newStay);

                    StayInfo info = new StayInfo(oldStayId, newStay.getRemark(), newStay.getDuration());
                    PlanDraft.getInstance().getStayInfos().put(oldStayId, info);
                } else if (findPoint(oldPart, newStay.getStartPoint()) && findPoint(oldPart, newStay.getEndPoint
                        ())) {
                    routePoints.set(index, newStay);
                }
            }

            // The edited list is turned back into a string in the draft's current rule syntax and
            // re-applied, so validation, events and drawing run as for typed input.
            RouteParser.FlightRuleType routeSyntax = RouteParser.FlightRuleType.fromCode(PlanDraft.getInstance()
                    .getFlightRule());
            applyRouteStr(new RouteParser.RouteParseResult(true, routePoints, 0, routeSyntax).getRouteString());
        }
    }

    public void addPoint(@NonNull RoutePart part) {
        // Only route points and type 513 stay parts are accepted. Other parts are ignored without
        // clearing anything.
        if (part instanceof IRoutePoint || part.getType() == 513) {
            clearAutorouterResults();
            // Adding a point whose URN equals the current last point is skipped, so tapping the
            // same point twice does not give A, A. Autorouter results are still cleared in that
            // case.
            if ((part instanceof IRoutePoint) && isLastPoint((IRoutePoint) part)) {
                return;
            }
            PlanDraft.getInstance().addPoint(part);
            EventBus.getDefault().post(new EventUpdateRoute(
                    PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));
            if (canDrawRoute()) {
                calculateEETAndEndurance();
            }
            drawRoute();
        }
    }

    public void addStay(IRoutePoint point, String stayId, String stayDuration) {
        // Each stay gets the next stay point id from the draft, as a string.
        String stayPointId = String.valueOf(getInstance().getNextStayPointId());
        List<RoutePart> points = new ArrayList<>();
        // Both stay entries wrap the same point, one built with true and one with false.
        points.add(new BaseStayPoint(point, true));
        points.add(new BaseStayPoint(point, false));
        StayPart stay = new StayPart("STAY/" + stayId, points, stayPointId,
                stayId, stayDuration);
        // On the last point the stay replaces that point in place instead of being appended after
        // it.
        if (isLastPoint(point)) {
            List<RoutePart> routeParts = getRoutePoints();
            int lastIndex = routeParts.size() - 1;
            // Steps over a trailing type 510 part, as isLastPoint does, so the stay lands on the
            // point itself. For [A, B, DCT] lastIndex goes from 2 to 1.
            if (routeParts.get(lastIndex).getType() == 510) {
                lastIndex--;
            }
            stay.setRoutePartIndex(lastIndex);
            // A plain point is swapped for the stay at once. An existing stay (type 513) is left
            // for replaceStay to handle.
            if (routeParts.get(lastIndex).getType() != 513) {
                routeParts.set(lastIndex, stay);
            }
            LogUtils.LOGD(TAG, "replaceStay stay: " + stay);
            // After the in-place swap, replaceStay finds a stay with the same id at lastIndex, so
            // it takes the full-replacement path and stores the StayInfo.
            getInstance().replaceStay(stay);
        } else {
            LogUtils.LOGD(TAG, "addPoint stay: " + stay);
            getInstance().addPoint(stay);
        }
    }

    public void reverseRoute() {
        // After the draft is reversed, the same update, EET and draw sequence runs as for any
        // edit. The departure and destination fields and the map focus are refreshed too.
        PlanDraft.getInstance().reverse();
        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));
        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }
        drawRoute();
        updateAdepAdesTextFields();
        // This is the same singleton as this. Existing autorouter results are dropped and the
        // route string is reset to "DCT".
        QuickFileModel model = QuickFileModel.getInstance();
        List<AutorouterItemModel> results = model.getAutorouterResults();
        if (results != null && results.size() > 0) {
            clearAutorouterResultsAndRouteString();
        }
    }

    public int findPointIndex(@NonNull RoutePart part) {
        List<RoutePart> pointList = PlanDraft.getInstance().getRouteParts();
        // indexOf goes by equals. When that finds nothing, a point is matched by URN, and the
        // index found is written back into the part so later calls that read getRoutePartIndex see
        // it.
        int index = pointList.indexOf(part);
        if (index == -1 && (part instanceof IRoutePoint)) {
            IRoutePoint point = (IRoutePoint) part;
            for (int i = 0; i < pointList.size(); i++) {
                RoutePart item = pointList.get(i);
                if (findPoint(item, point)) {
                    part.setRoutePartIndex(i);
                    index = i;
                    break;
                }
            }
        }
        // Returns -1 when neither equals nor a URN match finds the part.
        return index;
    }

    public void deleteRoutePart(RoutePart part) {
        List<RoutePart> routePoints = PlanDraft.getInstance().getRouteParts();
        RouteParser.FlightRuleType routeSyntax;
        // The part is identified by its route string and located through its stored index, so that
        // index must be current. findPointIndex can refresh it.
        String deletePointName = part.toRouteString();
        int index = part.getRoutePartIndex();
        RoutePart tempPart = routePoints.get(index);
        if (tempPart instanceof StayPart) {
            StayPart stay = (StayPart) tempPart;
            // Deleting the whole stay puts the bare point or points back. A single-point stay
            // becomes its end point. A two-point stay becomes start, DCT, end across index, index
            // + 1 and index + 2.
            if (TextUtils.equals(deletePointName, stay.toRouteString())) { // full stay
                if (stay.isSinglePoint()) {
                    routePoints.set(index, ((BaseStayPoint) stay.getEndPoint()).getPoint());
                } else {
                    routePoints.set(index, ((BaseStayPoint) stay.getStartPoint()).getPoint());
                    routePoints.add(index + 1, new DctOperation());
                    routePoints.add(index + 2, ((BaseStayPoint) stay.getEndPoint()).getPoint());
                }
            } else if (TextUtils.equals(deletePointName, stay.getStartPoint().toRouteString())) { // start
                // point of stay
                if (stay.isSinglePoint()) {
                    deletePoint(routePoints, index);
                } else {
                    routePoints.set(index, ((BaseStayPoint) stay.getEndPoint()).getPoint());
                }
            } else if (TextUtils.equals(deletePointName, stay.getEndPoint().toRouteString())) { // end point of STAY/
                if (stay.isSinglePoint()) {
                    deletePoint(routePoints, index);
                } else {
                    routePoints.set(index, ((BaseStayPoint) stay.getStartPoint()).getPoint());
                }
            }
        } else { // simple point, not STAY/ at all
            // A plain part is removed with deletePoint, which also keeps a DCT between the
            // remaining neighbours.
            deletePoint(routePoints, index);
        }
        routeSyntax = RouteParser.FlightRuleType.fromCode(PlanDraft.getInstance().getFlightRule());
        // The list is rebuilt into a string in the current rule syntax and re-applied, so the edit
        // is validated and drawn like typed input.
        applyRouteStr(new RouteParser.RouteParseResult(true, routePoints, 0, routeSyntax).getRouteString());
    }

    public StayPart configStay(@NonNull StayPart stay, String stayDuration, String stayId) {
        // Builds a new StayPart that shares the old stay's point list and stay point id but has
        // the new id and duration. The draft is not changed. Callers pass the result on, for
        // example to replaceStay.
        StayPart temp = new StayPart("STAY/" + stayId, stay.getPoints(),
                stay.getStayPointId(), stayId, stayDuration);
        // The index is copied so replaceStay or deleteRoutePart can find the slot the stay
        // occupies.
        temp.setRoutePartIndex(stay.getRoutePartIndex());
        return temp;
    }

    //--------------------------- Route To Chart ----------------------------------------------------

    private void drawRoute() {
        // Subscribers get a copy of the part list, so they never hold the draft's own list. The
        // parts in it are shared, not copied.
        ArrayList<RoutePart> filteredPoints = new ArrayList<>(PlanDraft.getInstance().getRouteParts());
        EventBus.getDefault().post(new EventDrawRoute(filteredPoints,
                PlanDraft.getInstance().getADEP(), PlanDraft.getInstance().getADES()));

        // Alternates are redrawn after every route draw, because their lines start from the
        // destination.
        drawAlternates();
    }

    private void drawAlternates() {
        IRoutePoint adesForAlternates = PlanDraft.getInstance().getADES();
        // Alternates can only be drawn from a destination. Without one, the chart is told to clear
        // them.
        if (adesForAlternates != null) {
            Airport alternate1 = PlanDraft.getInstance().getAlternate1();
            AirportPart alternate1Part =
                    alternate1 != null ? AirportRoutePartCreator.Companion.toAirportPart(alternate1) : null;

            Airport alternate2 = PlanDraft.getInstance().getAlternate2();
            AirportPart alternate2Part =
                    alternate2 != null ? AirportRoutePartCreator.Companion.toAirportPart(alternate2) : null;

            List<RoutePart> routeForAlternate1 = PlanDraft.getInstance().getAlternate1Route();
            List<RoutePart> routeForAlternate2 = PlanDraft.getInstance().getAlternate2Route();

            EventBus.getDefault().post(
                    new EventDrawAlternates(adesForAlternates, routeForAlternate1, routeForAlternate2,
                            alternate1Part, alternate2Part));
        } else {
            EventBus.getDefault().post(new EventClearAlternates());
        }
    }

    public void setAlternateAirport(@Nullable Airport airport, @Nullable SidStar star, @Nullable String
            startLabelForChart, @Nullable String cruiseAltitude, boolean firstAlternate) {
        // The flag picks the slot. Null arguments clear that slot's airport, STAR, route string or
        // level.
        if (firstAlternate) {
            PlanDraft.getInstance().setAlternate1(airport);
            PlanDraft.getInstance().setAlternate1Star(star);
            PlanDraft.getInstance().setAlternate1RouteStr(startLabelForChart);
            PlanDraft.getInstance().setAlternate1FlightLevel(cruiseAltitude);
        } else {
            PlanDraft.getInstance().setAlternate2(airport);
            PlanDraft.getInstance().setAlternate2Star(star);
            PlanDraft.getInstance().setAlternate2RouteStr(startLabelForChart);
            PlanDraft.getInstance().setAlternate2FlightLevel(cruiseAltitude);
        }
        // Only the alternates are redrawn. The main route and EET are not touched.
        drawAlternates();
    }

    public void setRoutesToAlternateAirports(@Nullable String routeToAlternate1,
                                             @Nullable String routeToAlternate2) {
        // Stores both alternate route strings without redrawing. A later drawRoute or
        // setAlternateAirport shows them.
        PlanDraft.getInstance().setAlternate1RouteStr(routeToAlternate1);
        PlanDraft.getInstance().setAlternate2RouteStr(routeToAlternate2);
    }

    private void focusOnRoute() {
        IRoutePoint adep = PlanDraft.getInstance().getADEP();
        IRoutePoint ades = PlanDraft.getInstance().getADES();
        ArrayList<RoutePart> filteredPoints = new ArrayList<>(PlanDraft.getInstance().getRouteParts());
        EventBus.getDefault().post(new EventFocusOnRoute(filteredPoints, adep, ades));
    }

    private boolean canDrawRoute() {
        // Both ends must be set before EET can be computed. Callers still draw without them.
        return (PlanDraft.getInstance().getADEP() != null && PlanDraft.getInstance().getADES() != null);
    }

    private void updateAdepAdesTextFields() {
        IRoutePoint adep = PlanDraft.getInstance().getADEP();
        IRoutePoint ades = PlanDraft.getInstance().getADES();

        if (adep == null) {
            // Empty strings blank the form fields when an end is not set.
            EventBus.getDefault().post(new EventUpdateAdep("", "", ""));
        } else {
            updateAdepTextFields(adep);
        }
        if (ades == null) {
            EventBus.getDefault().post(new EventUpdateAdes("", "", ""));
        } else {
            updateAdesTextFields(ades);
        }
        // The map is refocused on the route each time the endpoint fields are refreshed.
        focusOnRoute();
    }

    private void updateAdepTextFields(@NonNull IRoutePoint adep) {
        String name = QuickFileUtils.getAdepAdesTextName(adep);
        // Coordinates are shown as DMS strings built from the point's location.
        String latitude = CoordinatesUtils.latCoordinateToDMS(adep.getLocation().getLatitude());
        String longitude = CoordinatesUtils.lonCoordinateToDMS(adep.getLocation().getLongitude());
        EventBus.getDefault().post(new EventUpdateAdep(name, latitude, longitude));
    }

    private void updateAdesTextFields(@NonNull IRoutePoint ades) {
        String name = QuickFileUtils.getAdepAdesTextName(ades);
        String latitude = CoordinatesUtils.latCoordinateToDMS(ades.getLocation().getLatitude());
        String longitude = CoordinatesUtils.lonCoordinateToDMS(ades.getLocation().getLongitude());
        EventBus.getDefault().post(new EventUpdateAdes(name, latitude, longitude));
    }

    //--------------------------- Route String ----------------------------------------------------

    public UUID getAutorouterSelectedItemUUID() {
        return selectedAutorouterResultUUID;
    }

    public List<AutorouterItemModel> getAutorouterResults() {
        return autorouterResults;
    }

    public void replaceWithDct(int addingIndex) {
        // The part at addingIndex is overwritten by a new DCT that carries the same index.
        RoutePart newPart = new DctOperation();
        newPart.setRoutePartIndex(addingIndex);
        PlanDraft.getInstance().replacePart(newPart, addingIndex);
        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));
        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }
        drawRoute();
    }

    public void reusePlanDraft(PlanData planData) {
        // Reuse marks action 2, clears the label so the copy does not keep the old one, and sets
        // EOBT to one hour from now.
        mQuickFileAction = 2;
        mUserForcesFlightRuleChange = true;
        planData.setPlanLabel("");
        PlanDraft.getInstance().init(planData);
        setDateTimeNowPlus1H();
    }

    public byte getQuickFileAction() {
        return mQuickFileAction;
    }

    public void setQuickFileAction(byte quickFileAction) {
        mQuickFileAction = quickFileAction;
    }

    public boolean getUserForcesFlightRuleChange() {
        return mUserForcesFlightRuleChange;
    }

    @NonNull
    public String calculateEndurance(@NonNull String requestedEET) {
        double requestedEETInHours = 0.0d;
        try {
            Calendar extractingEETCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Reads hour and minute of the parsed EET in GMT. For example "01:30" gives 1 + 30 /
            // 60.0 = 1.5 hours.
            extractingEETCal.setTime(QuickFileFormPresenterImpl.SDF_TIME.parse(requestedEET));
            requestedEETInHours = extractingEETCal.get(Calendar.HOUR_OF_DAY) + extractingEETCal.get(Calendar.MINUTE)
                    / 60.0;
        } catch (ParseException e) {
            // an unparsable EET counts as zero hours
        }

        int flightLevel = PlanDraft.getInstance().getFlightLevelInt();

        Aircraft currentAircraft = PlanDraft.getInstance().getAircraft();
        // Without an aircraft there is no performance or fuel data, so the fixed default is
        // returned.
        if (currentAircraft == null) {
            return DEFAULT_ENDURANCE;
        }
        return CalculationUtils.calculateEndurance(requestedEETInHours, flightLevel,
                currentAircraft.getBasicPerformance(), currentAircraft.getFuel());
    }

    public boolean isRouteResultEmpty() {
        List<RoutePart> points = PlanDraft.getInstance().getRouteParts();
        // A route counts as empty when it has no parts or only one part whose string is "DCT",
        // ignoring case and surrounding spaces.
        return (points.size() == 0) || (points.size() == 1 && points.get(0) != null
                && TextUtils.equals("DCT", points.get(0).toRouteString().toUpperCase().trim()));
    }

    public void setEnduranceAuto(boolean enduranceAuto) {
        PlanDraft.getInstance().setEnduranceAuto(enduranceAuto);
        // Turning automatic endurance on recomputes it at once from the stored EET. Turning it off
        // only stores the flag.
        if (enduranceAuto) {
            String EET = PlanDraft.getInstance().getEET();
            String endurance = calculateEndurance(EET);
            EventBus.getDefault().post(new EventUpdateEnduranceAndEET(endurance, EET));
        }
    }

    public void setEetAuto(boolean eetAuto) {
        PlanDraft.getInstance().setEetAuto(eetAuto);
        // Turning automatic EET on recomputes both EET and endurance from the route.
        if (eetAuto) {
            calculateEETAndEndurance();
        }
    }

    public void setEndurance(int endurance_hh, int endurance_mm) {
        // Stores two-digit zero-padded values, so 5 and 7 become "05" and "07". Locale.US keeps
        // the digits ASCII.
        PlanDraft.getInstance().setEndH(String.format(Locale.US, "%02d", endurance_hh));
        PlanDraft.getInstance().setEndM(String.format(Locale.US, "%02d", endurance_mm));
    }

    public void calculateEETAndEndurance() {
        int speed = PlanDraft.getInstance().getFlightSpeedInt();
        double distance = PlanDraft.getInstance().getRouteDistance();
        // All three inputs are needed: a zero speed, a zero distance or no aircraft posts fixed
        // values instead of computed ones.
        if (speed != 0 && distance != 0 && PlanDraft.getInstance().getAircraft() != null) {
            double enrouteTime = CalculationUtils.getEnrouteTime(speed, PlanDraft.getInstance()
                    .getFlightLevelInt(), PlanDraft.getInstance().getAircraft()
                    .getBasicPerformance(), distance, PlanDraft.getInstance().getRouteParts
                    ());
            // 60 * 60 * 1000 = 3,600,000 is the number of milliseconds in an hour. For example
            // enrouteTime 1.5 becomes 5,400,000 before getConvertedTime formats it.
            double timeInHours = enrouteTime * 60 * 60 * 1000;
            String EET = CalculationUtils.getConvertedTime(timeInHours);
            // Endurance is derived from the freshly formatted EET, so both values posted together
            // agree.
            String endurance = calculateEndurance(EET);
            EventBus.getDefault().post(new EventUpdateEnduranceAndEET(endurance, EET));
        } else {
            EventBus.getDefault().post(new EventUpdateEnduranceAndEET("00:45", DEFAULT_ENDURANCE));
        }
    }

    public void setFlightLevel(String flightLevelText) {
        PlanDraft.getInstance().setFlightLevel(flightLevelText);
    }

    public void setAdesByAirportPK(int airportPK) {
        // The airport is loaded from the database by primary key and turned into a route point
        // before it is stored as destination.
        IRoutePoint airportPart = getAirportRoutePartByAirportPK(airportPK);
        PlanDraft.getInstance().setADES(airportPart);

        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));

        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }

        drawRoute();

        // The fields and map are refreshed before autorouter results are cleared, because those
        // results no longer match the new endpoint.
        updateAdepAdesTextFields();
        clearAutorouterResults();
    }

    public void setAdepByAirportPK(int airportPK) {
        IRoutePoint airportPart = getAirportRoutePartByAirportPK(airportPK);
        PlanDraft.getInstance().setADEP(airportPart);

        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));

        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }

        drawRoute();

        updateAdepAdesTextFields();
        clearAutorouterResults();
    }

    @NonNull
    private IRoutePoint getAirportRoutePartByAirportPK(int airportPK) {
        Airport airport = Db.getAirports().getAirportByPK(airportPK);
        return AirportRoutePartCreator.Companion.toAirportPart(airport);
    }

    public void setAdesByLocation(Location location) {
        String latitude = CoordinatesUtils.latCoordinateToDMS(location.getLatitude());
        String longitude = CoordinatesUtils.lonCoordinateToDMS(location.getLongitude());
        // The point's name is the latitude DMS string followed directly by the longitude DMS
        // string.
        String name = latitude + longitude;
        CoordinatesPart coordinates = new CoordinatesPart(name, location,
                new DefaultPointInstructions(), new PointAttributes());
        PlanDraft.getInstance().setADES(coordinates);

        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));

        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }

        drawRoute();

        updateAdepAdesTextFields();
        clearAutorouterResults();
    }

    public void setAdepByLocation(Location location) {
        String latitude = CoordinatesUtils.latCoordinateToDMS(location.getLatitude());
        String longitude = CoordinatesUtils.lonCoordinateToDMS(location.getLongitude());
        String name = latitude + longitude;
        CoordinatesPart coordinates = new CoordinatesPart(name, location,
                new DefaultPointInstructions(), new PointAttributes());
        // The departure point is built from the location the same way as a destination set by
        // location.
        PlanDraft.getInstance().setADEP(coordinates);

        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }

        drawRoute();

        updateAdepAdesTextFields();
        clearAutorouterResults();
    }

    public void clearAdep() {
        PlanDraft.getInstance().setADEP(null);

        clearAutorouterResults();

        // The chart gets the remaining parts and destination after the departure is removed. The
        // draw that follows uses the draft with no ADEP.
        EventBus.getDefault().post(new EventRemoveAdep(
                PlanDraft.getInstance().getRouteParts(),
                PlanDraft.getInstance().getADES()));

        drawRoute();
    }

    public void clearAdes() {
        PlanDraft.getInstance().setADES(null);

        clearAutorouterResults();

        // The same EventRemoveAdep type is posted here, carrying the departure that remains.
        EventBus.getDefault().post(new EventRemoveAdep(
                PlanDraft.getInstance().getRouteParts(),
                PlanDraft.getInstance().getADEP()));

        drawRoute();
    }

    /**
     * @return - true if route was applied successfully, false - there was parsing error
     */
    public boolean applyRouteStr(String routeStr) {
        // Null is rejected and logged, and the draft is left unchanged.
        if (routeStr == null) {
            LogUtils.LOGE(TAG, "route str can not be null");
            return false;
        }
        boolean success = false;
        String oldFlightRuleString = PlanDraft.getInstance().getFlightRule();
        // The string is stored before validation, so an invalid string stays in the draft even
        // though nothing is posted for it.
        PlanDraft.getInstance().setRouteStr(routeStr);
        if (PlanDraft.getInstance().isRouteValid()) {
            success = true;
            EventBus.getDefault().post(new EventUpdateRoute(
                    PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));

            String newFlightRule = PlanDraft.getInstance().getFlightRule();
            // Posts both the old and the new rule, so listeners can see whether parsing changed
            // the flight rule, along with whether the user's choice is forced.
            EventBus.getDefault().post(new EventRouteParserChangeFlightRules(newFlightRule, oldFlightRuleString,
                    mUserForcesFlightRuleChange));

            if (canDrawRoute()) {
                calculateEETAndEndurance();
            }
            drawRoute();
        }
        return success;
    }

    /**
     * @return - true if route was applied successfully, false - there was parsing error
     */
    public boolean applyRouteStrFromForm(String routeStr, String flightRule) {
        // Typed routes let the parser decide the rule, so forcing is switched off before parsing.
        mUserForcesFlightRuleChange = false;
        boolean applied = applyRouteStr(routeStr);
        // The autoroute panel is hidden with the form's rule whether or not parsing succeeded.
        EventBus.getDefault().post(new EventShowHideAutoroutePanel(flightRule, false));
        return applied;
    }

    public void editPart(@NonNull RoutePart oldPart, @Nullable RoutePart tempPart,
                         @NonNull IRoutePoint point, int index) {
        // Both the old part and the new point are required. The edit is skipped with only a log
        // line otherwise.
        if (oldPart == null || point == null) {
            LogUtils.LOGD(TAG, "Can't edit point, all params are required!");
            return;
        }

        LogUtils.LOGD(TAG, "editPart from: " + oldPart + " to: " + point);

        clearAutorouterResults();
        // The draft replaces the part at index. tempPart may be null.
        PlanDraft.getInstance().editPoint(index, oldPart, tempPart, point);

        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));

        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }

        drawRoute();
    }

    public void movePoint(IRoutePoint from, IRoutePoint to) {
        LogUtils.LOGD(TAG, "movePoint from: " + from + " to: " + to);

        // Both points are required. Nothing is cleared or moved otherwise.
        if (from == null || to == null) {
            LogUtils.LOGD(TAG, "Can't move point, all params are required!");
            return;
        }

        clearAutorouterResults();
        PlanDraft.getInstance().movePoint(from, to);

        EventBus.getDefault().post(new EventUpdateRoute(
                PlanDraft.getInstance().getRouteStr(), PlanDraft.getInstance().getRouteParts()));

        if (canDrawRoute()) {
            calculateEETAndEndurance();
        }

        drawRoute();
    }

    public void initChartFragment() {
        // Replays the stored state to a newly created chart: endpoint fields first, then the
        // route, drawing and focus.
        IRoutePoint adep = PlanDraft.getInstance().getADEP();
        if (adep != null) {
            updateAdepTextFields(adep);
        }
        IRoutePoint ades = PlanDraft.getInstance().getADES();
        if (ades != null) {
            updateAdesTextFields(ades);
        }
        // Route events are sent only when a route string exists. The first EventUpdateRoute also
        // carries both endpoints and the flight rule.
        if (!TextUtils.isEmpty(PlanDraft.getInstance().getRouteStr())) {
            EventUpdateRoute eventUpdateRoute = new EventUpdateRoute(PlanDraft.getInstance()
                    .getRouteStr(), PlanDraft.getInstance().getRouteParts());
            eventUpdateRoute.setAdep(adep);
            eventUpdateRoute.setAdes(ades);
            eventUpdateRoute.setFR(PlanDraft.getInstance().getFlightRule());
            EventBus.getDefault().post(eventUpdateRoute);

            if (canDrawRoute()) {
                calculateEETAndEndurance();
            }
            drawRoute();
            focusOnRoute();
        }
    }

    public void setTime(int hours, int minutes) {
        Calendar eobtCal = PlanDraft.getInstance().getEOBT();
        // With no EOBT yet, the current GMT time is stored first, so the hour and minute below
        // fall on today's date.
        if (eobtCal == null) {
            Calendar defaultEobt = GregorianCalendar.getInstance();
            defaultEobt.setTimeZone(TimeZone.getTimeZone("GMT"));
            PlanDraft.getInstance().setEOBT(defaultEobt);
        }
        // Hour and minute are set on the calendar the draft returns. Seconds are left as they
        // were.
        PlanDraft.getInstance().getEOBT().set(Calendar.HOUR_OF_DAY, hours);
        PlanDraft.getInstance().getEOBT().set(Calendar.MINUTE, minutes);
    }

    //------------------------- Location ----------------------------------------------

    public void setGoogleLocation(Location currentGoogleLocation) {
        mCurrentGoogleLocation = currentGoogleLocation;
        // The location is kept both here and in the draft.
        PlanDraft.getInstance().setGoogleLocation(currentGoogleLocation);
    }
    //------------------------- Actions ---------------------------------------------------

    public void setDate(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // month is zero-based, as Calendar expects. The existing EOBT hour and minute are kept,
        // and seconds come from the current time.
        cal.set(year, month, dayOfMonth, getEobtHours(), getEobtMinutes());
        PlanDraft.getInstance().setEOBT(cal);
    }

    public void setTimePlusFive() {
        // Calendar.add rolls over hour and day, so 23:58 becomes 00:03 on the next day.
        PlanDraft.getInstance().getEOBT().add(Calendar.MINUTE, 5);
    }

    //--------------------------- Route String ----------------------------------------------------

    public void setAutorouterSelectedItemUUID(UUID autorouterSelectedItemUUID) {
        selectedAutorouterResultUUID = autorouterSelectedItemUUID;
    }

    public void useTemplate(PlanData planData) {
        // A template used directly marks action 3, drops label and plan id so it is saved as a new
        // plan, and keeps its time-of-day on today's date.
        mQuickFileAction = 3;
        mUserForcesFlightRuleChange = true;
        planData.setPlanLabel("");
        PlanDraft.getInstance().init(planData);
        PlanDraft.getInstance().setPlanId("");
        Calendar calendar = getTemplateEOBT(planData, true);
        PlanDraft.getInstance().setEOBT(calendar);
    }

    /**
     * Removes the part at index, then keeps a DCT between the neighbours that remain. If the part
     * now at index is not a DCT, one is inserted, so [A, B, C] minus B becomes [A, DCT, C]. If it
     * is a DCT, one DCT is dropped only when the part before it is also a DCT. Nothing is added
     * when the removed part was the last one.
     */
    private void deletePoint(List<RoutePart> pointsList, int index) {
        pointsList.remove(index);
        if (pointsList.size() > index) {
            if (pointsList.get(index) instanceof DctOperation) {
                if (index > 0 && pointsList.get(index - 1) instanceof DctOperation) {
                    pointsList.remove(index);
                }
            } else {
                pointsList.add(index, new DctOperation());
            }
        }
    }

    public void saveAndUseTemplate(PlanData planData) {
        useTemplate(planData);
        // Runs the whole useTemplate setup, then overrides the action with 4.
        mQuickFileAction = 4;
    }

    private Calendar getTemplateEOBT(PlanData planData, boolean keepTodayDate) {
        // Current date in GMT, used to move the template's time onto today.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Only the time of day is kept from the template's DOF and EOBT. Year, month and day are
        // overwritten below.
        Calendar eobtCal = Utils.getTimeFromEOBTAndDOF(planData.getDOF(), planData.getEOBT());
        if (eobtCal != null) {
            eobtCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            eobtCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            eobtCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            // Copy and edit use false, which puts the time on the day after today. Use keeps
            // today.
            if (!keepTodayDate) {
                eobtCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // When no time can be read from the template, the current GMT time is used.
            eobtCal = Calendar.getInstance();
            eobtCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return eobtCal;
    }

    public void copyTemplate(PlanData planData, @Nullable String planLabel) {
        // A copied template marks action 6, gets no plan id and the given label, and is dated for
        // the next day.
        mQuickFileAction = 6;
        mUserForcesFlightRuleChange = true;
        PlanDraft.getInstance().init(planData);
        PlanDraft.getInstance().setPlanId("");
        PlanDraft.getInstance().setPlanLabel(planLabel);
        Calendar calendar = getTemplateEOBT(planData, false);
        PlanDraft.getInstance().setEOBT(calendar);
    }

    public void editTemplate(PlanData planData) {
        mQuickFileAction = 5;
        mUserForcesFlightRuleChange = true;
        PlanDraft.getInstance().init(planData);
        // Editing keeps the template's own plan id, so saving updates it. EOBT is set for the next
        // day.
        PlanDraft.getInstance().setPlanId(planData.getPlanId());

        Calendar calendar = getTemplateEOBT(planData, false);
        PlanDraft.getInstance().setEOBT(calendar);
    }

    /**
     * Each stay made here gets the next free stay point id, so its StayInfo is stored under its
     * own entry. The route is re-applied even when the point is not found at its recorded
     * index.
     */
    public void setStay(@NonNull IRoutePoint point, String stayId, String stayDuration) {
        List<RoutePart> routePoints = PlanDraft.getInstance().getRouteParts();
        int index = point.getRoutePartIndex();
        // The point's stored index must point at its slot in the draft. routePoints.get throws
        // when it is out of range.
        RoutePart tempPart = routePoints.get(index);
        if (findPoint(tempPart, point)) {
            String sId = String.valueOf(getNextStayPointId());

            // The StayInfo is stored under the new stay point id.
            StayInfo info = new StayInfo(sId, stayDuration, stayId);
            PlanDraft.getInstance().getStayInfos().put(sId, info);

            List<RoutePart> points = new ArrayList<>();
            // Both stay entries wrap the same point, one built with true and one with false,
            // matching addStay.
            points.add(new BaseStayPoint(point, true));
            points.add(new BaseStayPoint(point, false));
            StayPart part = new StayPart("STAY/" + stayId, points, sId, stayId, stayDuration);
            routePoints.set(index, part);
        }
        RouteParser.FlightRuleType routeSyntax = RouteParser.FlightRuleType.fromCode(PlanDraft.getInstance().getFlightRule());
        applyRouteStr(new RouteParser.RouteParseResult(true, routePoints, 0, routeSyntax).getRouteString());
    }

    public void clearPlanDraft() {
        // Forcing is switched off before the draft is cleared. The route string is reset to "DCT"
        // only when autorouter results exist.
        mUserForcesFlightRuleChange = false;
        PlanDraft.getInstance().clear();
        clearAutorouterResultsAndRouteString();
    }

    public void clearAutorouterResults() {
        // The view is told to clear first, then the stored list and the selection UUID are
        // replaced.
        EventBus.getDefault().post(new EventClearAutorouterResults());
        autorouterResults = new ArrayList<>();
        setAutorouterSelectedItemUUID(UUID.randomUUID());
    }

    public void clearAutorouterResultsAndRouteString() {
        List<AutorouterItemModel> results = getAutorouterResults();
        // Nothing happens without results. With results, they are cleared and the route string is
        // reset to "DCT".
        if (results != null && results.size() > 0) {
            clearAutorouterResults();
            applyRouteStr("DCT");
        }
    }

    public void updateInstructions() {
        // Rebuilds the route string from the current parts under the current rule and re-applies
        // it, so the parser recomputes each point's data and the view is redrawn.
        List<RoutePart> routePoints = PlanDraft.getInstance().getRouteParts();
        RouteParser.FlightRuleType routeSyntaxForUpdatingInstructions = RouteParser.FlightRuleType
                .fromCode(PlanDraft.getInstance().getFlightRule());
        applyRouteStr(new RouteParser.RouteParseResult(true, routePoints, 0,
                routeSyntaxForUpdatingInstructions).getRouteString());
    }
}
