/*
 * Turns aircraft performance and fuel figures, kept as strings, into flight times and display
 * text. getEnrouteTime picks between a plain distance over TAS ratio and the climb, cruise and
 * descent model in calcEET, depending on isFieldsEmpty, and then adds stay durations from
 * calcEetOfStayPoints. calculateEndurance combines initial fuel, the reserve from getReserveFuel
 * and the flow from getCruiseFuelFlow into hours, which getConvertedTime formats as "HH:MM". Text
 * that fails to parse mostly falls back to 0 instead of throwing.
 */
package com.DradeNor.activity.quickfile;

import android.util.Log;

import com.DradeNor.database.model.aircraft.AircraftFuel;
import com.DradeNor.database.model.aircraft.BasicPerformance;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.RoutePart;
import unnamed.StayPart;

public class CalculationUtils {

    public static final String VFR_FL = "VFR";
    public static final int VFR_FL_VALUE = 30; // flight levels up to this value take the VFR fuel reserve
    /**
     * Boundary for getCruiseFuelFlow: levels below 190 use the below-190 flow, and 190 itself uses
     * the above-190 flow.
     */
    public static final int FLIGHT_LEVEL_190 = 190;
    public static final int FLIGHT_TIME_RESERVE = 45;

    /**
     * Provides correct calculation of the EET - estimated elapsed time. It considers climb and descent as well.
     * @param dist distance between waypoints
     * @param alt altitude between waypoints.
     * @param basicPerformance basicPerformance model for the parameters from.
     */
    public static double calcEET(double dist, double alt, BasicPerformance basicPerformance) {

        double mAltBelow = 0;
        double mAltAbove = 0;

        try {
            // Altitude is split at the transition level. For example, alt 50 at or below it gives
            // 5000 below and 0 above, so the above-190 terms all come out as 0.
            if (alt <= BasicPerformance.TRANSITION_LEVEL) {
                mAltBelow = 100 * alt;
                mAltAbove = 100 * 0;
            } else {
                mAltBelow = BasicPerformance.TRANSITION_LEVEL * 100;
                mAltAbove = 100 * alt - mAltBelow;
            }

            double mRocLt190 = Double.parseDouble(basicPerformance.getRoc_below_190());
            double mRodLt190 = Double.parseDouble(basicPerformance.getRod_below_190());
            double mTasClimbLt190 = Double.parseDouble(basicPerformance.getTas_climb_below_190());
            double mTasDesLt190 = Double.parseDouble(basicPerformance.getTas_descent_below_190());
            double mTasCrsLt190 = Double.parseDouble(basicPerformance.getTas_cruise_below_190());

            // Each phase time is altitude over 60 times the rate, and distance is that time times
            // TAS. For example, 5000 / (500 * 60) = 0.1667, and 0.1667 * 90 TAS = 15 for the
            // climb.
            double mFtpmTpMinLt190 = mAltBelow / (mRocLt190 * 60);
            double mDistClimbLt190 = mTasClimbLt190 * mFtpmTpMinLt190;
            double mNmpmDownLt190 = mAltBelow / (mRodLt190 * 60);
            double mDistDescentLt190 = mTasDesLt190 * mNmpmDownLt190;

            double mRocGt190 = Double.parseDouble(basicPerformance.getRoc_above_190());
            double mRodGt190 = Double.parseDouble(basicPerformance.getRod_above_190());
            double mTasClimbGt190 = Double.parseDouble(basicPerformance.getTas_climb_above_190());
            double mTasDesGt190 = Double.parseDouble(basicPerformance.getTas_descent_above_190());
            double mTasCrsGt190 = Double.parseDouble(basicPerformance.getTas_cruise_above_190());

            double mFtpmTpMinGt190 = mAltAbove / (mRocGt190 * 60);
            double mDistClimbGt190 = mTasClimbGt190 * mFtpmTpMinGt190;
            double mNmpmDownGt190 = mAltAbove / (mRodGt190 * 60);
            double mDistDescentGt190 = mTasDesGt190 * mNmpmDownGt190;

            double mTasCrs = (alt <= BasicPerformance.TRANSITION_LEVEL) ? mTasCrsLt190 : mTasCrsGt190;

            double mDistClimbDescent = mDistClimbLt190 + mDistClimbGt190 + (mDistDescentLt190 + mDistDescentGt190);
            // If climb plus descent already cover dist, no cruise segment is counted, and the
            // result is only the climb and descent times.
            double mDistCrs = mDistClimbDescent < dist
                    ? (dist - mDistClimbDescent) : 0;
            double eet = mDistCrs /
                    mTasCrs +
                    (mFtpmTpMinLt190 +
                    mFtpmTpMinGt190 +
                    mNmpmDownLt190 +
                    mNmpmDownGt190);

            return eet;
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0;
    }

    public static double calcEetOfStayPoints(List<RoutePart> routeParts){
        if (routeParts.size() > 0) {
            double eet = 0;

            final int routePartsCount = routeParts.size();
            for (int i = 0; i < routePartsCount; i++) {
                RoutePart routePart = routeParts.get(i);
                // Only parts of type 513 are cast to StayPart and counted. Durations 30 and 15
                // give 45 / 60 = 0.75. An empty list returns 0.
                if (routePart.getType() == 513) {
                    eet += Double.parseDouble(((StayPart) routePart).getDuration());
                }
            }
            return eet / 60d;
        }
        return 0;
    }

    /**
     * Pads to three digits: 5 becomes "005", 42 becomes "042", and 250 stays "250".
     */
    public static String milesToName(int miles){
        String value = "";
        if (miles < 10)
            value += "00";
        else if (miles >= 10 &&
                miles < 100) {
            value += "0";
        }
        value += miles;

        return value;
    }

    public static String bearingToName(float bearing) {
        String value = "";
        // A negative bearing is shifted into range first, so -30 becomes 330. The padding checks
        // the float, and the cast then truncates it, so 9.5 gives "009".
        if (bearing < 0) {
            bearing += 360;
        }
        if (bearing < 100 &&
                bearing >= 10) {
            value += "0";

        } else if (bearing < 10) {
            value += "00";

        }
        value += (int)bearing;
        return value;
    }

    public static String calculateEndurance(double totalTime, int alt, BasicPerformance basicPerformance, AircraftFuel aircraftFuel) {

        // Stays 0 when the initial fuel is missing or unparsable, which selects one of the two
        // branches based on totalTime.
        double fulQua = 0f;
        try {
            fulQua = Double.parseDouble(aircraftFuel.getInitial());
        } catch (NullPointerException | NumberFormatException e){

        }
        double faResFlow = getReserveFuel(alt, aircraftFuel);

        double ffCrs = getCruiseFuelFlow(alt, basicPerformance);

            // Fuel over flow gives hours, which are converted to milliseconds. For example, fuel
            // 120, reserve 45 and flow 30 give 4 + 1.5 = 5.5 h, or "05:30".
            if ((fulQua != 0) && (faResFlow != 0)) {
                double total = (fulQua / ffCrs) + (faResFlow / ffCrs);
                double tMills = total * 60 * 60 * 1000d;
                String converred = getConvertedTime(tMills);
                Log.d("Endurance", "initialFuel != 0 && reserveFuel != 0 -> " + converred);
                return converred;
            } else if ((fulQua != 0) && (faResFlow == 0)) {
                double total = (fulQua / ffCrs);
                double tMills = (total) * 60d * 60d * 1000d;
                String endu = getConvertedTime(tMills + (45d * 60d * 1000d));
                Log.d("Endurance", "initialFuel != 0 && reserveFuel == 0 -> " + endu);
                return endu;
            } else if ((fulQua == 0) && (faResFlow != 0)) {
                // With no initial fuel, the planned totalTime (in hours) plus the time the reserve
                // lasts stands in for the fuel time.
                double tMills = totalTime * 60 * 60 * 1000d + (faResFlow / ffCrs) * 60 * 60 * 1000d;
                String converred = getConvertedTime(tMills);
                Log.d("Endurance", "initialFuel == 0 && reserveFuel != 0 -> " + converred);
                return converred;
            } else if ((fulQua == 0) && (faResFlow == 0)) {
                double tMills = totalTime * 60 * 60 * 1000d + (45d * 60d * 1000d);
                String converred = getConvertedTime(tMills);
                Log.d("Endurance", "initialFuel == 0 && reserveFuel == 0 -> " + converred);
                return converred;
            }

        return "";
    }

    public static double getReserveFuel(int alt, AircraftFuel aircraftFuel) {
        double mFafRez = 0;
        try {
            // A level of 30 or less takes the VFR reserve, and 31 takes the IFR one. A missing or
            // bad value yields 0.
            if (((alt) <= VFR_FL_VALUE)) {
                mFafRez = Double.parseDouble(aircraftFuel.getReserveVFR());
            } else {
                mFafRez = Double.parseDouble(aircraftFuel.getReserveIFR());
            }
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return mFafRez;
    }

    public static double getCruiseFuelFlow(int alt, BasicPerformance basicPerformance) {
        String fuelCruise;

        if (alt < FLIGHT_LEVEL_190) {
            fuelCruise = basicPerformance.getFf_cruise_below_190();
        } else {
            fuelCruise = basicPerformance.getFf_cruise_above_190();
        }
        double ffCrs = 0;
        try {
             // Parsed as a float and widened to double, so it keeps only float precision.
             ffCrs = Float.parseFloat(fuelCruise);
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        return ffCrs;
    }

    public static double getEnrouteTime(int tas, int alt, BasicPerformance basicPerformance, double distance, List<RoutePart> routeParts){
        // When any performance string is missing, the simple ratio is used: 150 / 100 = 1.5 h,
        // plus stays.
        if(isFieldsEmpty(basicPerformance)){
            return calcEET(distance, tas) + calcEetOfStayPoints(routeParts);
        }
        // Both cruise TAS fields on the caller's object are overwritten with tas before calcEET
        // reads them.
        basicPerformance.setTas_cruise_below_190(String.valueOf(tas));
        basicPerformance.setTas_cruise_above_190(String.valueOf(tas));
        return calcEET(distance, alt, basicPerformance) + calcEetOfStayPoints(routeParts);
    }

    public static boolean isFieldsEmpty(BasicPerformance basicPerformance){
        if(basicPerformance == null){
            return true;
        }
        // Only fields declared on the object's own class are inspected, and only those of String
        // type. A value of null, "" or "0" counts as empty, and non-String fields are ignored.
        final Field[] declaredFields = basicPerformance.getClass().getDeclaredFields();
        for(Field field : declaredFields){

            if(field == null){
                return true;
            }
            try {
                field.setAccessible(true);
                if(field.getType().isAssignableFrom(String.class)) {
                    if (field.get(basicPerformance) == null ||
                            field.get(basicPerformance).equals("") ||
                            field.get(basicPerformance).equals("0")) {
                        return true;
                    }
                }


            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static String getConvertedTime(double tMill){
        // Truncates down to whole minutes, and hours wrap at 24. For example, 19,800,000 ms gives
        // 19800 s, then 330 min, then "05:30", while 25 h gives "01:00".
        int seconds = (int) (tMill / 1000);
        int minutes = seconds / 60;
        int hours =  minutes / 60;
        double newMin = minutes % 60;
        double newHour = hours % 24;
        return (newHour < 10? "0" + (int) newHour : (int) newHour) + ":" + (newMin < 10? "0" + (int) newMin : (int) newMin);
    }
    public static double calcEET(double dist, double tas) {
        return dist / tas;



    }
}
