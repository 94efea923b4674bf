/*
 * Holds the editable state of one flight plan draft, usually reached through getInstance, and
 * keeps the route text and its parsed route parts in step. Route edits such as addPoint,
 * insertPoint, editPoint, movePoint and removeUnknownObjects first change the part list held by
 * mRouteParseResult. They then rebuild mRouteStr from that list and call parseRoute, which
 * re-parses the text between ADEP and ADES and replaces mRouteParseResult. parseRoute also
 * rewrites mFlightRule from the parse and reattaches stay info from mStayInfoMap, so that map must
 * be filled before parsing, as init does. clear sets defaults, init loads a stored PlanData, and
 * buildPlanData passes the draft to PlanDataBuilder.
 */
package com.DradeNor.activity.quickfile;

import lorrevio.App;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.AFTN;
import apinew.model.AutorouteOptions;
import apinew.model.Field18;
import apinew.model.Field19;
import apinew.model.Options;
import apinew.model.StayInfo;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.Crew;
import com.DradeNor.database.model.SidStar;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.database.model.plan.PlanDataBuilder;
import com.DradeNor.database.model.plan.PlanDataUtils;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.routeparser.RouteParserImpl;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;

import dialogs.FinalFileCheckDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AirportPart;
import unnamed.BaseStayPoint;
import unnamed.DctOperation;
import unnamed.RouteFilter;
import unnamed.RouteParser;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.StayPart;
import unnamed.UnknownPart;

import utils.CoordinatesUtilsKt;
import utils.LogUtils;
import utils.UserInfo;

/**
 * sInstance shares one draft, but the public constructor also allows separate drafts, and clone
 * gives a shallow copy.
 */
public class PlanDraft implements Cloneable {

    public static final String TAG = PlanDraft.class.getSimpleName();

    /**
     * mPk value for a draft not linked to a stored row; clear and init both reset to it.
     */
    public static final int NO_ID = -1;

    /**
     * Defaults restored by clear and init: an EET of 0000 and an end time of 01 hours 00 minutes.
     */
    public static final String DEFAULT_EET = "0000";
    public static final String DEFAULT_END_H = "01";
    public static final String DEFAULT_END_M = "00";

    /**
     * Parses a zone name followed by yyMMddHHmm; setUpEOBT puts GMT in front of the date of flight
     * and EOBT. One formatter is shared by all drafts.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("zyyMMddHHmm", Locale.US);

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * draft.
     */
    public static volatile PlanDraft sInstance = null;

    /** PK of the draft object */
    public int mPk = -1;
    /**
     * init keeps the plan id only when the loaded plan's status or stage is draft; otherwise it
     * stays empty.
     */
    public String mPlanId;
    public Airport mAlternate1;
    public String mAlternate1FlightLevel;
    public String mAlternate1Route;
    public SidStar mAlternate1Star;
    /**
     * Start and end points, each an airport part or, for ZZZZ, a coordinate point from Field 18.
     * Both feed parseRoute and the straight-line fallback distance.
     */
    public IRoutePoint mAdep;
    public IRoutePoint mAdes;
    public Airport mAlternate2;
    public String mAlternate2FlightLevel;
    public String mAlternate2Route;
    public SidStar mAlternate2Star;
    /**
     * Estimated off-block time in a GMT calendar; defaults to now plus five minutes.
     */
    public Calendar mEOBT;
    public Aircraft mAircraft;
    public String mFlightNumber;
    public String mCtot;

    public String mFlightRule;
    public String mFlightType;
    public String mFlightSTS;

    /**
     * init sets this true only when the stored EET_manual flag equals "0".
     */
    public boolean mEetAuto;
    public String mEET;
    public String mEndurance;
    public boolean mEnduranceAuto;

    public String mFlightLevel;
    public String mPlanLabel;
    public String mSpeed;
    public String mCommander;
    public String mPhone;
    public String mPOB;
    public String mEndH;
    public String mEndM;

    /**
     * Route text without ADEP and ADES; parseRoute wraps it with both before parsing, and a bare
     * "DCT" skips the parser.
     */
    public String mRouteStr;
    /**
     * Editing methods change this result's part list in place and then re-parse, which replaces
     * the whole object.
     */
    public RouteParser.RouteParseResult mRouteParseResult;
    /**
     * Stay details keyed by stay point id in insertion order; parseRoute attaches them to the
     * parsed parts and empties the map when the route is only DCT or fails to parse.
     */
    public LinkedHashMap<String, StayInfo> mStayInfoMap;
    /**
     * parseRoute reads KEY_FILE_CUSTOM_WAYPOINTS_AS from these preferences on each parse.
     */
    public final Preferences preferences;

    /**
     * Taken from the loaded PlanData by init; remarks and crew contact are read and written
     * through field18.
     */
    public Field18 field18 = null;
    public Field19 field19 = null;

    /**
     * clear loads the user's stored filing addresses; init replaces them with the plan's AFTN
     * addresses when it has any.
     */
    public String[] mAddresses = new String[0];
    /**
     * init sets this true when the plan's AFTN specificOnly value is above zero.
     */
    public boolean mFileToAddresses = false;

    public final RouteParser mRouteParser;

    /**
     * Current Google Location, used as the start point for route parsing when there is no ADEP
     */
    public Location mCurrentGoogleLocation;

    /**
     * Double-checked locking: the unlocked read avoids the lock once the draft exists, and the
     * second read inside the lock stops two threads from each creating one. The local copy limits
     * the fast path to one volatile read.
     */
    public static PlanDraft getInstance() {
        PlanDraft localInstance = sInstance;
        if (localInstance == null) {
            synchronized (PlanDraft.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new PlanDraft();
                }
            }
        }
        return localInstance;
    }

    /**
     * The final parser and preferences are set first, then clear creates mStayInfoMap and the
     * default one-DCT parse result that the route methods dereference.
     */
    public PlanDraft() {
        mRouteParser = new RouteParserImpl();
        preferences = SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
        clear();
    }

    /**
     * Appends part at the end of the route between DCT separators and re-parses. Example: parts
     * [DCT] plus point A give [DCT, A, DCT]. Text ending in a non-DCT part X gives [.., X, DCT, A,
     * DCT].
     */
    public void addPoint(RoutePart part) {
        // Null parts and parts of type 520 are ignored here; editPoint is the method that replaces
        // type 520 parts.
        if (part != null && part.getType() != 520) {
            RoutePart prevPart;
            // The check reads the route text, not the part list, so it relies on mRouteStr
            // matching the parts.
            if (!mRouteStr.trim().endsWith("DCT")) {
                mRouteStr += " DCT";
                mRouteParseResult.getRouteParts().add(new DctOperation());
            }

            mRouteStr += " " + part.toRouteString() + " DCT";
            prevPart = part;
            mRouteParseResult.getRouteParts().add(prevPart);
            mRouteParseResult.getRouteParts().add(new DctOperation());

            // The stay info must be in mStayInfoMap before parseRoute, which attaches it to the
            // parsed parts.
            if (prevPart instanceof StayPart) {
                StayPart stayPart = (StayPart) prevPart;
                StayInfo stayInfo = new StayInfo(stayPart.getStayPointId(),
                        stayPart.getRemark(), stayPart.getDuration());
                // Stay info is stored on this draft.
                addStayPointInfo(stayPart.getStayPointId(), stayInfo);
            }

            // Rebuilding the text from the part list makes the parts the source that parseRoute
            // works from.
            mRouteStr = mRouteParseResult.getRouteString();
            parseRoute();
        }
    }

    /**
     * Builds filing data for the current user with CIS off; PlanDataBuilder reads the draft's
     * fields as they are at this call.
     */
    public PlanData buildPlanData() {
        return new PlanDataBuilder().build(this, UserInfo.getInstance().getEmail(),
                UserInfo.getInstance().getLastName(), FinalFileCheckDialogFragment.CIS.CISOff);
    }

    /**
     * Same builder and user details, but with explicit start and end locations and an aircraft,
     * for a VFR tracking plan.
     */
    public PlanData buildVFRPlanDataForTracking(Location start, Location end, Aircraft aircraft) {
        return new PlanDataBuilder().buildVFRPlanForTracking(this, start, end, aircraft,
                UserInfo.getInstance().getEmail(), UserInfo.getInstance().getLastName(),
                FinalFileCheckDialogFragment.CIS.CISOff);
    }

    /**
     * Resets the draft to a blank direct route. It queries Db for the signed-in user's filing
     * addresses, so the constructor also touches the database.
     */
    public void clear() {
        mPk = NO_ID;
        mPlanId = "";
        mAdep = null;
        mAdes = null;
        mAlternate1 = null;
        mAlternate2 = null;
        mAlternate1Star = null;
        mAlternate2Star = null;
        mAlternate1Route = null;
        mAlternate2Route = null;
        mAlternate1FlightLevel = null;
        mAlternate2FlightLevel = null;
        // The EOBT default is the current time plus five minutes in GMT, the same fallback that
        // setUpEOBT uses.
        mEOBT = Calendar.getInstance();
        mEOBT.setTimeZone(TimeZone.getTimeZone("GMT"));
        mEOBT.add(Calendar.MINUTE, 5);
        mRouteStr = "DCT";
        mAircraft = null;
        mFlightNumber = "";
        mCtot = null;
        mFlightRule = "";
        mFlightType = "";
        mFlightSTS = "";
        mFlightLevel = "";
        mSpeed = "";
        mCommander = "";
        mPOB = "1";
        mEndH = DEFAULT_END_H;
        mEndM = DEFAULT_END_M;
        mPhone = "";
        mEetAuto = true;
        mEET = DEFAULT_EET;
        mEndurance = "";
        mEnduranceAuto = true;
        mPlanLabel = "";
        String userId = Db.getUserSQL().getUserId(UserInfo.getInstance().getEmail());
        mAddresses = Db.getFilingAddressesSQL().getFilingAddresses(userId);
        mFileToAddresses = false;
        // A one-part DCT list with zero distance matches mRouteStr "DCT" without running the
        // parser.
        List<RoutePart> routeParts = new ArrayList<>(1);
        routeParts.add(new DctOperation());
        mRouteParseResult = new RouteParser.RouteParseResult(true, routeParts, 0,
                RouteParser.FlightRuleType.fromCode(mFlightRule));
        // Created here rather than cleared because the constructor calls clear before the map
        // exists.
        mStayInfoMap = new LinkedHashMap<>();

        field18 = null;
        field19 = null;
    }

    /**
     * Type 520 parts are replaced whole. IRoutePoint parts keep their instructions. Any other type
     * is left as is but still re-parsed.
     */
    public void editPoint(int routePartIdx, @NonNull RoutePart routePart,
                          @Nullable RoutePart nextPart, @NonNull IRoutePoint editedRoutePoint) {
        // The branches only change the part list; the route is re-parsed once, after them.
        if (routePart instanceof BaseStayPoint && nextPart instanceof StayPart) {
            editPointWithStay(routePartIdx, (BaseStayPoint) routePart, (StayPart) nextPart, editedRoutePoint);
        } else {
            if (routePart instanceof IRoutePoint) {
                replacePoint((IRoutePoint) routePart, editedRoutePoint, routePartIdx);
            } else if (routePart.getType() == 520) {
                replacePart(editedRoutePoint, routePartIdx);
            }
        }
        mRouteStr = mRouteParseResult.getRouteString();
        parseRoute();
    }

    public IRoutePoint getADEP() {
        return mAdep;
    }

    public IRoutePoint getADES() {
        return mAdes;
    }

    public String[] getAddresses() {
        return mAddresses;
    }

    /**
     * Example: addresses X and Y give "X | Y"; an empty array gives "".
     */
    public String getAddressesStr() {
        return TextUtils.join(" | ", mAddresses);
    }

    public Aircraft getAircraft() {
        return mAircraft;
    }

    public @Nullable Airport getAlternate1() {
        return mAlternate1;
    }

    public @Nullable String getAlternate1FlightLevel() {
        return mAlternate1FlightLevel;
    }

    /**
     * Parsed again from ADES to the first alternate on each call; null without an alternate or
     * when that route fails to parse.
     */
    public @Nullable List<RoutePart> getAlternate1Route() {
        return getAlternateRoute(mAlternate1Route, mAlternate1);
    }

    public @Nullable String getAlternate1RouteStr() {
        return mAlternate1Route;
    }

    public @Nullable SidStar getAlternate1Star() {
        return mAlternate1Star;
    }

    public @Nullable Airport getAlternate2() {
        return mAlternate2;
    }

    public @Nullable String getAlternate2FlightLevel() {
        return mAlternate2FlightLevel;
    }

    public @Nullable List<RoutePart> getAlternate2Route() {
        return getAlternateRoute(mAlternate2Route, mAlternate2);
    }

    public @Nullable String getAlternate2RouteStr() {
        return mAlternate2Route;
    }

    public @Nullable SidStar getAlternate2Star() {
        return mAlternate2Star;
    }

    public String getCommander() {
        return mCommander;
    }

    public String getCtot() {
        return mCtot;
    }

    public String getEET() {
        return mEET;
    }

    public Calendar getEOBT() {
        return mEOBT;
    }

    public String getEndH() {
        return mEndH;
    }

    public String getEndM() {
        return mEndM;
    }

    public String getEndurance() {
        return mEndurance;
    }

    public boolean getFileToAddresses() {
        return mFileToAddresses;
    }

    public String getFlightLevel() {
        return mFlightLevel;
    }

    /**
     * Numeric flight level with a default of 30 for anything that does not parse.
     */
    public int getFlightLevelInt() {
        int flightLevel = 30;

        try {
            if (!TextUtils.isEmpty(mFlightLevel) &&
                    (mFlightLevel.startsWith("F") || mFlightLevel.startsWith("A"))) {
                // A leading F or A is dropped: "F350" gives 350 and "A045" gives 45.
                flightLevel = Integer.parseInt(mFlightLevel.substring(1));
            } else {
                // Plain digits parse as they are. Empty text, null (Integer.parseInt throws on
                // null) or another prefix such as M throw, which leaves 30.
                flightLevel = Integer.parseInt(mFlightLevel);
            }
        } catch (final NumberFormatException e) {
            // keep the default value
        }

        return flightLevel;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public String getFlightRule() {
        return mFlightRule;
    }

    public String getFlightSTS() {
        return mFlightSTS;
    }

    /**
     * init stores the speed without its first character, so "0450" gives 450 here; anything
     * non-numeric, including null, gives 0.
     */
    public int getFlightSpeedInt() {
        int speed = 0;

        try {
            speed = Integer.parseInt(mSpeed);
        } catch (final NumberFormatException e) {
            // keep the default value
        }

        return speed;
    }

    public String getFlightType() {
        return mFlightType;
    }

    /**
     * The map size plus one: an empty map gives 1 and two stays give 3.
     */
    public int getNextStayPointId() {
        return mStayInfoMap.size() + 1;
    }

    public String getPOB() {
        return mPOB;
    }

    public String getPhone() {
        return mPhone;
    }

    public int getPk() {
        return mPk;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public String getPlanLabel() {
        return mPlanLabel;
    }

    /**
     * Returns field18's own list, so a caller's changes alter the draft. Without remarks a new
     * empty list is returned, and changes to it are not kept.
     */
    public List<String> getRemarks() {
        if (field18 != null && field18.getRemarks() != null && !field18.getRemarks().isEmpty()) {
            return field18.getRemarks();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Sorts a copy so field18's order is untouched, then joins the remarks one per line; no
     * remarks give "".
     */
    public String getRemarksStr() {
        String rez = "";
        if (field18 != null && field18.getRemarks() != null && !field18.getRemarks().isEmpty()) {
            ArrayList<String> remarks = new ArrayList<String>() {{
                addAll(field18.getRemarks());
            }};
            Collections.sort(remarks);
            rez = TextUtils.join("\n", remarks);
        }
        return rez;
    }

    /**
     * Converts metres to nautical miles at 1852 m each: 185200 m gives 100.0.
     */
    public double getRouteDistance() {
        return mRouteParseResult.getDistance() / 1852.0;
    }

    public List<RoutePart> getRouteParts() {
        return mRouteParseResult.getRouteParts();
    }

    public String getRouteStr() {
        return mRouteStr;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public LinkedHashMap<String, StayInfo> getStayInfos() {
        return mStayInfoMap;
    }

    /**
     * First UnknownPart in route order, or null when none is present.
     */
    public RoutePart getUnknownObject() {
        for (RoutePart  part : mRouteParseResult.getRouteParts()) {
            if (part instanceof UnknownPart) {
                return part;
            }
        }
        return null;
    }

    /**
     * Loads a stored PlanData. The order matters: ADEP, ADES and stay info are set before
     * parseRoute, and mFlightRule is set again afterwards because parseRoute overwrites it.
     */
    public void init(PlanData planData) {
        mPk = NO_ID;
        // Only a draft keeps its plan id; any other status and stage leave it empty.
        if (planData.getStatus().equalsIgnoreCase("draft") ||
                planData.getStage().equalsIgnoreCase("draft")) {
            mPlanId = planData.getPlanId();
        } else {
            mPlanId = "";
        }
        mAdep = getADEP(planData);
        mAdes = getADES(planData);
        mAlternate1 = Db.getAirports().getAirportByICAO(planData.getAlt1());
        mAlternate2 = Db.getAirports().getAirportByICAO(planData.getAlt2());

        mAlternate1Star = null;
        mAlternate2Star = null;
        // Alternate STARs come only from the autoroute options; without them both stay null.
        AutorouteOptions autorouteOptions = planData.getOptions().getAutorouteOptions();
        if (autorouteOptions != null) {
            mAlternate1Star = Db.getSidStarSQL().getSidStar(autorouteOptions.getAltStar1());
            mAlternate2Star = Db.getSidStarSQL().getSidStar(autorouteOptions.getAltStar2());
        }

        mAlternate1Route = planData.getAlt1Route();
        mAlternate2Route = planData.getAlt2Route();

        setUpEOBT(planData);

        mAircraft = Db.getAircraftSQL().getAircraft(planData.getAircraftId(),
                UserInfo.getInstance().getEmail());

        mFlightNumber = planData.getFlightNo();
        mFlightRule = planData.getRules();
        mCtot = planData.getCtot();
        mFlightType = planData.getFlightType();

        // Only the first STS entry is kept; a null or empty list gives "".
        mFlightSTS = planData.getField18().getSts() != null && !planData.getField18().getSts().isEmpty() ? planData.getField18().getSts().get(0) : "";
        mFlightLevel = planData.getFL();
        // Drops the unit letter, so "N0450" becomes "0450"; the stored speed must not be empty or
        // substring throws.
        mSpeed = planData.getSpeed().substring(1); // need to delete first char
        // The commander is the last name of the crew member with the PIC id, or "" when no such
        // crew record exists.
        Crew crew = Db.getCrewSQL().getCrewById(planData.getCrew().getPicId());
        if (crew != null) {
            mCommander = crew.getLastName();
        } else {
            mCommander = "";
        }
        mPOB = planData.getField19().getP();
        mEndH = DEFAULT_END_H;
        mEndM = DEFAULT_END_M;
        mPhone = planData.getField18().getCrewContact();
        // A 00 international prefix becomes +, so "0012345" becomes "+12345".
        if (!TextUtils.isEmpty(mPhone) && mPhone.startsWith("00")) {
            mPhone = "+" + mPhone.substring(2);
        }
        // TextUtils.equals is null-safe, so a null flag makes EET manual, as any value other than
        // "0" does.
        mEetAuto = TextUtils.equals("0", planData.getEET_manual());
        mEET = DEFAULT_EET;
        mEndurance = "";
        mEnduranceAuto = true;
        mPlanLabel = planData.getPlanLabel();

        // Stay info is loaded before parseRoute so it can be attached to the parsed stay parts.
        mStayInfoMap.clear();
        if (planData.getField18() != null) {
            mStayInfoMap.putAll(planData.getField18().getStayInfoMap());
        }
        //разбор роута
        mRouteStr = planData.getRoute();
        parseRoute();
        // parseRoute replaces mFlightRule with the rule it derives from the route, so the plan's
        // own rule is restored here.
        mFlightRule = planData.getRules();

        Options options = planData.getOptions();
        // Addresses change only when the plan has an AFTN address list; otherwise the previous
        // addresses remain.
        if (options.getRouteOptions() != null && options.getRouteOptions().getAftn() != null &&
                options.getRouteOptions().getAftn().getAddresses() != null) {
            AFTN aftn = options.getRouteOptions().getAftn();
            mAddresses = aftn.getAddresses().toArray(new String[aftn.getAddresses().size()]);
            // An empty AFTN list falls back to the user's stored filing addresses.
            if (mAddresses.length == 0) {
                mAddresses = Db.getFilingAddressesSQL().getFilingAddresses(
                        Db.getUserSQL().getUserId(UserInfo.getInstance().getEmail()));
            }
            // A null or zero specificOnly value leaves filing to these addresses off.
            mFileToAddresses = aftn.getSpecificOnly() != null && aftn.getSpecificOnly() > 0;
        }

        // setPhone and setRemarks later write into the object stored here.
        field18 = planData.getField18();
        field19 = planData.getField19();
    }

    /**
     * An index past the end goes through addPoint, which parses as well, and the parse here then
     * runs a second time.
     */
    public void insertPoint(int index, @NonNull RoutePart part) {
        insertPointToTheRoute(index, part, mRouteParseResult.getRouteParts());
        mRouteStr = mRouteParseResult.getRouteString();
        parseRoute();
    }

    public boolean isEetAuto() {
        return mEetAuto;
    }

    public boolean isEnduranceAuto() {
        return mEnduranceAuto;
    }

    /**
     * Reads the flag of the current result; parseRoute sets it true for a bare DCT route and when
     * it wraps a failed parse.
     */
    public boolean isRouteValid() {
        return mRouteParseResult.isValid();
    }

    /**
     * Puts newPoint in the place of oldPoint, using oldPoint's route part index, and re-parses. If
     * either argument is null, the method only logs.
     */
    public void movePoint(IRoutePoint oldPoint, IRoutePoint newPoint) {
        if (oldPoint != null && newPoint != null) {
            List<RoutePart> routeParts = mRouteParseResult.getRouteParts();
            int idx = oldPoint.getRoutePartIndex();

            // For a stay, the index points at the StayPart, and oldPoint tells which of its two
            // end points moves.
            if (oldPoint instanceof BaseStayPoint && routeParts.get(idx) instanceof StayPart) {
                StayPart stayPart = (StayPart) routeParts.get(idx);
                BaseStayPoint baseStayPoint = (BaseStayPoint) oldPoint;

                // A single-point stay holds the same location at both ends, so moving its first
                // end rewrites both entries, each wrapped as a BaseStayPoint with its first or
                // second flag.
                if (stayPart.isSinglePoint() && baseStayPoint.isFirst()) {
                    stayPart.getPoints().set(0, new BaseStayPoint(newPoint, true));
                    stayPart.getPoints().set(1, new BaseStayPoint(newPoint, false));
                } else {
                    if (baseStayPoint.isFirst()) {
                        stayPart.getPoints().set(0, newPoint);
                    } else {
                        stayPart.getPoints().set(1, newPoint);
                    }
                }
            } else {
                // An index past the end skips the change, but the route is still re-parsed.
                if (routeParts.size() > idx) {
                    routeParts.set(idx, newPoint);
                }
            }
            mRouteStr = mRouteParseResult.getRouteString();
            parseRoute();
        } else {
            LogUtils.LOGD(TAG, "Can't move point, all params are required!");
        }
    }

    public void removeUnknownObjects() {
        // The route that RouteFilter returns replaces the contents of the current part list before
        // re-parsing.
        List<RoutePart> routeParts = RouteFilter.Companion.filter(mRouteParseResult.getRouteParts(), null, null, 0).getRoute();
        mRouteParseResult.getRouteParts().clear();
        mRouteParseResult.getRouteParts().addAll(routeParts);
        mRouteStr = mRouteParseResult.getRouteString();
        parseRoute();
    }

    /**
     * An index outside the list returns without re-parsing; an empty or null list skips the set
     * but still re-parses.
     */
    public void replacePart(@NonNull RoutePart part, int index) {
        List<RoutePart> routeParts = mRouteParseResult.getRouteParts();
        if (routeParts != null && routeParts.size() > 0) {
            if (index < 0 || index >= routeParts.size())
                return;

            routeParts.set(index, part);
        }
        mRouteStr = mRouteParseResult.getRouteString();
        parseRoute();
    }

    /**
     * Swaps ADEP and ADES and reverses the part order; all alternate data is cleared.
     */
    public void reverse() {
        IRoutePoint tempAdes = mAdep;
        mAdep = mAdes;
        mAdes = tempAdes;
        mAlternate1 = null;
        mAlternate2 = null;
        mAlternate1Star = null;
        mAlternate2Star = null;
        mAlternate1Route = null;
        mAlternate2Route = null;
        mAlternate1FlightLevel = null;
        mAlternate2FlightLevel = null;

        if (getRouteParts().size() > 0) {
            // Reversed in place; the temporary result only turns the reversed list into text,
            // which parseRoute then parses from scratch.
            Collections.reverse(mRouteParseResult.getRouteParts());
            RouteParser.RouteParseResult result = new RouteParser.RouteParseResult(false,
                    mRouteParseResult.getRouteParts(), 0,
                    RouteParser.FlightRuleType.fromCode(mFlightRule));
            mRouteStr = result.getRouteString();
            parseRoute();
        } else {
            // With no parts the text becomes DCT without a parse, so mRouteParseResult keeps its
            // empty list.
            mRouteStr = "DCT";
        }
    }

    /**
     * Re-parses only for a non-null point; setting null leaves the old parse result in place.
     */
    public void setADEP(IRoutePoint adep) {
        mAdep = adep;
        if (adep != null) {
            parseRoute();
        }
    }

    /**
     * As setADEP: a null destination keeps the old parse result.
     */
    public void setADES(IRoutePoint ades) {
        mAdes = ades;
        if (ades != null) {
            parseRoute();
        }
    }

    public void setAddresses(String[] addresses) {
        mAddresses = addresses;
    }

    public void setAircraft(Aircraft aircraft) {
        mAircraft = aircraft;
    }

    public void setAlternate1(Airport alternate1) {
        mAlternate1 = alternate1;
    }

    public void setAlternate1FlightLevel(String alternate1FlightLevel) {
        mAlternate1FlightLevel = alternate1FlightLevel;
    }

    public void setAlternate1RouteStr(String alternate1Route) {
        mAlternate1Route = alternate1Route;
    }

    public void setAlternate1Star(@Nullable SidStar alternate1Star) {
        mAlternate1Star = alternate1Star;
    }

    public void setAlternate2(Airport alternate2) {
        mAlternate2 = alternate2;
    }

    public void setAlternate2FlightLevel(String alternate2FlightLevel) {
        mAlternate2FlightLevel = alternate2FlightLevel;
    }

    public void setAlternate2RouteStr(String alternate2Route) {
        mAlternate2Route = alternate2Route;
    }

    public void setAlternate2Star(@Nullable SidStar alternate2Star) {
        mAlternate2Star = alternate2Star;
    }

    public void setCommander(String commander) {
        mCommander = commander;
    }

    public void setCtot(String ctot) {
        mCtot = ctot;
    }

    public void setEET(String eet) {
        mEET = eet;
    }

    public void setEOBT(Calendar eobt) {
        mEOBT = eobt;
    }

    public void setEetAuto(boolean eetAuto) {
        mEetAuto = eetAuto;
    }

    public void setEndH(String endH) {
        mEndH = endH;
    }

    public void setEndM(String endM) {
        mEndM = endM;
    }

    public void setEndurance(String endurance) {
        mEndurance = endurance;
    }

    public void setEnduranceAuto(boolean enduranceAuto) {
        mEnduranceAuto = enduranceAuto;
    }

    public void setFileToAddresses(boolean fileToAddresses) {
        mFileToAddresses = fileToAddresses;
    }

    public void setFlightLevel(String fl) {
        mFlightLevel = fl;
    }

    public void setFlightNumber(String flightNumber) {
        mFlightNumber = flightNumber;
    }

    /**
     * An empty rule or the current rule does nothing. parseRoute may set mFlightRule to the rule
     * it derives from the route; with onEO true the requested rule is written back, otherwise the
     * derived one stays.
     */
    public void setFlightRule(@NonNull String flightRule, boolean onEO) {
        if (!TextUtils.isEmpty(flightRule) && !TextUtils.equals(mFlightRule, flightRule)) {
            mFlightRule = flightRule;
            parseRoute();
            if (onEO) {
                mFlightRule = flightRule;
            }
        }
    }

    public void setFlightSTS(String flightSTS) {
        mFlightSTS = flightSTS;
    }

    public void setFlightType(String flightType) {
        mFlightType = flightType;
    }

    public void setGoogleLocation(Location location) {
        mCurrentGoogleLocation = location;
    }

    public void setPOB(String pob) {
        mPOB = pob;
    }

    /**
     * When field18 exists, the crew contact there is kept equal to mPhone; without it only mPhone
     * changes.
     */
    public void setPhone(String phone) {
        mPhone = phone;
        if (field18 != null) {
            field18.setCrewContact(phone);
        }
    }

    public void setPk(int pk) {
        mPk = pk;
    }

    public void setPlanId(String planId) {
        mPlanId = planId;
    }

    public void setPlanLabel(String planLabel) {
        mPlanLabel = planLabel;
    }

    /**
     * Creates field18 and its remarks list on demand, then replaces the list's contents in place,
     * so other holders of that list see the new remarks.
     */
    public void setRemarks(List<String> remarks) {
        if (field18 == null) {
            field18 = new Field18();
        }
        if (field18.getRemarks() == null) {
            field18.setRemarks(new ArrayList<>());
        }
        field18.getRemarks().clear();
        field18.getRemarks().addAll(remarks);
    }

    /**
     * parseRoute turns empty text into DCT and, after a valid parse, replaces the text with the
     * parser's rendering.
     */
    public void setRouteStr(String str) {
        mRouteStr = str;
        parseRoute();
    }

    public void setSpeed(String speed) {
        mSpeed = speed;
    }

    /**
     * A stay id already in the map gets its info overwritten.
     */
    private void addStayPointInfo(String stayId, StayInfo stayInfo) {
        mStayInfoMap.put(stayId, stayInfo);
    }

    /**
     * The first end of a single-point stay replaces the whole StayPart. For a two-point stay the
     * StayPart's slot takes the edited point, then DCT, then the stay's other end from
     * getOpposite: [.., S, ..] becomes [.., P, DCT, O, ..]. Editing the second end replaces only
     * entry 1 of the stay's points.
     */
    private void editPointWithStay(int routePartIdx, @NonNull BaseStayPoint baseStayPoint,
                                   @NonNull StayPart stayPart, @NonNull IRoutePoint editedRoutePoint) {
        if (baseStayPoint.isFirst()) {
            if (stayPart.isSinglePoint()) {
                replacePart(editedRoutePoint, routePartIdx);
            } else {
                mRouteParseResult.getRouteParts().set(routePartIdx, editedRoutePoint);
                mRouteParseResult.getRouteParts().add(routePartIdx + 1, new DctOperation());
                // stayPart.getRoutePoint() must be a BaseStayPoint here or the cast throws.
                mRouteParseResult.getRouteParts().add(routePartIdx + 2, ((BaseStayPoint) stayPart.getRoutePoint()).getOpposite());
            }
        } else {
            stayPart.getPoints().set(1, editedRoutePoint);
        }
    }

    /**
     * An empty or DCT route gives a one-part DCT list without parsing. Otherwise the text "ADES
     * route ALT" is parsed from ADES to the alternate, and an invalid parse gives null. mAdes must
     * be set whenever route text is present.
     */
    private @Nullable List<RoutePart> getAlternateRoute(@Nullable String alternateStr, @Nullable Airport alt) {
        if (alt != null) {
            if (TextUtils.isEmpty(alternateStr) || TextUtils.equals(alternateStr, "DCT")) {
                ArrayList<RoutePart> routeParts = new ArrayList<>();
                routeParts.add(new DctOperation());
                return routeParts;
            } else {
                AirportPart altAirportPart = AirportRoutePartCreator.Companion.toAirportPart(alt);
                String routeStr = mAdes.toRouteString() + " " + alternateStr + " " + altAirportPart.toRouteString();
                RouteParser.RouteParseResult result = mRouteParser.parseRoute(mAdes, altAirportPart,
                        RouteParser.FlightRuleType.fromCode(mFlightRule), routeStr);
                if (result.isValid()) {
                    // new ArrayList copies the parts, so changes to the returned list do not reach
                    // the parse result.
                    return new ArrayList<>(result.getRouteParts());
                }
            }
        }
        return null;
    }

    /**
     * Straight-line distance in metres from Location.distanceTo; used as the route distance for
     * bare DCT routes and failed parses.
     */
    private double getDistanceBetweenAdepAdes() {
        if (mAdep == null || mAdes == null) {
            return 0; // without both points the distance is 0
        }
        return mAdep.getLocation().distanceTo(mAdes.getLocation());
    }

    /**
     * ZZZZ is the ICAO indicator for a place without a code, so the position comes from Field 18's
     * departure coordinate; a missing coordinate gives null.
     */
    @Nullable
    private IRoutePoint getADEP(@NonNull PlanData planData) {
        String adepId = planData.getAdep();
        if (TextUtils.equals(adepId, "ZZZZ")) {
            String coord = planData.getField18().getDepCoordinate();
            return coord != null ? CoordinateRoutePartCreator.Companion.parsePoint(coord) : null;
        } else {
            return AirportRoutePartCreator.Companion.toAirportPart(Db.getAirports().getAirportByICAO(adepId));
        }
    }

    /**
     * Same rule as getADEP, using the destination coordinate.
     */
    private IRoutePoint getADES(PlanData planData) {
        String adesId = planData.getAdes();
        if (TextUtils.equals(adesId, "ZZZZ")) {
            String coord = planData.getField18().getDestCoordinate();
            return coord != null ? CoordinateRoutePartCreator.Companion.parsePoint(coord) : null;
        } else {
            return AirportRoutePartCreator.Companion.toAirportPart(Db.getAirports().getAirportByICAO(adesId));
        }
    }

    /**
     * Non-IRoutePoint parts are rejected and an empty list is left untouched. An index past the
     * end appends through addPoint. Otherwise DCT separators are added where missing. Example:
     * [DCT, A, DCT] with B at 2 gives [DCT, A, DCT, B, DCT].
     */
    private void insertPointToTheRoute(int index, RoutePart routePart, List<RoutePart> routeParts) {
        if (!(routePart instanceof IRoutePoint)) {
            LogUtils.LOGD(TAG, "Can't insert point to the route, point is not valid: " + routePart);
            return;
        }

        if (routeParts != null && routeParts.size() > 0) {
            if (index > routeParts.size() - 1) {
                addPoint(routePart);
            } else {
                // Index 0 always gets a leading DCT: [DCT, A, DCT] with B at 0 gives [DCT, B, DCT,
                // A, DCT].
                if (index == 0 || (index > 0 && !"DCT".equals(routeParts.get(index - 1).toRouteString()))) {
                    routeParts.add(index, new DctOperation());
                    index++;
                }
                routeParts.add(index, routePart);
                index++;
                // A DCT goes after the point unless the next part already renders as DCT.
                if (index < routeParts.size()) {
                    if (!"DCT".equals(routeParts.get(index).toRouteString())) {
                        routeParts.add(index, new DctOperation());
                    }
                }
            }
        }
    }

    /**
     * Re-parses the route and replaces mRouteParseResult, also updating mRouteStr, mFlightRule and
     * the stay info on the parts.
     */
    private void parseRoute() {
        if (TextUtils.isEmpty(mRouteStr)) {
            mRouteStr = "DCT";
        }
        // A bare DCT skips the parser: the result holds one DCT with the ADEP–ADES straight-line
        // distance, and stay info is dropped.
        if (TextUtils.equals(mRouteStr, "DCT")) {
            List<RoutePart> routeParts = new ArrayList<>(1);
            routeParts.add(new DctOperation());
            mRouteParseResult = new RouteParser.RouteParseResult(true, routeParts, getDistanceBetweenAdepAdes(),
                    RouteParser.FlightRuleType.fromCode(mFlightRule));
            mStayInfoMap.clear();
            return;
        }
        String adepRouteStr = mAdep != null ? mAdep.toRouteString() : "";
        String adesRouteStr = mAdes != null ? mAdes.toRouteString() : "";
        // Example: ADEP A, route "DCT X DCT" and ADES B give "A DCT X DCT B"; a missing end adds
        // an empty piece with extra spaces.
        String routeStr = adepRouteStr + " " + mRouteStr + " " + adesRouteStr;
        // Without ADEP, the current location, if known, becomes the start point, although the text
        // still has nothing in front of the route.
        if (mAdep == null && mCurrentGoogleLocation != null) {
            IRoutePoint part = CoordinateRoutePartCreator.Companion.createCoordinate(mCurrentGoogleLocation);
            mRouteParseResult = mRouteParser.parseRoute(part,
                    mAdes, RouteParser.FlightRuleType.fromCode(mFlightRule), routeStr);
        } else {
            mRouteParseResult = mRouteParser.parseRoute(mAdep,
                    mAdes, RouteParser.FlightRuleType.fromCode(mFlightRule), routeStr);
        }

        // A preference value of 1 turns custom waypoints in the result into coordinates before
        // validity is checked.
        if (preferences.getInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", 0) == 1) {
            CoordinatesUtilsKt.convertWaypointsBDToCoordinates(mRouteParseResult);
        }

        if (mRouteParseResult.isValid()) {
            mRouteStr = mRouteParseResult.getRouteString().trim();
            // The rule comes from the parse, so a route can change mFlightRule; init and
            // setFlightRule put their own rule back after calling this.
            mFlightRule = RouteParser.FlightRuleType.toCode(mRouteParseResult.getFlightRuleType());
            if (!TextUtils.isEmpty(adepRouteStr) && mRouteStr.startsWith(adepRouteStr)) {
                mRouteStr = mRouteStr.substring(adepRouteStr.length()).trim();
            }
            if (!TextUtils.isEmpty(adesRouteStr) && mRouteStr.endsWith(adesRouteStr)) {
                mRouteStr = mRouteStr.substring(0, mRouteStr.lastIndexOf(adesRouteStr));
            }

            // Stored stay info is attached to the parsed parts, which needs mStayInfoMap filled
            // beforehand.
            PlanDataUtils.assignStayInfoToRouteParts(mRouteParseResult.getRouteParts(), mStayInfoMap);

            mRouteStr = mRouteParseResult.getRouteString();
        } else {
            LogUtils.LOGD("RouteParser", "Errors in the route: " + routeStr);
            // On errors the parser's parts are kept but wrapped in a result flagged valid with the
            // straight-line distance, and stay info is dropped.
            List<RoutePart> routeParts = mRouteParseResult.getRouteParts();
            mRouteParseResult = new RouteParser.RouteParseResult(true,
                    routeParts, getDistanceBetweenAdepAdes(), RouteParser.FlightRuleType.fromCode(mFlightRule));
            mStayInfoMap.clear();
        }
    }

    /**
     * Uses the private replacePart, so the caller must re-parse afterwards.
     */
    private void replacePoint(IRoutePoint oldPoint, IRoutePoint newPoint, int idx) {
        // Keep the old point's instructions
        newPoint.addInstructions(oldPoint.getInstructions());
        replacePart(newPoint, idx);
    }

    /**
     * Starts from a fresh GMT calendar. Unparseable or missing values leave the current time plus
     * five minutes.
     */
    private void setUpEOBT(PlanData planData) {
        mEOBT = Calendar.getInstance();
        mEOBT.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Expects a six-digit yyMMdd date of flight and a four-digit HHmm EOBT so that, after
            // the GMT prefix, the text matches SDF.
            String dataString = planData.getDOF() + planData.getEOBT();
            mEOBT.setTime(SDF.parse("GMT" + dataString));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            mEOBT.add(Calendar.MINUTE, 5);
        }
    }

    /**
     * Object.clone copies fields by reference, so the route result, stay map, calendar, addresses,
     * parser and field18/19 stay shared with this draft. The null branch is reached only if
     * cloning is refused.
     */
    @Nullable
    @Override
    public PlanDraft clone() {
        try {
            return (PlanDraft) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // Replaces a route part without re-parsing the route
    private void replacePart(IRoutePoint point, int index) {
        // For IRoutePoint arguments, Java overload resolution picks this method over the public
        // replacePart. So callers at editPoint, editPointWithStay and replacePoint get no bounds
        // check and no parse here; editPoint parses afterwards.
        mRouteParseResult.getRouteParts().set(index, point);
    }
}
