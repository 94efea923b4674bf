/*
 * Models one waypoint of a flight log: planned leg data kept as raw strings, recorded actuals,
 * computed distances and times, and a Location built from the lat and lon text. Fir and stay
 * details arrive as JSON strings (mFir, mToFir, mStayInfo). They are parsed with the shared GSON
 * only when their getters are first called, then cached in fir, toFir and stayInfo. The
 * 36-argument constructor delegates to the 32-argument one, so a populated point gets its Location
 * before pk, remark and actuals are set. clonePoint rebuilds a point through the full constructor,
 * then copies cached objects, distance, times and Location across by reference.
 */
package com.DradeNor.database.model.flightLog;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class FlightLogPoint {

    @Expose
    public final static Gson GSON = new Gson();

    /**
     * Planned values stay as the strings they were given, so "12.5" and "abc" are both accepted
     * here. Only initLocation and getTimeEnrouteSeconds parse them, and both fall back to 0 on bad
     * text.
     */
    public String name;

    public String code;

    public String airway;

    public String mea;

    public String mora;

    public String lat;

    public String lon;

    public String timeEnroute;

    public String fuelRemaining;

    public String fuelConsumed;

    public String fuelUnits;

    public String mass;

    public String massUnits;

    public String stage;

    public String altitude;

    public String altitudeUnit;

    public String tas;

    public String gs;

    public String trueHeading;

    public String trueTracking;

    public String magneticHeading;

    public String magneticTracking;

    public String windSpeed;

    public String windDirection;

    public String absoluteTemperature;

    public String isaDeviationTemperature;

    public String type;

    public String frequency;

    /**
     * Parsed cache of mFir, null until getFir runs. No constructor sets it, so a fresh point has
     * only the string form.
     */
    public Fir fir;

    public Fir toFir;

    /**
     * Parsed cache of mStayInfo, filled on the first getStayInfo call that yields a non-null
     * result.
     */
    public FlightLogStayInfo stayInfo;

    /**
     * Not set by either constructor. It stays 0.0 until setLegDistance is called.
     */
    public double legDistance;

    /**
     * No setter in this class. The value is read through getWindShear and stays null unless the
     * public field is assigned directly.
     */
    public Integer windShear;

    public Integer legMaxWindShear;

    /**
     * Only the 36-argument constructor sets this. Points from the 32-argument or empty constructor
     * keep 0.
     */
    @Expose
    public int mPk;

    @Expose
    public String mRemark;

    @Expose
    public String mFlightId;

    /**
     * JSON text of a Fir, the source getFir parses. The string stays untouched after parsing, so
     * getFirStr returns the same text the point was built with.
     */
    @Expose
    public String mFir;

    @Expose
    public String mToFir;

    @Expose
    public String mStayInfo;

    @Expose
    public String mActualTimeAtWaypoint;

    @Expose
    public String mActualFuelRemaining;

    /**
     * Set only through setTotalDistance. Constructors leave it 0.0.
     */
    @Expose
    public double mTotalDistance;

    /**
     * The three time values are set only through their setters. Constructors leave them at 0.
     */
    @Expose
    public long mLegTimeSeconds;

    @Expose
    public long mEteTimeSeconds;

    @Expose
    public long mEtaTimeSeconds;

    /**
     * Built by initLocation in the populated constructors. It stays null for a point made with the
     * empty constructor.
     */
    @Expose
    public Location mLocation;

    /**
     * Full form used for stored rows and by clonePoint. Java requires the this(...) call to come
     * first, so the Location already exists before pk, remark and the two actual values are
     * assigned.
     */
    public FlightLogPoint(int pk, String flightId, String name, String code, String airway, String mea, String mora,
                          String lat, String lon, String timeEnroute, String fuelRemaining, String fuelConsumed,
                          String fuelUnits, String mass, String massUnits, String stage, String altitude,
                          String altitudeUnit, String tas, String gs, String trueHeading, String trueTracking,
                          String magneticHeading, String magneticTracking, String windSpeed, String windDirection,
                          String absoluteTemperature, String isaDeviationTemperature, String type, String frequency,
                          String fir, String toFir, String stayInfo, String remark, String actualFuelRemaining,
                          String actualTimeAtWaypoint) {

        this(flightId, name, code, airway, mea, mora, lat, lon, timeEnroute, fuelRemaining, fuelConsumed,
                fuelUnits, mass, massUnits, stage, altitude, altitudeUnit, tas, gs, trueHeading, trueTracking,
                magneticHeading, magneticTracking, windSpeed, windDirection, absoluteTemperature,
                isaDeviationTemperature, type, frequency, fir, toFir, stayInfo);
        // Assigned after delegation because the 32-argument constructor has no parameters for
        // these four values.
        mPk = pk;
        mRemark = remark;
        mActualFuelRemaining = actualFuelRemaining;
        mActualTimeAtWaypoint = actualTimeAtWaypoint;
    }

    /**
     * Form without pk or actuals, so mPk stays 0 and mRemark, mActualFuelRemaining and
     * mActualTimeAtWaypoint stay null.
     */
    public FlightLogPoint(String flightId, String name, String code, String airway, String mea, String mora,
                          String lat, String lon, String timeEnroute, String fuelRemaining, String fuelConsumed,
                          String fuelUnits, String mass, String massUnits, String stage, String altitude,
                          String altitudeUnit, String tas, String gs, String trueHeading, String trueTracking,
                          String magneticHeading, String magneticTracking, String windSpeed, String windDirection,
                          String absoluteTemperature, String isaDeviationTemperature, String type, String frequency,
                          String fir, String toFir, String stayInfo) {

        mFlightId = flightId;
        this.name = name;
        this.code = code;
        this.airway = airway;
        this.mea = mea;
        this.mora = mora;
        this.lat = lat;
        this.lon = lon;
        this.timeEnroute = timeEnroute;
        this.fuelRemaining = fuelRemaining;
        this.fuelConsumed = fuelConsumed;
        this.fuelUnits = fuelUnits;
        this.mass = mass;
        this.massUnits = massUnits;
        this.stage = stage;
        this.altitude = altitude;
        this.altitudeUnit = altitudeUnit;
        this.tas = tas;
        this.gs = gs;
        this.trueHeading = trueHeading;
        this.trueTracking = trueTracking;
        this.magneticHeading = magneticHeading;
        this.magneticTracking = magneticTracking;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.absoluteTemperature = absoluteTemperature;
        this.isaDeviationTemperature = isaDeviationTemperature;
        this.type = type;
        this.frequency = frequency;
        // Only the JSON strings are stored here. The Fir and stay objects are built later by their
        // getters, so malformed text surfaces at that call, not at construction.
        mFir = fir;
        mToFir = toFir;
        mStayInfo = stayInfo;

        // Runs last because it reads lat and lon through getLat and getLon, which must already be
        // assigned.
        initLocation();
    }

    /**
     * Leaves every field at its default, including a null mLocation, because initLocation is not
     * called.
     */
    public FlightLogPoint() {
    }

    /**
     * Builds mLocation from the lat and lon strings. For example, lat "45.5" and lon "abc" give
     * latitude 45.5 and longitude 0.0, and a null lat gives 0.0 as well.
     */
    private void initLocation() {
        mLocation = new Location("");
        double lat = 0;
        double lon = 0;
        // Each coordinate gets its own try, so a bad latitude does not discard a good longitude.
        try {
            lat = Double.parseDouble(getLat());
        } catch (NumberFormatException | NullPointerException ignored) {
        }

        try {
            lon = Double.parseDouble(getLon());
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        // Coordinates that could not be parsed stay at 0, so such a point sits at 0 degrees rather
        // than having no position.
        mLocation.setLatitude(lat);
        mLocation.setLongitude(lon);
    }

    public FlightLogPoint clonePoint() {
        FlightLogPoint point = new FlightLogPoint(mPk, mFlightId, name, code, airway, mea, mora,
                lat, lon, timeEnroute, fuelRemaining, fuelConsumed, fuelUnits, mass, massUnits, stage,
                altitude, altitudeUnit, tas, gs, trueHeading, trueTracking, magneticHeading, magneticTracking,
                windSpeed, windDirection, absoluteTemperature, isaDeviationTemperature, type, frequency,
                mFir, mToFir, mStayInfo, mRemark, mActualFuelRemaining, mActualTimeAtWaypoint);

        // These copy the parsed objects by reference. A copy whose source was already read gets
        // them without reparsing, and both points then share the same Fir and stay instances.
        point.fir = fir;
        point.toFir = toFir;
        point.stayInfo = stayInfo;

        point.mTotalDistance = mTotalDistance;

        // Leg, ete and eta times have no constructor parameter, so they are carried over here by
        // hand.
        point.mLegTimeSeconds = mLegTimeSeconds;
        point.mEteTimeSeconds = mEteTimeSeconds;
        point.mEtaTimeSeconds = mEtaTimeSeconds;
        point.mLocation = mLocation;
        return point;
    }

    public int getPk() {
        return mPk;
    }

    public String getFlightId() {
        return mFlightId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAirway() {
        return airway;
    }

    public String getMea() {
        return mea;
    }

    public String getMora() {
        return mora;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getTimeEnroute() {
        return timeEnroute;
    }

    public void setTimeEnroute(String timeEnroute) {
        this.timeEnroute = timeEnroute;
    }

    public String getFuelRemaining() {
        return fuelRemaining;
    }

    public double getLegDistance() {
        return legDistance;
    }

    public String getFuelConsumed() {
        return fuelConsumed;
    }

    public void setFuelConsumed(String fuelConsumed) {
        this.fuelConsumed = fuelConsumed;
    }

    public String getFuelUnit() {
        return fuelUnits;
    }

    public void setFuelUnit(String fuelUnits) {
        this.fuelUnits = fuelUnits;
    }

    public String getMass() {
        return mass;
    }

    public String getMassUnit() {
        return massUnits;
    }

    public String getStage() {
        return stage;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getAltitudeUnit() {
        return altitudeUnit;
    }

    public String getTas() {
        return tas;
    }

    public String getGs() {
        return gs;
    }

    public String getTrueHeading() {
        return trueHeading;
    }

    public String getTrueTracking() {
        return trueTracking;
    }

    public String getMagneticHeading() {
        return magneticHeading;
    }

    public String getMagneticTracking() {
        return magneticTracking;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getAbsoluteTemperature() {
        return absoluteTemperature;
    }

    public String getIsaDeviationTemperature() {
        return isaDeviationTemperature;
    }

    public String getType() {
        return type;
    }

    public String getFrequency() {
        return frequency;
    }

    /**
     * Parses mFir on first use and caches the result. If parsing yields null, fir stays null and
     * the next call parses again.
     */
    public Fir getFir() {
        if (fir == null)
            fir = GSON.fromJson(mFir, Fir.class);
        return fir;
    }

    /**
     * Returns the stored JSON text, not a serialization of the cached Fir. Changes made to the
     * object returned by getFir are not reflected here.
     */
    public String getFirStr() {
        return mFir;
    }

    public Fir getToFir() {
        if (toFir == null)
            toFir = GSON.fromJson(mToFir, Fir.class);
        return toFir;
    }

    public String getToFirStr() {
        return mToFir;
    }

    /**
     * Same lazy pattern as getFir, applied to mStayInfo with FlightLogStayInfo as the target type.
     */
    public FlightLogStayInfo getStayInfo() {
        if (stayInfo == null)
            stayInfo = GSON.fromJson(mStayInfo, FlightLogStayInfo.class);
        return stayInfo;
    }

    public String getStayInfoStr() {
        return mStayInfo;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getActualTimeAtWaypoint() {
        return mActualTimeAtWaypoint;
    }

    public void setActualTimeAtWaypoint(String actualTimeAtWaypoint) {
        mActualTimeAtWaypoint = actualTimeAtWaypoint;
    }

    public String getActualFuelRemaining() {
        return mActualFuelRemaining;
    }

    public void setActualFuelRemaining(String actualFuelRemaining) {
        mActualFuelRemaining = actualFuelRemaining;
    }

    public double getTotalDistance() {
        return mTotalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        mTotalDistance = totalDistance;
    }

    public Integer getWindShear() {
        return windShear;
    }

    public Integer getLegMaxWindShear() {
        return legMaxWindShear;
    }

    public void setLegMaxWindShear(Integer legWindShear) {
        legMaxWindShear = legWindShear;
    }

    public long getLegTimeSeconds() {
        return mLegTimeSeconds;
    }

    public void setLegTimeSeconds(long legTimeSeconds) {
        mLegTimeSeconds = legTimeSeconds;
    }

    /**
     * Parses timeEnroute as a double and casts it to long, which truncates toward zero. "125.9"
     * gives 125, "-3.7" gives -3, and non-numeric text gives 0.
     */
    public long getTimeEnrouteSeconds() {
        long time = 0;
        try {
            time = (long) Double.parseDouble(getTimeEnroute());
        } catch (NumberFormatException ignored) {

        }
        return time;
    }

    public long getEteTimeSeconds() {
        return mEteTimeSeconds;
    }

    public void setEteTimeSeconds(long eteTimeSeconds) {
        mEteTimeSeconds = eteTimeSeconds;
    }

    public long getEtaTimeSeconds() {
        return mEtaTimeSeconds;
    }

    public void setEtaTimeSeconds(long etaTimeSeconds) {
        mEtaTimeSeconds = etaTimeSeconds;
    }

    public void setLegDistance(double legDistance) {
        this.legDistance = legDistance;
    }

    /**
     * Returns the live object, not a copy. A caller that changes it also changes the point, and
     * any clone sharing it.
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * Prints the cached fir, toFir and stayInfo as they stand. A point whose getters were never
     * called shows them as null even when mFir, mToFir and mStayInfo hold JSON.
     */
    @Override
    public String toString() {
        return "FlightLogPoint{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", airway='" + airway + '\'' +
                ", mea='" + mea + '\'' +
                ", mora='" + mora + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", timeEnroute='" + timeEnroute + '\'' +
                ", fuelRemaining='" + fuelRemaining + '\'' +
                ", legDistance=" + legDistance +
                ", fuelConsumed='" + fuelConsumed + '\'' +
                ", fuelUnits='" + fuelUnits + '\'' +
                ", mass='" + mass + '\'' +
                ", massUnits='" + massUnits + '\'' +
                ", stage='" + stage + '\'' +
                ", altitude='" + altitude + '\'' +
                ", altitudeUnit='" + altitudeUnit + '\'' +
                ", tas='" + tas + '\'' +
                ", gs='" + gs + '\'' +
                ", trueHeading='" + trueHeading + '\'' +
                ", trueTracking='" + trueTracking + '\'' +
                ", magneticHeading='" + magneticHeading + '\'' +
                ", magneticTracking='" + magneticTracking + '\'' +
                ", windSpeed='" + windSpeed + '\'' +
                ", windDirection='" + windDirection + '\'' +
                ", absoluteTemperature='" + absoluteTemperature + '\'' +
                ", isaDeviationTemperature='" + isaDeviationTemperature + '\'' +
                ", type='" + type + '\'' +
                ", frequency='" + frequency + '\'' +
                ", fir=" + fir +
                ", toFir=" + toFir +
                ", stayInfo=" + stayInfo +
                ", mPk=" + mPk +
                ", mRemark='" + mRemark + '\'' +
                ", mFlightId='" + mFlightId + '\'' +
                ", mFir='" + mFir + '\'' +
                ", mToFir='" + mToFir + '\'' +
                ", mStayInfo='" + mStayInfo + '\'' +
                ", mActualTimeAtWaypoint='" + mActualTimeAtWaypoint + '\'' +
                ", mActualFuelRemaining='" + mActualFuelRemaining + '\'' +
                ", mTotalDistance=" + mTotalDistance +
                ", mLegTimeSeconds=" + mLegTimeSeconds +
                ", mEteTimeSeconds=" + mEteTimeSeconds +
                ", mEtaTimeSeconds=" + mEtaTimeSeconds +
                ", mLocation=" + mLocation +
                '}';
    }
}
