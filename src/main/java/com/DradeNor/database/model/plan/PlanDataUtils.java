/*
 * Static helpers around PlanData and route parts. One renumbers stay parts and rebuilds their
 * stay-info map in place. One checks whether two plans agree on key filing fields. One builds the
 * field 18 autorouter string from a draft, and the last three turn a plan's departure or
 * destination into a RoutePart. Wherever a departure or destination is resolved, "ZZZZ" selects
 * the coordinate path instead of an airport lookup.
 */
package com.DradeNor.database.model.plan;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import apinew.model.Field18;
import apinew.model.StayInfo;

import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileUtils;
import com.DradeNor.database.Db;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;

import java.util.LinkedHashMap;
import java.util.List;

import screens.charts.CoordinatesUtils;

import unnamed.RoutePart;
import unnamed.StayPart;

import utils.LogUtils;

public class PlanDataUtils {

    public static final String TAG = PlanDataUtils.class.getSimpleName();

    /**
     * Put 'HOLDING' by default to all stay parts
     * Replace stay parts ids to 1,2,3...
     * Remove old Stay Info and put new one with 'HOLDING' if index was not found
     * @param routeParts List of Route Parts
     * @param stayInfos all Stay Information for stay parts
     */
    @NonNull
    @VisibleForTesting
    public static void assignStayInfoToRouteParts(@NonNull List<RoutePart> routeParts, @NonNull LinkedHashMap<String, StayInfo> stayInfos) {
        // Although the parameters are annotated @NonNull, a null argument is handled here: the
        // error is logged and the method returns with stayInfos unchanged.
        if (routeParts == null || stayInfos == null) {
            LogUtils.LOGE(TAG, "assignStayInfoToRouteParts can not take null as an argument");
            return;
        }

        // The new map is built separately because stayInfos is still read by old id during the
        // loop. Its insertion order follows the route order.
        LinkedHashMap<String, StayInfo> stays = new LinkedHashMap<>();
        int stayIdInt = 1;
        for (RoutePart routePart : routeParts) {
            // type 513 marks a stay part
            if (routePart.getType() == 513) {
                StayPart stayPart = (StayPart) routePart;
                // old index of Route Part
                String oldStayIndex = stayPart.getStayPointId();
                // getting old stay info
                StayInfo info = stayInfos.get(oldStayIndex);
                // generating new stay id
                String newStayIndex = String.valueOf(stayIdInt);
                if (info != null) {
                    // stay info is present
                    stays.put(newStayIndex, info);
                } else {
                    // override stay info if there is not this part
                    info = new StayInfo(newStayIndex, STAY_REASON, TIME);
                    // The default entry is built from the new id, STAY_REASON and TIME.
                    stays.put(newStayIndex, info);
                }

                // increase stay id
                ++stayIdInt;

                stayPart.setStayPointId(newStayIndex);
                // The remark comes from the entry stored under the new id, whether that entry was
                // found or built as a default.
                stayPart.setRemark(info.getInfo());
            }
        }
        // override old stays with new ones
        stayInfos.clear();
        // Entries whose old id no stay part referenced are dropped. If two parts share one old id,
        // each gets the same info under its own new id.
        stayInfos.putAll(stays);
    }

    public static final String STAY_REASON = "HOLDING";
    public static final String TIME = "0010";


    /**
     * dbPlan's adep, ades, aircraft id, DOF, EOBT and Field19 must be non-null because equals is
     * called on them, while extPlan's strings may be null. The Field19 C value counts, ignoring
     * case, only when dbPlan's value is non-empty.
     */
    public static boolean comparePlans(final PlanData dbPlan, final PlanData extPlan) {
        if (!dbPlan.getAdep().equals(extPlan.getAdep()) ||
                !dbPlan.getAdes().equals(extPlan.getAdes()) ||
                 !dbPlan.getAircraftId().equals(extPlan.getAircraftId()) ||
                 !dbPlan.getDOF().equals(extPlan.getDOF()) ||
                 !dbPlan.getEOBT().equals(extPlan.getEOBT()) ||
                (!TextUtils.isEmpty(dbPlan.getField19().getC())
                        && !dbPlan.getField19().getC().equalsIgnoreCase(extPlan.getField19().getC()))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A side gets its name and a coordinate string (latitude DMS followed by longitude DMS) only
     * when its map label is "ZZZZ". Otherwise both of its values stay empty and are passed on as
     * empty.
     */
    public static String generateField18AutorouterString(PlanDraft mPlanDraft) {
        String from = "";
        String fromCoord = "";
        String to = "";
        String toCoord = "";
        if ("ZZZZ".equals(QuickFileUtils.getAdepAdesMapLabel(mPlanDraft.getADEP()))) {
            from = QuickFileUtils.getAdepAdesTextName(mPlanDraft.getADEP()) ;
            fromCoord = CoordinatesUtils.latCoordinateToDMS(mPlanDraft.getADEP().getLocation().getLatitude()) + CoordinatesUtils.lonCoordinateToDMS(mPlanDraft.getADEP().getLocation().getLongitude());
        }
        if ("ZZZZ".equals(QuickFileUtils.getAdepAdesMapLabel(mPlanDraft.getADES()))) {
            to = QuickFileUtils.getAdepAdesTextName(mPlanDraft.getADES());
            toCoord = CoordinatesUtils.latCoordinateToDMS(mPlanDraft.getADES().getLocation().getLatitude()) + CoordinatesUtils.lonCoordinateToDMS(mPlanDraft.getADES().getLocation().getLongitude());
        }

        return Field18.Companion.stringForAutorouter(from, fromCoord, to, toCoord);
    }

    @Nullable
    public static RoutePart getAdep(@NonNull PlanData planData) {
        if (planData == null) {
            return null;
        }
        return PlanDataUtils.getAdepAdesPoint(planData.getAdep(), planData.getField18().getDepCoordinate());
    }

    public static  RoutePart getAdepAdesPoint(String name, String coordinates) {
        // Only the exact name "ZZZZ" takes the coordinate path. Any other name, null included, is
        // looked up as an ICAO airport.
        boolean isAirport = !TextUtils.equals("ZZZZ", name);
        return  isAirport ? AirportRoutePartCreator.Companion.toAirportPart(Db.getAirports().getAirportByICAO(name)) :
                CoordinateRoutePartCreator.Companion.parsePoint(coordinates);
    }

    @Nullable
    public static RoutePart getAdes(@NonNull PlanData planData) {
        if (planData == null) {
            return null;
        }

        return PlanDataUtils.getAdepAdesPoint(planData.getAdes(), planData.getField18().getDestCoordinate());
    }
}
