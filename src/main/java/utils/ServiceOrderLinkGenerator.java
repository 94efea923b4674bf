/*
 * Builds links that open a fuel order, handling order or airport page for the departure or
 * destination airport of a flight plan. An int type code picks both the airport, through
 * getAirportIcao, and the URL template, through getUrlBasedOnType. For fuel and handling orders,
 * generateUrl then appends query parameters from the plan and aircraft using the addParameter
 * overloads, which all append to one shared StringBuilder. Times are sent as Unix seconds.
 */
package utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.aircraft.AircraftFuel;
import com.DradeNor.database.model.aircraft.MassBalance;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.utils.FuelConversion;

import java.util.Locale;

public class ServiceOrderLinkGenerator {
    /**
     * Service type codes: even values target the departure airport (ADEP) and odd values the
     * destination (ADES), in pairs for fuel, handling and other.
     */
    public final static int FUEL_AT_ADEP = 0;
    public final static int FUEL_AT_ADES = 1;
    public final static int HANDLING_AT_ADEP = 2;
    public final static int HANDLING_AT_ADES = 3;
    public final static int OTHER_AT_ADEP = 4;
    public final static int OTHER_AT_ADES = 5;
    /**
     * Matched case-insensitively as a substring of the aircraft's fuel type, so "Jet A-1" counts
     * as jet and "AVGAS" does not.
     */
    public static final String FUEL_TYPE_JET = "JET";
    public static final String TAG = ServiceOrderLinkGenerator.class.getSimpleName();

    /**
     * Uses a precision of 11 for the fuel capacity conversion.
     */
    public static String generateUrl(@NonNull PlanData plan, @IntRange(from=0, to=3) int type, Aircraft aircraft) {
        return generateUrl(plan, type, aircraft, 11);
    }

    /**
     * The name carries its own separator, such as "&dl_model=". A null or empty value adds
     * nothing. Encoded spaces become "+", so "Piper PA-28" is sent as "Piper+PA-28".
     */
    public static void addParameter(StringBuilder url, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        url.append(name)
                .append(Uri.encode(value).replace("%20", "+"));
    }

    /**
     * Numeric values are appended as Java prints them, without encoding.
     */
    public static void addParameter(StringBuilder url, String name, long value) {
        url.append(name)
                .append(value);
    }

    /**
     * A double keeps its decimal point, so 0D is written as "0.0".
     */
    public static void addParameter(StringBuilder url, String name, double value) {
        url.append(name)
                .append(value);
    }

    /**
     * Any code outside 0 to 5 throws IllegalArgumentException, and generateUrl passes this to its
     * caller.
     */
    public static String getAirportIcao(PlanData plan, int type) {
        switch (type) {
            case FUEL_AT_ADEP:
            case HANDLING_AT_ADEP:
            case OTHER_AT_ADEP:
                return plan.getAdep();
            case FUEL_AT_ADES:
            case HANDLING_AT_ADES:
            case OTHER_AT_ADES:
                return plan.getAdes();
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * The returned template takes the ICAO code through String.format in generateUrl.
     */
    public static String getUrlBasedOnType(int type) {
        switch (type) {
            case FUEL_AT_ADEP:
            case FUEL_AT_ADES:
                return CommonUrls.OPEN_ORDER_FUEL;
            case HANDLING_AT_ADEP:
            case HANDLING_AT_ADES:
                return CommonUrls.OPEN_ORDER_HANDLING;
            case OTHER_AT_ADEP:
            case OTHER_AT_ADES:
                return CommonUrls.OPEN_AIRPORT;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    public static String generateUrl(@NonNull PlanData plan,
                                     @IntRange(from=0, to=3) int type,
                                     Aircraft aircraft,
                                     int precision) {
        // Builds the service order link, passing flight and aircraft details as query parameters

        // ICAO code
        String icao = getAirportIcao(plan, type);

        // An airport code of ZZZZ, in any case, or a missing aircraft returns the fixed
        // CommonUrls.open_fuel link before any template is formatted.
        if ("ZZZZ".equalsIgnoreCase(icao) || aircraft == null) {
            return CommonUrls.open_fuel;
        }

        // URL based on service type
        StringBuilder url = new StringBuilder(String.format(Locale.US, getUrlBasedOnType(type), icao));
        // Airport pages carry only the ICAO code and no query string.
        if (type == OTHER_AT_ADEP || type == OTHER_AT_ADES) {
            return url.toString();
        }
        // Combines the date of flight and EOBT into a Calendar, then converts milliseconds to Unix
        // seconds.
        String eobt = Long.toString(Utils.getTimeFromEOBTAndDOF(plan.getDOF(), plan.getEOBT()).getTimeInMillis() / 1000);

        if (aircraft != null) {
            String registeredAircraftNumber = aircraft.getTailNumber();
            // When a tail number is present it becomes the first query parameter; otherwise only
            // "?" opens the query.
            if (!TextUtils.isEmpty(registeredAircraftNumber)) {
                url.append("?dl_tail=").append(registeredAircraftNumber);
            } else {
                url.append('?');
            }
            addParameter(url, "&dl_manufacturer=", aircraft.getManufacturer());
            addParameter(url, "&dl_model=", aircraft.getModel());
            addParameter(url, "&dl_eobt=", eobt);
            try {
                String et = plan.getEET();
                String[] hoursAndMinutes = new String[0];
                // EET is accepted as "HH:MM" or "HHMM". With any other form the array stays empty,
                // indexing it throws, and the catch below logs the error.
                if (et.contains(":")) {
                    hoursAndMinutes = et.split(":");
                } else if (et.length() == 4) {
                    // 0406
                    hoursAndMinutes = new String[]{et.substring(0, 2), et.substring(2, 4)};
                }
                if (hoursAndMinutes[0].length() == 2 && hoursAndMinutes[1].length() == 2) {
                    // Example: EET "0406" gives 4*3600 + 6*60 = 14760 seconds, added to EOBT to
                    // get the ETA.
                    long eet = (Integer.parseInt(hoursAndMinutes[0]) * 60 * 60 + Integer.parseInt(hoursAndMinutes[1]) * 60) + Long.parseLong(eobt);

                    // dl_time is EOBT for departure orders and ETA for destination orders, while
                    // dl_eta is always sent.
                    String eetTime = eobt;
                    // ADES
                    if (type == FUEL_AT_ADES || type == HANDLING_AT_ADES) {
                        eetTime = Long.toString(eet);
                    }

                    addParameter(url, "&dl_eta=", Long.toString(eet));
                    addParameter(url, "&dl_time=", eetTime);
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "EOBT calculation error: " + e.getMessage());
            }

            // Airport-page types returned earlier, so each type reaching this switch sets a role.
            String role = "";
            switch (type) {
                case FUEL_AT_ADEP:
                case HANDLING_AT_ADEP:
                    role = "adep";
                    break;
                case FUEL_AT_ADES:
                case HANDLING_AT_ADES:
                    role = "ades";
                    break;
            }
            addParameter(url, "&dl_role=", role);

            addParameter(url, "&dl_flight_id=", plan.getPlanId());

            AircraftFuel aircraftFuel = aircraft.getFuel();
            // Fuel parameters are added only when a fuel type is set; fuel_type is 0 for jet and 1
            // otherwise.
            if (aircraftFuel != null && !TextUtils.isEmpty(aircraftFuel.getFuelType())) {
                boolean jet = aircraftFuel.getFuelType().toUpperCase().contains(FUEL_TYPE_JET);
                addParameter(url, "&fuel_type=", !jet ? 1 : 0);

                // Converts the capacity to US gallons at the given precision; the pair's first
                // element holds the units that describe the result.
                Pair<AircraftFuel.UNITS, Double> usgFuel = FuelConversion.Companion.convertToUSG(jet,
                        aircraft.getFuel().getUnits(),
                        aircraft.getFuel().getFuelCapacity(),
                        precision);

                addParameter(url, "&dl_fuel_capacity=", usgFuel.second);
                AircraftFuel.UNITS units = usgFuel.first;

                if (units != null) {
                    addParameter(url, "&dl_fuel_units=", units.getId());
                }

                // Quantity is always sent as 0.0.
                addParameter(url, "&dl_fuel_quantity=", 0D);
            }
            MassBalance mb = aircraft.getMassBalance();
            if (mb != null) {
                addParameter(url, "&dl_mtom=", mb.getMtom());

                if (mb.getMassUnits() != null) {
                    addParameter(url, "&dl_mass_units=", mb.getMassUnits().getId());
                }
            }
        }
        if (aircraft.getField18() != null) {
            addParameter(url, "&dl_ac_operator=", aircraft.getField18().getOperator());
        }
        // POB is added only when the plan's P value parses as an int; a null or non-numeric value
        // throws NumberFormatException and is skipped.
        try {
            int pob = Integer.parseInt(plan.getField19().getP());
            addParameter(url, "&dl_pob=", pob);
        } catch (NumberFormatException nfe) {
            // NO-OP
        }
        return url.toString();
    }
}
