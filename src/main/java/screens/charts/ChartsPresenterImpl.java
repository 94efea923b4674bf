/*
 * A flight plan arrives by primary key or by plan id plus user email. Its departure and
 * destination become route points, and a coordinate given in place of an airport code is snapped
 * to a nearby airport where one exists. The route text is parsed between those points, and the
 * draw, focus and alternate events follow. When data is missing or parsing fails, a data check
 * starts. The data helper's update callback then reloads the stored plan, so loading can run again
 * with nothing else calling it.
 */
package screens.charts;

import lorrevio.App;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.quickfile.event.EventClearAlternates;
import com.DradeNor.activity.quickfile.event.EventDrawAlternates;
import com.DradeNor.activity.quickfile.vre.data.DataHelper;
import com.DradeNor.activity.quickfile.vre.data.DataHelperImpl;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportRoutePart;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.database.model.plan.PlanDataUtils;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.map.features.data.DataMissingView;
import com.DradeNor.map.features.route.display.EventFocusOnRoute;
import com.DradeNor.map.features.route.events.EventClearRoute;
import com.DradeNor.map.features.route.events.EventDrawRoute;
import com.DradeNor.routeparser.RouteParserImpl;
import com.DradeNor.routeparser.creators.AirportBDRoutePartCreator;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;

import java.util.ArrayList;
import java.util.List;

import unnamed.DctOperation;
import unnamed.RouteParser;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import org.greenrobot.eventbus.EventBus;

import utils.CoordinatesUtilsKt;
import utils.LogUtils;
import utils.UserInfo;

/**
 * Resolves a plan from the database, parses its route between the departure and destination
 * points, then posts draw and focus events through EventBus.getDefault().
 */
public class ChartsPresenterImpl implements ChartsPresenter {
    public static final String TAG = ChartsPresenterImpl.class.getSimpleName();
    /**
     * Passed twice as the two search deltas for the nearest-airport lookup. Its float cast on the
     * next line is the distance limit.
     */
    public static final double DELTA_FOR_ZZZZ_AIRPORT = 0.025;
    public static final float LIMIT_DISTANCE_FOR_ZZZZ_AIRPORT_MILES = (float) DELTA_FOR_ZZZZ_AIRPORT;

    public final DataHelper mDataHelper;
    public final ChartsView mChartsView;
    public PlanData mCurrentFlightPlan;

    /**
     * Read once, when the presenter is built. It is consulted for the custom-waypoint display
     * mode.
     */
    public final Preferences preferences = SharedPreferencesManager.getInstance(App.getAppContext()).
            getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);

    public ChartsPresenterImpl(ChartsView chartsView, DataMissingView dataMissingView) {
        mChartsView = chartsView;
        // Each data update reloads the last requested plan. After actionClearRoute sets it to
        // null, the reload only logs and returns.
        mDataHelper = new DataHelperImpl(dataMissingView, new DataHelper.Companion.OnDataUpdated() {
            @Override
            public void onUpdated() {
                onActionLoadFlight(mCurrentFlightPlan);
            }
        });
    }

    @Override
    public void actionClearRoute() {
        mCurrentFlightPlan = null;
        EventBus.getDefault().post(new EventClearRoute());
        EventBus.getDefault().post(new EventClearAlternates());
    }

    @Override
    public void onActionLoadFlight(@NonNull PlanData planData) {
        // Checked despite the @NonNull annotation, so a null argument is logged and ignored.
        if (planData == null) {
            LogUtils.LOGD(TAG, "Please provide a valid plan");
            return;
        }

        mCurrentFlightPlan = planData;

        // The check is only started and loading goes on at once. If the data arrives later, the
        // update callback runs this method again.
        if (!mDataHelper.isDataReady()) {
            mDataHelper.actionCheckData();
        }

        // A plan id takes priority and is looked up together with the current user's email.
        // Without one, the primary key is used. The stored record then replaces the passed object.
        if (!TextUtils.isEmpty(mCurrentFlightPlan.getPlanId())) {
            mCurrentFlightPlan = Db.getFlightPlanSQL().getFlightPlan(mCurrentFlightPlan.getPlanId(),
                    UserInfo.getInstance().getEmail());
        } else {
            mCurrentFlightPlan = Db.getFlightPlanSQL().getFlightPlan(mCurrentFlightPlan.getPk());
        }
        if (mCurrentFlightPlan == null) {
            // Logs the ids from the argument, because the field is already null here.
            LogUtils.LOGD(TAG, "loadFlight: can't find plan: " + planData.getPlanId() +
                    "; pk: " + planData.getPk());
            return;
        }
        mChartsView.setCurrentFlight(mCurrentFlightPlan);
        IRoutePoint adepPoint;
        IRoutePoint adesPoint;
        final String route = mCurrentFlightPlan.getRoute();
        String adepString;
        String adesString;
        // "ZZZZ" means the departure is given as a coordinate in field 18. That coordinate is
        // parsed and then swapped for the nearest airport within the limit, if any exists.
        if (TextUtils.equals("ZZZZ", mCurrentFlightPlan.getAdep())) {
            adepString = mCurrentFlightPlan.getField18().getDepCoordinate();
            adepPoint = CoordinateRoutePartCreator.Companion.parsePoint(adepString);
            final AirportRoutePart airportRP = getZZZZAirportByLocation(adepPoint);
            if (airportRP != null) {
                adepPoint = AirportRoutePartCreator.Companion.toAirportPart(airportRP);
            }
        } else {
            adepString = mCurrentFlightPlan.getAdep();
            final Airport ad = Db.getRouteParserSQL().parseAirport(adepString);
            if (ad != null) {
                adepPoint = AirportRoutePartCreator.Companion.toAirportPart(ad);
            } else {
                // An unknown code leaves a null endpoint, but the route is still parsed with it.
                adepPoint = null;
            }
        }
        if (TextUtils.equals("ZZZZ", mCurrentFlightPlan.getAdes())) {
            adesString = mCurrentFlightPlan.getField18().getDestCoordinate();
            adesPoint = CoordinateRoutePartCreator.Companion.parsePoint(adesString);
            final AirportRoutePart airportRP = getZZZZAirportByLocation(adesPoint);
            if (airportRP != null) {
                // The destination keeps the looked-up airport's bearing and distance through the
                // BD part. The departure uses a plain airport part.
                adesPoint = AirportBDRoutePartCreator.Companion.toAirportBDPart(airportRP,
                        airportRP.toRouteString(),
                        airportRP.getBearing(),
                        airportRP.getDistance());
            }
        } else {
            adesString = mCurrentFlightPlan.getAdes();
            final Airport ad = Db.getRouteParserSQL().parseAirport(adesString);
            if (ad != null) {
                adesPoint = AirportRoutePartCreator.Companion.toAirportPart(ad);
            } else {
                adesPoint = null;
            }
        }
        // The parser gets the full text "departure route destination". For a ZZZZ endpoint, the
        // coordinate string is used instead of the code. With departure AAAA, route X and
        // destination BBBB, the text is "AAAA X BBBB".
        final RouteParser.RouteParseResult result = new RouteParserImpl().parseRoute(
                adepPoint,
                adesPoint,
                RouteParser.FlightRuleType.fromCode(mCurrentFlightPlan.getRules()),
                adepString + " " + route + " " + adesString);

        // Drawing needs a valid result with at least one part. Anything else triggers a data
        // check, whose update callback retries the load.
        if (result.isValid() && !result.getRouteParts().isEmpty()) {
            // A stored value of 1 converts bearing/distance waypoints in the result to plain
            // coordinates before drawing.
            if (preferences.getInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", 0) == 1) {
                CoordinatesUtilsKt.convertWaypointsBDToCoordinates(result);
            }
            final List<RoutePart> routeParts = result.getRouteParts();
            PlanDataUtils.assignStayInfoToRouteParts(result.getRouteParts(), (mCurrentFlightPlan.getField18().getStayInfoMap()));
            // The route is posted to be drawn first and then focused, with the same parts and
            // endpoints in both events.
            EventBus.getDefault().post(new EventDrawRoute(routeParts, adepPoint, adesPoint));
            EventBus.getDefault().post(new EventFocusOnRoute(routeParts, adepPoint, adesPoint));

            // Alternate routes start at the destination, so they are posted only when it resolved.
            // A missing alternate still posts, with a null airport and a direct leg.
            if (adesPoint != null){
                final IRoutePoint alternateAirport1 = parseAlternate(mCurrentFlightPlan.getAlt1());
                final IRoutePoint alternateAirport2 = parseAlternate(mCurrentFlightPlan.getAlt2());
                final List<RoutePart> alt1routeParts = parseAlternate(mCurrentFlightPlan.getAlt1Route(), adesPoint, alternateAirport1);
                final List<RoutePart> alt2routeParts = parseAlternate(mCurrentFlightPlan.getAlt2Route(), adesPoint, alternateAirport2);
                EventBus.getDefault().post(new EventDrawAlternates(adesPoint, alt1routeParts, alt2routeParts, alternateAirport1, alternateAirport2));
            }
        } else {
            mDataHelper.actionCheckData();
        }
    }

    @NonNull
    private List<RoutePart> parseAlternate(String routeStr, @Nullable IRoutePoint depPoint, @Nullable IRoutePoint desPoint){
        final List<RoutePart> result = new ArrayList<>();
        if (depPoint == null || desPoint == null
                || TextUtils.isEmpty(routeStr)
                || "DCT".equals(routeStr)) {
            result.add(new DctOperation());
            return result;
        }

        // Wraps the route in its endpoints, as the main route is, so the parser sees "dep route
        // des".
        routeStr = depPoint.toRouteString() + " " + routeStr + " " + desPoint.toRouteString();
        // Reads the flight rules from mCurrentFlightPlan. It is only called after
        // onActionLoadFlight has confirmed the plan is non-null.
        final RouteParser.RouteParseResult parseResult = new RouteParserImpl().parseRoute(depPoint, desPoint, RouteParser.FlightRuleType.fromCode(mCurrentFlightPlan.getRules()), routeStr);
        if (parseResult.isValid()) {
            result.addAll(parseResult.getRouteParts());
        } else {
            result.add(new DctOperation());
        }
        return result;
    }

    @Override
    public void onStart() {
        // Lifecycle calls go straight to the data helper.
        mDataHelper.onStart();
    }

    @Override
    public void onStop() {
        mDataHelper.onStop();
    }

    /**
     * Calls point.getLocation(), so the point must not be null.
     */
    private AirportRoutePart getZZZZAirportByLocation(IRoutePoint point) {
        return Db.getAirports().getNearestAirportByLocation(point.getLocation(), DELTA_FOR_ZZZZ_AIRPORT, DELTA_FOR_ZZZZ_AIRPORT, LIMIT_DISTANCE_FOR_ZZZZ_AIRPORT_MILES);
    }

    @Nullable
    private IRoutePoint parseAlternate(String alternate) {
        if (TextUtils.isEmpty(alternate)) {
            return null;
        }

        final Airport airport = Db.getRouteParserSQL().parseAirport(alternate);
        if (airport != null) {
            return AirportRoutePartCreator.Companion.toAirportPart(airport);
        }

        return null;
    }
}
