/*
 * Holds one flight plan as a mutable record whose fields map to JSON keys through Gson
 * annotations. Its long constructors also build a plan from flat string values, parsing the crew,
 * field 18, field 19 and options values as JSON with one shared Gson instance. Setters and getters
 * read and write the fields with no checks. equals decides whether two plans carry the same filed
 * content: it skips several fields, relaxes the route, crew and field 18/19 checks, and lets a
 * null string here match an empty one on the other side.
 */
package com.DradeNor.database.model.plan;

import android.text.TextUtils;

import apinew.model.CrewPlan;
import apinew.model.Field18;
import apinew.model.Field19;
import apinew.model.Options;
import apinew.rest.converter.F18Deserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class PlanData implements Cloneable {

    /**
     * Builder for the shared gson below. The static block registers F18Deserializer for Field18
     * before calling create(), so every Field18 that gson parses goes through that deserializer.
     */
    public static final GsonBuilder gsonBuilder = new GsonBuilder();
    public static final Gson gson;
    static {
        F18Deserializer deserializer = new F18Deserializer();
        gsonBuilder.registerTypeAdapter(Field18.class, deserializer);
        // create() takes a snapshot of the builder, so type adapters registered on gsonBuilder
        // after this point do not reach gson.
        gson = gsonBuilder.create();
    }

    @Expose public int mPk;

    @SerializedName("id") public String mId;
    @SerializedName("ifplid") public String mInternalPlId;
    @SerializedName("aircraft_id") public String mAircraftId;
    @SerializedName("is_valid") public String mIsValid;
    @SerializedName("status") public String mStatus;
    @SerializedName("stage") public String mStage;
    @SerializedName("adep") public String mAdep;
    @SerializedName("ades") public String mAdes;
    @SerializedName("alt1") public String mAlt1;
    @SerializedName("alt2") public String mAlt2;
    @SerializedName("alt_route1") public String mAlt1Route;
    @SerializedName("alt_route2") public String mAlt2Route;
    @SerializedName("route") public String mRoute;
    @SerializedName("dof") public String mDOF;
    @SerializedName("eet") public String mEET;
    @SerializedName("eet_manual") public String mEET_manual;
    @SerializedName("eobt") public String mEOBT;
    @SerializedName("atot") public String mATOT;
    @SerializedName("atoa") public String mATOA;
    @SerializedName("speed") public String mSpeed;
    @SerializedName("distance") public String mDistance;
    @SerializedName("ctot") public String mCtot;
    @SerializedName("delay") public String mDelay;
    @SerializedName("fl") public String mFL;
    @SerializedName("flight_no") public String mFlightNo;
    @SerializedName("rules") public String mRules;
    @SerializedName("flight_type") public String mFlightType;
    @SerializedName("crew") public CrewPlan mCrew;
    @SerializedName("field18") public Field18 mField18;
    @SerializedName("field19") public Field19 mField19;
    @SerializedName("owner_id") public String mOwnerId;
    @SerializedName("options") public Options mOptions;
    @SerializedName("label") public  String mPlanLabel;
    /**
     * Flag stored as text. isTemplate() treats only "1" as true, so null or any other value reads
     * as not a template, and setIsTemplate writes only "1" or "0".
     */
    @SerializedName("is_template") public String mIsTemplate;
    /**
     * When set by the long constructor, this holds whole seconds since the epoch as a decimal
     * string.
     */
    @SerializedName("updated_at") public String mUpdatedAt;



    public boolean isTemplate() {
        return "1".equals(mIsTemplate);
    }

    public void setIsTemplate(boolean isTemplate) {
        mIsTemplate = isTemplate ? "1" : "0";
    }

    public void setPlanLabel(String planLabel) {
        mPlanLabel = planLabel;
    }

    public void setPk(int pk) {
        mPk = pk;
    }

    /**
     * Same as the constructor below, then stores the local key. The assignment has to follow
     * this(...), because a delegating constructor call must be the first statement.
     */
    public PlanData(int pk, String id, String internalPlId, String aircraftId,
                    String isValid, String status, String stage,
                    String adep, String ades, String alt1, String alt2, String alt1Route, String alt2Route,
                    String route,String dOF, String eET,
                    String eET_manual, String eOBT, String aTOT, String aTOA, String speed,
                    String distance, String ctot, String delay, String fL, String flightNo,
                    String rules, String flightType, String crew,
                    String field18, String field19, String ownerId, String options, String planName) {
            this (id, internalPlId, aircraftId,
                    isValid, status, stage,
                    adep, ades, alt1, alt2, alt1Route, alt2Route,
                    route,dOF, eET,
                    eET_manual, eOBT, aTOT, aTOA, speed,
                    distance, ctot, delay, fL, flightNo,
                    rules, flightType, crew,
                    field18, field19, ownerId, options, planName);
        mPk = pk;
    }

    /**
     * This is a shallow copy from Object.clone. mCrew, mField18, mField19 and mOptions stay shared
     * between the copy and the original, so changing one of those objects through either plan
     * shows in both.
     */
    @Override
    public PlanData clone() throws CloneNotSupportedException {
        return (PlanData) super.clone();
    }

    /**
     * crew, field18, field19 and options must be JSON text. Gson turns a null string into a null
     * field and throws on malformed JSON, so a bad value aborts construction.
     */
    public PlanData(String id, String internalPlId, String aircraftId,
                    String isValid, String status, String stage,
                    String adep, String ades, String alt1, String alt2, String alt1Route, String alt2Route,
                    String route,String dOF, String eET,
                    String eET_manual, String eOBT, String aTOT, String aTOA, String speed,
                    String distance, String ctot, String delay, String fL, String flightNo,
                    String rules, String flightType, String crew,
                    String field18, String field19, String ownerId, String options, String planName) {
        mId = id;
        // A null or empty internal id falls back to mId, which is why mId is assigned first. For
        // example, id "42" with internalPlId "" gives mInternalPlId "42".
        mInternalPlId = internalPlId == null || TextUtils.isEmpty(internalPlId) ? mId: internalPlId;
        mAircraftId = aircraftId;
        mIsValid = isValid;
        mStatus = status;
        mStage = stage;
        mAdep = adep;
        mAdes = ades;
        mAlt1 = alt1;
        mAlt2 = alt2;
        mAlt1Route = alt1Route;
        mAlt2Route = alt2Route;
        mRoute = route;
        mDOF = dOF;
        mEET = eET;
        mEET_manual = eET_manual;
        mEOBT = eOBT;
        mATOT = aTOT;
        mATOA = aTOA;
        mSpeed = speed;
        mDistance = distance;
        mCtot = ctot;
        mDelay = delay;
        mFL = fL;
        mFlightNo = flightNo;
        mRules = rules;
        mFlightType = flightType;
        mCrew = gson.fromJson(crew, CrewPlan.class);
        // Goes through the F18Deserializer registered in the static block.
        mField18 = gson.fromJson(field18, Field18.class);
        mField19 = gson.fromJson(field19, Field19.class);
        mOwnerId = ownerId;
        mOptions = gson.fromJson(options, Options.class);
        mPlanLabel = planName;
        // Every plan built here starts as a non-template; callers switch it with setIsTemplate.
        mIsTemplate = "0";
        // Integer division drops the milliseconds before the int cast. For example, 5,250 ms gives
        // "5".
        mUpdatedAt = String.valueOf((int)(System.currentTimeMillis()/1000));
    }

    /**
     * Every field except mAdep keeps its default, including mIsTemplate, so isTemplate() returns
     * false and mPk is 0.
     */
    public PlanData(String adep) {
        mAdep = adep;
    }

    public void setDOF(String DOF) {
        mDOF = DOF;
    }

    public void setEOBT(String EOBT) {
        mEOBT = EOBT;
    }

    public void setATOA(String ATOA) {
        mATOA = ATOA;
    }

    public void setAdes(String ades) {
        mAdes = ades;
    }


    public void setEET_manual(String EET_manual) {
        mEET_manual = EET_manual;
    }

    public void setEET(String EET) {
        mEET = EET;
    }

    /**
     * Only mId is reset, to an empty string rather than null, and mInternalPlId keeps whatever
     * value it had.
     */
    public void clearPlanId() {
        mId = "";
    }

    /**
     * Leaves every field at its default and gives Gson a no-arg constructor to instantiate
     * through.
     */
    public PlanData() {

    }

    @Override
    public String toString() {
        // Lists most fields for logging; the two alternate routes, mCtot and mDelay are not
        // included.
        return "PlanData{" +
                "mPk=" + mPk +
                ", mId='" + mId + '\'' +
                ", mInternalPlId='" + mInternalPlId + '\'' +
                ", mAircraftId='" + mAircraftId + '\'' +
                ", mIsValid='" + mIsValid + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mStage='" + mStage + '\'' +
                ", mAdep='" + mAdep + '\'' +
                ", mAdes='" + mAdes + '\'' +
                ", mAlt1='" + mAlt1 + '\'' +
                ", mAlt2='" + mAlt2 + '\'' +
                ", mRoute='" + mRoute + '\'' +
                ", mDOF='" + mDOF + '\'' +
                ", mEET='" + mEET + '\'' +
                ", mEET_manual='" + mEET_manual + '\'' +
                ", mEOBT='" + mEOBT + '\'' +
                ", mATOT='" + mATOT + '\'' +
                ", mATOA='" + mATOA + '\'' +
                ", mSpeed='" + mSpeed + '\'' +
                ", mDistance='" + mDistance + '\'' +
                ", mFL='" + mFL + '\'' +
                ", mFlightNo='" + mFlightNo + '\'' +
                ", mRules='" + mRules + '\'' +
                ", mFlightType='" + mFlightType + '\'' +
                ", mCrew=" + mCrew +
                ", mField18=" + mField18 +
                ", mField19=" + mField19 +
                ", mOwnerId='" + mOwnerId + '\'' +
                ", mOptions=" + mOptions +
                ", mPlanLabel='" + mPlanLabel + '\'' +
                ", mIsTemplate='" + mIsTemplate + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                '}';
    }

    /**
     * Drops the first character and parses the rest as a decimal int, so a value such as "N0120"
     * gives 120. mSpeed must be non-null and all digits after its first character, or substring or
     * parseInt throws.
     */
    public int getSpeedInt() {
       return Integer.parseInt(mSpeed.substring(1));
    }

    public int getPk() {
        return mPk;
    }

    public String getAircraftId() {
        return mAircraftId;
    }

    public String getPlanId() {
        return mId;
    }

    public String getIsValid() {
        return mIsValid;
    }

    public String getAdep() {
        return mAdep;
    }

    public String getAdes() {
        return mAdes;
    }
    public String getATOA() {
        return mATOA;
    }
    public String getDOF() {
        return mDOF;
    }
    public String getEOBT() {
        return mEOBT;
    }
    public String getFL() {
        return mFL;
    }
    public String getRoute() {
        return mRoute;
    }
    public String getFlightType() {
        return mFlightType;
    }

    public String getDelay() {
        return mDelay;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public String getEET() {
        return mEET;
    }
    public String getEET_manual() {
        return mEET_manual;
    }

    public String getFlightNo() {
        return mFlightNo;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getRules() {
        return mRules;
    }

    public String getInternalPlId() {
        return mInternalPlId;
    }

    public String getCtot() {
        return mCtot;
    }

    public String getATOT() {
        return mATOT;
    }

    public String getPlanLabel() {
        return mPlanLabel;
    }

    public CrewPlan getCrew() {
        return mCrew;
    }

    public String getAlt2Route() {
        return mAlt2Route;
    }

    public String getAlt1Route() {
        return mAlt1Route;
    }

    public String getAlt2() {
        return mAlt2;
    }

    public String getAlt1() {
        return mAlt1;
    }

    public Field18 getField18() {
        return mField18;
    }

    public Field19 getField19() {
        return mField19;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public Options getOptions() {
        return mOptions;
    }

    public String getStage() {
        return mStage;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Each non-null string here must equal the one in o, case included. A null string here matches
     * a null or empty one in o. Owner ids are the exception: see the last line.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Exact class check, so an instance of a subclass never equals a PlanData.
        if (o == null || PlanData.class != o.getClass()) return false;

        PlanData planData = (PlanData) o;

        // These fields are never checked: mPk, mInternalPlId, mIsValid, mEET, mATOT, mATOA,
        // mDistance, mCtot, mDelay, the alternate routes, mOptions and mUpdatedAt. Plans that
        // differ only in them are equal.
        if (mId != null ? !mId.equals(planData.mId) : !TextUtils.isEmpty(planData.mId)) return false;
        if (mAircraftId != null ? !mAircraftId.equals(planData.mAircraftId) : !TextUtils.isEmpty(planData.mAircraftId)) return false;
        if (mStatus != null ? !mStatus.equals(planData.mStatus) : !TextUtils.isEmpty(planData.mStatus)) return false;
        if (mStage != null ? !mStage.equals(planData.mStage) : !TextUtils.isEmpty(planData.mStage)) return false;
        if (mAdep != null ? !mAdep.equals(planData.mAdep) : !TextUtils.isEmpty(planData.mAdep)) return false;
        if (mAdes != null ? !mAdes.equals(planData.mAdes) : !TextUtils.isEmpty(planData.mAdes)) return false;
        if (mAlt1 != null ? !mAlt1.equals(planData.mAlt1) : !TextUtils.isEmpty(planData.mAlt1)) return false;
        if (mAlt2 != null ? !mAlt2.equals(planData.mAlt2) : !TextUtils.isEmpty(planData.mAlt2)) return false;
        // Routes count as different when they differ ignoring case, unless the other route ends with
        // " DCT" and its text before the last " DCT" equals mRoute. For example, "ABC DEF
        // DCT" matches "ABC DEF".
        if (planData.getRoute() != null ) {
            // Only the direct match ignores case. Once the " DCT" suffix is stripped from o's
            // route, the remaining text must match mRoute exactly, case included.
            if (!planData.getRoute().equalsIgnoreCase(mRoute)
                    && !(planData.getRoute().trim().endsWith(" DCT")
                    && planData.getRoute().substring(0, planData.getRoute().trim().lastIndexOf(" DCT")).equals(mRoute))) {
                return false;
            }
        } else {
            // A null route in o matches only a null or empty mRoute.
            if (!TextUtils.isEmpty(mRoute))
                return false;
        }
        if (mDOF != null ? !mDOF.equals(planData.mDOF) : !TextUtils.isEmpty(planData.mDOF)) return false;
        if (mEET_manual != null ? !mEET_manual.equals(planData.mEET_manual) : !TextUtils.isEmpty(planData.mEET_manual)) return false;
        if (mEOBT != null ? !mEOBT.equals(planData.mEOBT) : !TextUtils.isEmpty(planData.mEOBT)) return false;
        if (mSpeed != null ? !mSpeed.equals(planData.mSpeed) : !TextUtils.isEmpty(planData.mSpeed)) return false;
        if (mFL != null ? !mFL.equals(planData.mFL) : !TextUtils.isEmpty(planData.mFL)) return false;
        if (mFlightNo != null ? !mFlightNo.equals(planData.mFlightNo) : !TextUtils.isEmpty(planData.mFlightNo))
            return false;
        if (mRules != null ? !mRules.equals(planData.mRules) : !TextUtils.isEmpty(planData.mRules)) return false;
        if (mFlightType != null ? !mFlightType.equals(planData.mFlightType) : !TextUtils.isEmpty(planData.mFlightType))
            return false;
        // Crew is judged only by pilot id. With both crews present, they differ only when this
        // crew's pic id is non-null and unequal to o's. A null crew in o matches any crew here,
        // while a null crew here requires o's crew to be null.
        if (mCrew != null ? planData.getCrew() != null && mCrew.getPicId() != null && !mCrew.getPicId().equals(planData.mCrew.getPicId()) : planData.getCrew() != null) return false;
        // Field18 and Field19 values are compared ignoring case; a null mField18 or mField19
        // matches only null.
        if (mField18 == null || planData.mField18 == null) {
            if (mField18 != planData.mField18) return false;
        } else {
        // Nine Field18 values are compared: the DOF, plus the name and coordinate of alternate 1,
        // alternate 2, departure and destination.
        if (mField18.getDof() != null ? !mField18.getDof().equalsIgnoreCase(planData.mField18.getDof()) : !TextUtils.isEmpty(planData.mField18.getDof()) ) return false;
        if (mField18.getAlt1Name() != null ? !mField18.getAlt1Name().equalsIgnoreCase(planData.mField18.getAlt1Name()) : !TextUtils.isEmpty(planData.mField18.getAlt1Name()) ) return false;
        if (mField18.getAlt1Coordinate() != null ? !mField18.getAlt1Coordinate().equalsIgnoreCase(planData.mField18.getAlt1Coordinate()) : !TextUtils.isEmpty(planData.mField18.getAlt1Coordinate()) ) return false;
        if (mField18.getAlt2Name() != null ? !mField18.getAlt2Name().equalsIgnoreCase(planData.mField18.getAlt2Name()) : !TextUtils.isEmpty(planData.mField18.getAlt2Name()) ) return false;
        if (mField18.getAlt2Coordinate() != null ? !mField18.getAlt2Coordinate().equalsIgnoreCase(planData.mField18.getAlt2Coordinate()) : !TextUtils.isEmpty(planData.mField18.getAlt2Coordinate()) ) return false;
        if (mField18.getDepName() != null ? !mField18.getDepName().equalsIgnoreCase(planData.mField18.getDepName()) : !TextUtils.isEmpty(planData.mField18.getDepName()) ) return false;
        if (mField18.getDepCoordinate() != null ? !mField18.getDepCoordinate().equalsIgnoreCase(planData.mField18.getDepCoordinate()) : !TextUtils.isEmpty(planData.mField18.getDepCoordinate()) ) return false;
        if (mField18.getDestName() != null ? !mField18.getDestName().equalsIgnoreCase(planData.mField18.getDestName()) : !TextUtils.isEmpty(planData.mField18.getDestName()) ) return false;
        if (mField18.getDestCoordinate() != null ? !mField18.getDestCoordinate().equalsIgnoreCase(planData.mField18.getDestCoordinate()) : !TextUtils.isEmpty(planData.mField18.getDestCoordinate()) ) return false;
        }
        if (mField19 == null || planData.mField19 == null) {
            if (mField19 != planData.mField19) return false;
        } else {
        // Only getP, getE and getC take part in the Field19 comparison.
        if (mField19.getP() != null ? !mField19.getP().equalsIgnoreCase(planData.getField19().getP()) : !TextUtils.isEmpty(planData.mField19.getP()) ) return false;
        if (mField19.getE() != null ? !mField19.getE().equalsIgnoreCase(planData.getField19().getE()) : !TextUtils.isEmpty(planData.mField19.getE()) ) return false;
        if (mField19.getC() != null ? !mField19.getC().equalsIgnoreCase(planData.getField19().getC()) : !TextUtils.isEmpty(planData.mField19.getC()) ) return false;
        }
        if (mPlanLabel != null ? !mPlanLabel.equals(planData.mPlanLabel) : !TextUtils.isEmpty(planData.mPlanLabel) ) return false;
        if (mIsTemplate != null ? !mIsTemplate.equals(planData.mIsTemplate) : !TextUtils.isEmpty(planData.mIsTemplate) ) return false;
        // Unlike the fields above, an empty owner id never matches a null one in either direction;
        // both must be null or both equal.
        return  mOwnerId != null ? mOwnerId.equals(planData.mOwnerId) : planData.mOwnerId == null;
    }
}
