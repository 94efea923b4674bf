/*
 * Static helpers for a flight-planning app: converting coordinates between decimal degrees and
 * compact degree-minute-second strings, computing bearings, distances and elapsed-time codes, and
 * naming a position relative to the nearest airport. Storage helpers resolve a writable root
 * folder through getStorage, which validates the saved preference and falls back to the app's
 * external files folder, saving that choice back through setStorageDirectory; the briefing-pack,
 * map and scratchpad paths are all built on that root. Time helpers format in UTC through their
 * own SimpleDateFormat instances or the shared HH:mm formatter, and error helpers turn HTTP status
 * objects into toasts on the application context.
 */
package utils;

import lorrevio.App;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import apinew.model.Status;

import com.DradeNor.DecimalUtils;
import com.DradeNor.R;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.AirportRoutePart;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.files.utils.StoragePathFormatter;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import screens.Flights.ZZZZ;
import screens.Flights.ZZZZ_EX;

public class Utils {

    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final int MAX_AIRPORT_SEARCH_RADIUS_KM = 1000;
    public static final int METERS_IN_KILOMETERS = 1000;
    public static final String VFR_FL = "VFR";
    public static final int VFR_FL_VALUE = 30;
    public static final String N = "N";

    public static final String S = "S";
    public static final String LOG_TAG = "Utils";
    /**
     * Shared by createTrackPointName and getFormattedTime; its zone is set to UTC in the static
     * block below.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_HH_MM = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Two fixed decimals with an optional integer part, e.g. 1.231 gives "1.24" once the rounding
     * mode below is applied.
     */
    public static final DecimalFormat dfDecimals = new DecimalFormat("##.00", DecimalUtils.DECIMAL_FORMAT_SYMBOLS);
    public static final int LATITUDE_DEGREE_DISTANCE_KM = 111;

    static {
        // Runs once at class load, so every use of the shared HH:mm formatter prints UTC rather
        // than the device zone.
        SIMPLE_DATE_FORMAT_HH_MM.setTimeZone(TimeZone.getTimeZone("UTC"));
        // UP rounds away from zero at the last kept decimal, so 1.231 becomes 1.24 and -1.231
        // becomes -1.24.
        dfDecimals.setRoundingMode(RoundingMode.UP);
    }

    public static final String E = "E";
    public static final String W = "W";


    /**
     * Chooses which regex groups parseCoordinates returns: latitude groups 1 and 2, or longitude
     * groups 3 and 4.
     */
    public enum LATLONG {LAT, LONG}

    /**
     * Parses "DDMMSS" plus hemisphere (6 digits, latitude) or "DDDMMSS" plus hemisphere (7 digits,
     * longitude), e.g. "512030N" gives 51 + (20*60 + 30)/3600 = 51.3417. A non-numeric body yields
     * 0, and any other digit count parses as 0 degrees. W or S in either letter case negates the
     * result. The input must hold at least one character, because the last one is always taken as
     * the hemisphere.
     */
    public static double DMSToDecimal(String DMS) {
        double decDegree = 0.0f;
        String locDirection = DMS.substring(DMS.length() - 1);
        String locDMS = DMS.substring(0, DMS.length() - 1);
        double degree, minutes, seconds;
        if (isNumeric(locDMS)) {
            if (locDMS.length() == 6) {
                degree = Double.parseDouble(locDMS.substring(0, 2));
                minutes = Double.parseDouble(locDMS.substring(2, 4));
                seconds = Double.parseDouble(locDMS.substring(4, 6));

            } else if (locDMS.length() == 7) {
                degree = Double.parseDouble(locDMS.substring(0, 3));
                minutes = Double.parseDouble(locDMS.substring(3, 5));
                seconds = Double.parseDouble(locDMS.substring(5, 7));
            } else {
                degree = minutes = seconds = 0.0f;
            }
            // Minutes and seconds are both turned into seconds and divided by 3600 to get the
            // fraction of a degree.
            decDegree = degree + ((minutes * 60) + seconds) / 3600;
        }
        if (locDirection.equalsIgnoreCase(W) || locDirection.equalsIgnoreCase(S)) {
            decDegree = 0.0f - decDegree;
        }

        return decDegree;
    }

    public static Bitmap RotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Initial great-circle bearing from point 1 to point 2. atan2 yields -180..180, and adding 360
     * then taking the remainder maps it to 0..360, e.g. (0,0) to (0,1) gives 90.
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);

        double lambda1 = Math.toRadians(lon1);
        double lambda2 = Math.toRadians(lon2);

        double y = Math.sin(lambda2 - lambda1) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(lambda2 - lambda1);
        double bearing = Math.atan2(y, x);

        return (Math.toDegrees(bearing) + 360.0) % 360.0;
    }

    /**
     * Only codes above 400 produce a toast, so 400 itself is silent, and 403 and 422 are left to
     * checkAndShowHttpErrorLogin. A null status does nothing.
     */
    public static void checkAndShowHttpError(Status error) {
        Context context = App.getAppContext();
        if (error == null) {
            return;
        }
        if (error.getCode() > 400) {
            if (error.getCode() != 403 && error.getCode() != 422) {
                Toast.makeText(context, "Server error: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Treats 403, 422 or the message "Forbidden" as a session problem and any other code above 400
     * as a server error; codes up to 400 and null are ignored.
     */
    public static void checkAndShowHttpErrorLogin(Status error) {
        Context context = App.getAppContext();
        if (error == null) {
            return;
        }
        if (error.getCode() > 400) {
            if (error.getCode() == 403 || error.getMessage().equals("Forbidden") || error.getCode() == 422) {
                Toast.makeText(context, "Not logged in, try to sign out and relogin. " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Server error: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * getBriefingPackDocsDir creates the pack folder as a side effect, so this check can leave an
     * empty folder behind.
     */
    public static boolean checkFlightDocExists(String uuidBrief, String docName) {

        File onlineRoot = new File(getBriefingPackDocsDir(uuidBrief), docName);
        return onlineRoot.exists();
    }

    /**
     * getBriefingPackUserDocsDir creates the user subfolder when it is absent, even though this
     * only tests for a file.
     */
    public static boolean checkFlightUserDocExists(String uuidBrief, String docName) {
        File userRoot = new File(getBriefingPackUserDocsDir(uuidBrief), docName);

        return userRoot.exists();

    }

    /**
     * The pattern accepts latitudes from -90 to 90 and longitudes from -180 to 180, with optional
     * sign and decimals, joined by a comma. The doubles are formatted with Java's default toString
     * before matching.
     */
    public static boolean checkLocation(double lat, double lng) {
        String pattern = "^[-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?),\\s*[-+]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$";
        return (lat + ", " + lng).matches(pattern);
    }

    public static boolean check_file_map_exists(String name) {
        // Maps live under the storage root resolved by getStorage, so a change of storage folder
        // moves where this looks.
        File file = new File(Utils.getStorage() + CommonUrls.localPathMaps + name);
        return file.exists();
    }

    /**
     * Reads with the platform default charset and appends "\n" after each line, so CRLF endings
     * become LF and non-empty output always ends with a newline. On a read error the text read so
     * far is returned. The stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Parses in the device's default time zone, not UTC, and returns whole seconds since the
     * epoch. A parse failure logs the error and returns 0.
     */
    public static int convertToUnix(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS, Locale.US);
        long unixTime = 0;
        try {
            unixTime = dateFormat.parse(date).getTime();
            unixTime = unixTime / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) unixTime;
    }

    /**
     * The marker name must be a decimal count of epoch milliseconds, otherwise Long.parseLong
     * throws; the result is that instant as HH:mm in UTC.
     */
    public static String createTrackPointName(MapObjectInfo info) {
        long lTrackPointName = Long.parseLong(info.getName());
        Date date = new Date(lTrackPointName);
        return SIMPLE_DATE_FORMAT_HH_MM.format(date);
    }

    @Deprecated
    public static String decimalToDMS(double coord, boolean isLatitude, boolean isWithSeconds) {
        String output = "", degrees = "", minutes = "", seconds = "";
        String latitudeHemisphere = (coord < 0) ? S : N;
        String longitudeHemisphere = (coord < 0) ? W : E;
        double valCoord = coord;
        double degreeFraction = (valCoord - (int) valCoord);
        valCoord = (valCoord < 0) ? (valCoord * -1) : valCoord;
        int wholeDegrees = (int) valCoord;
        degrees += ((isLatitude ? String.format(Locale.US, "%02d", wholeDegrees) : String.format(Locale.US, "%03d", wholeDegrees)));
        double totalMinutes = Math.abs(degreeFraction * 60);
        double minuteFraction = (totalMinutes - (int) totalMinutes);
        int wholeMinutes = (int) totalMinutes;
        wholeMinutes = (wholeMinutes < 0) ? (wholeMinutes *= -1) : wholeMinutes;
        minutes = String.format(Locale.US, "%02d", wholeMinutes);
        int wholeSeconds = (int) (minuteFraction * 60);
        wholeSeconds = (wholeSeconds < 0) ? (wholeSeconds *= -1) : wholeSeconds;
        if (isWithSeconds) {
            seconds = String.format(Locale.US, "%02d", wholeSeconds);
        }
        output += degrees + minutes;
        output += seconds;
        return ((isLatitude) ? output + latitudeHemisphere : output + longitudeHemisphere);
    }

    /**
     * Returns null when the bundled asset can't be opened; the caller owns the returned stream and
     * must close it.
     */
    public static InputStream defaultPDFChart(AssetManager assetManager) {
        try {
            return assetManager.open("no_pdf_chart.pdf");
        } catch (IOException e) {
            LogUtils.LOGET("defaultPDFChart", "Unable to get default pdf", e);
            return null;
        }

    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Spherical law of cosines: the central angle in degrees times 60 nautical miles times 1.1515
     * gives statute miles. "K" converts to kilometres and "N" to nautical miles; null or any other
     * unit leaves statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2,
                                  double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // Rounding can push the cosine just outside -1..1 for equal or antipodal points, which
        // would make acos return NaN.
        dist = Math.max(-1.0, Math.min(1.0, dist));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit != null && unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit != null && unit.equals("N")) {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * The point's time is epoch milliseconds, printed as UTC hours and minutes, e.g. 90 minutes
     * after midnight UTC gives "0130".
     */
    public static String get4DigitsDateFromLocationPoint(TrackPointLocation trackPointLocation) {
        Date date = new Date(trackPointLocation.getDateTime());
        SimpleDateFormat format = new SimpleDateFormat("HHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Builds storage root + briefing-pack docs path + uuid and creates the folders if needed; the
     * mkdirs result is not checked, so the returned folder may still not exist.
     */
    public static File getBriefingPackDocsDir(String uuidBrief) {
        File onlineRoot = new File(getStorage() + CommonUrls.localPathBPDocs + uuidBrief + "/");
        if (!onlineRoot.exists()) {
            onlineRoot.mkdirs();
        }
        return onlineRoot;
    }

    public static File getBriefingPackUserDocsDir(String uuidBrief) {
        File userRoot = new File(getStorage() + CommonUrls.localPathBPDocs + uuidBrief + "/user/");

        if (!userRoot.exists()) {
            userRoot.mkdirs();
        }
        return userRoot;
    }

    /**
     * Expects ten digits, year to minute, read as UTC; returns null when parsing fails.
     */
    public static Date getDateForEET(String convertedDate) {
        Date date = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyMMddHHmm", Locale.US);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = inputFormat.parse(convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Treats the hours as an offset from the epoch and prints it in UTC, e.g. 1.5 gives "01:30";
     * values of 24 or more wrap, so 25 gives "01:00".
     */
    public static String getFormattedTime(float hours) {
        return SIMPLE_DATE_FORMAT_HH_MM.format(new Date((long) (hours * 60 * 60 * 1000)));
    }

    /**
     * Reads the keys written by saveHomeLocation. Returns null if latitude or longitude is exactly
     * 0 or the description is empty, so a home point on the equator or prime meridian can't be
     * restored.
     */
    public static ZZZZ_EX getHomeLocation(Preferences prefs) {
        String desc = prefs.getString("home_location_desc", "");
        String icao = prefs.getString("home_location_icao", "");
        double lat = prefs.getFloat("home_location_lat", 0);
        double lon = prefs.getFloat("home_location_lon", 0);
        Location loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        ZZZZ_EX homeLoc = new ZZZZ_EX(desc, loc, icao);
        if (lat == 0 || lon == 0 || desc.length() == 0) {
            homeLoc = null;
        }
        return homeLoc;
    }

    /**
     * Metres spanned by one degree of longitude at the given latitude, measured by
     * Location.distanceTo; about 111 km at the equator and shrinking toward the poles.
     */
    public static float getLongitudeDegreeLength(double latitude) {
        Location loc1 = new Location("");
        loc1.setLatitude(latitude);
        loc1.setLongitude(0);

        Location loc2 = new Location("");
        loc2.setLatitude(latitude);
        loc2.setLongitude(1);

        return loc1.distanceTo(loc2);
    }

    public static ZZZZ getNameForAirport(AirportRoutePart airport, Location airportLocation) {

        // The preference is a float, with an integer resource as default; it is turned into a
        // String here and parsed back in madeNameForAirport.
        String snapRadiusPref = String.valueOf(SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getFloat(App.getAppContext().getResources().getString(R.string.keySnapToRadius), App.getAppContext().getResources().getInteger(R.integer.default_snap_value)));
        return madeNameForAirport(airport, snapRadiusPref, airportLocation);
    }

    /**
     * Widens the search box until an airport is found. kmInDegreeLongitude is really the degrees
     * of longitude spanning 1000 km, and 9.0 is the degrees of latitude spanning about 1000 km
     * (1000/111). Dividers 100, 10 and 1 give spans of about 10, 100 and 1000 km; at the equator
     * the first pass uses about 0.09 degrees each way. Returns null if nothing is found at 1000
     * km.
     */
    public static AirportRoutePart getNearestAirportByLocation(Location dep) {
        LogUtils.LOGD(LOG_TAG, "getNearestAirportByLocation started");
        AirportRoutePart nearestAirport = null;
        double lat, lon;
        float meterInLongitudeDegrees = getLongitudeDegreeLength(dep.getLatitude());
        float kmInDegreeLongitude = METERS_IN_KILOMETERS / (meterInLongitudeDegrees / 1000);

        double divider = 100;
        while (nearestAirport == null && divider >= 1) {
            lat = 9.0 / divider;
            lon = kmInDegreeLongitude / divider;
            nearestAirport = Db.getAirports().getNearestAirportByLocation(dep, lat, lon, Integer.MAX_VALUE);
            divider /= 10;
        }
        LogUtils.LOGD(LOG_TAG, "getNearestAirportByLocation finished");
        return nearestAirport;
    }

    /**
     * Returns null if the package manager can't resolve the app's own package name.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getScratchpadStorage() {
        // The folder is keyed by the hash of the current user's email, so each account gets its
        // own scratchpad under the storage root.
        return getStorage() + "/dradenor/scratchpad/user/" + UserInfo.getInstance().getEmail().hashCode() + "/";
    }

    /**
     * The saved path is used only while it exists, is a directory and is writable. Otherwise the
     * app's external files folder is formatted and passed to setStorageDirectory, which stores it
     * only if that folder passes the same checks. Every path helper here builds on this method.
     */
    public static String getStorage() {
        String storage = SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.STORAGE_PREFERENCE_ID).getString("storage_path", null);
        if (storage != null) {
            File storageFolder = new File(storage);
            if (!storageFolder.exists() || !storageFolder.isDirectory() || !storageFolder.canWrite()) {
                LogUtils.LOGW(LOG_TAG, "Saved storage not exist: " + storage);
                storage = null;
            }

        }
        if (storage == null) {
            storage = StoragePathFormatter.getPathToFiles(App.getAppContext().getExternalFilesDir(null).getAbsolutePath());
            Utils.setStorageDirectory(storage);
        }
        return storage;
    }

    /**
     * eobt and dof are joined in that order and parsed as year, month, day, hour and minute in two
     * digits each, GMT. Because the calendar is created before parsing, a parse failure returns
     * the current time rather than null.
     */
    public static Calendar getTimeFromEOBTAndDOF(String eobt, String dof) {
        Calendar cal = null;

        try {
            cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyMMddHHmm", Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTime(inputFormat.parse(eobt + dof));
        } catch (NullPointerException | ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Accepts anything Double.parseDouble does, including signs, exponents, "NaN", "Infinity" and
     * surrounding spaces. A null argument throws NullPointerException, which is not caught.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * The last character is the hemisphere and must be an uppercase N or S for latitude, E or W
     * for longitude; the rest must be numeric. For example "5120N" passes and "5120n" fails.
     */
    public static boolean isValidLoc(String resultString, boolean isLatitude) {
        String numberPart = "";
        String hemisphere = "";
        if (TextUtils.isEmpty(resultString)) {
            return false;
        }
        numberPart = resultString.substring(0, resultString.length() - 1);
        hemisphere = resultString.substring(resultString.length() - 1);
        LogUtils.LOGD("toastmessage", numberPart + " " + hemisphere);

        if (isLatitude) {
            if (isNumeric(numberPart) && (hemisphere.compareTo(S) == 0 || hemisphere.compareTo(N) == 0)) {
                return true;
            }
        } else {
            if (isNumeric(numberPart) && (hemisphere.compareTo(E) == 0 || hemisphere.compareTo(W) == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With snap radius "5", a distance of 5.3 NM counts as inside (5 + 0.49 = 5.49) and yields
     * "ICAO Name" at the airport's own location. At 5.6 NM it yields "6NM", a direction label and
     * the ICAO at airportLocation. Distances up to 1 NM get no 0.49 margin.
     */
    public static ZZZZ madeNameForAirport(AirportRoutePart ap, String snapRadiusPref, Location airportLocation) {

        StringBuilder out = new StringBuilder();
        float snapRadius = Float.parseFloat(snapRadiusPref);
        // The extra 0.49 makes the check compare against the value the "NM" text will round to, so
        // a name that would print as the snap radius still snaps.
        if (ap.getDistance() > 1) {
            snapRadius += 0.49;
        }

        ZZZZ namedLocation;
        if (ap.getDistance() <= snapRadius) {
            out.append(ap.getIcao()).append(" ").append(ap.getName());
            namedLocation = new ZZZZ(out.toString().trim(), ap.getLocation());
        } else {
            // Below 1 NM no distance is printed, only the direction and the name.
            if (ap.getDistance() >= 1) {
                out.append((int) Math.round(ap.getDistance())).append("NM ");
            }

            // Labels come from 22.5-degree bands over a -180..180 bearing; a bearing of 180 or
            // more, or below -180, matches no band and adds no label.
            if (ap.getBearing() >= 0 && ap.getBearing() < 22.5) {
                out.append("NNE ");
            } else if (ap.getBearing() >= 22.5 && ap.getBearing() < 45) {
                out.append("NE ");
            } else if (ap.getBearing() >= 45 && ap.getBearing() < 67.5) {
                out.append("ENE ");
            } else if (ap.getBearing() >= 67.5 && ap.getBearing() < 90) {
                out.append("EAST ");
            } else if (ap.getBearing() >= 90 && ap.getBearing() < 112.5) {
                out.append("ESE ");
            } else if (ap.getBearing() >= 112.5 && ap.getBearing() < 135) {
                out.append("SE ");
            } else if (ap.getBearing() >= 135 && ap.getBearing() < 157.5) {
                out.append("SSE ");
            } else if (ap.getBearing() >= 157.5 && ap.getBearing() < 180) {
                out.append("SOUTH ");
            } else if (ap.getBearing() >= -180 && ap.getBearing() < -157.5) {
                out.append("SSW ");
            } else if (ap.getBearing() >= -157.5 && ap.getBearing() < -135) {
                out.append("SW ");
            } else if (ap.getBearing() >= -135 && ap.getBearing() < -112.5) {
                out.append("WSW ");
            } else if (ap.getBearing() >= -112.5 && ap.getBearing() < -90) {
                out.append("WEST ");
            } else if (ap.getBearing() >= -90 && ap.getBearing() < -67.5) {
                out.append("WNW ");
            } else if (ap.getBearing() >= -67.5 && ap.getBearing() < -45) {
                out.append("NW ");
            } else if (ap.getBearing() >= -45 && ap.getBearing() < -22.5) {
                out.append("NNW ");
            } else if (ap.getBearing() >= -22.5 && ap.getBearing() < 0) {
                out.append("NORTH ");
            }

            // ICAO is preferred; the name is added after it only when getFileZ() is "1", and the
            // name stands alone only when the ICAO is null or empty.
            if (ap.getIcao() != null && ap.getIcao().length() != 0) {
                if (ap.getIcao() != null && ap.getIcao().length() > 0 && TextUtils.equals(ap.getFileZ(), "1")) {
                    out.append(ap.getIcao()).append(" ").append(ap.getName());
                } else if (ap.getIcao() != null && ap.getIcao().length() > 0) {
                    out.append(ap.getIcao());
                }
            } else {
                out.append(ap.getName());
            }

            namedLocation = new ZZZZ(out.toString().trim(), airportLocation);
        }

        LogUtils.LOGD("madeNameForAirport", "getNearestAirportByLocation getNameForAirport: " + namedLocation.toString());
        return namedLocation;
    }

    /**
     * Finds the first token such as "5120N00030W" or "512030N0003015W". A four-digit latitude or
     * five-digit longitude gets "00" seconds appended, so "5120N00030W" gives "512000N" or
     * "0003000W", the layout DMSToDecimal expects. Returns "" when nothing matches.
     */
    public static String parseCoordinates(String secCoordinate, LATLONG latOrLong) {
        Pattern compile = Pattern.compile("(\\d{4}|\\d{6})([NS])(\\d{5}|\\d{7})([WE])");
        String coord = "";
        Matcher matcher = compile.matcher(secCoordinate);

        if (matcher.find()) {
            coord = matcher.group(latOrLong.equals(LATLONG.LAT) ? 1 : 3);
            if (coord.length() <= 5) {
                coord = coord + "00";
            }
            coord += matcher.group(latOrLong.equals(LATLONG.LAT) ? 2 : 4);
        }
        return coord;
    }

    /**
     * Elapsed time from departure to destination as HHMM; a negative gap returns "0001". Hours are
     * not wrapped at 24 but capped at 99, while minutes wrap at 60, e.g. 2 h 5 min gives "0205"
     * and 120 h 5 min gives "9905".
     */
    public static String recalculateEET(TrackPointLocation trackPointAdep, TrackPointLocation trackPointAdes) {
        Date dateTrackPointAdep = new Date(trackPointAdep.getDateTime());
        Date dateTrackPointAdes = new Date(trackPointAdes.getDateTime());
        long diff = dateTrackPointAdes.getTime() - dateTrackPointAdep.getTime();
        if (diff < 0) {
            LogUtils.LOGE(LOG_TAG, "diff < 0 in recalcEET method. diff: " + diff + ", for dateTrackPointAdes: " + dateTrackPointAdes + ", and dateTrackPointAdep: " + dateTrackPointAdep);
            return "0001";
        }
        SimpleDateFormat format = new SimpleDateFormat("HHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int seconds = (int) (diff / 1000) % 60;
        int minutes = (int) ((diff / (1000 * 60)) % 60);
        long hours = (diff / (1000 * 60 * 60)) % 24;
        int hoursInt = (int) (diff / (1000 * 60 * 60));
        if (hoursInt >= 99) {
            hoursInt = 99;
        }
        return String.format(Locale.US, "%02d", hoursInt) + String.format(Locale.US, "%02d", minutes);
    }

    public static BigDecimal round(float d, int decimalPlace) {
        // Going through Float.toString keeps the float's short decimal form; new BigDecimal(0.1f)
        // would carry the full binary expansion into the rounding.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

    /**
     * Rounds half up to two decimals, e.g. 2.345f gives "2.35"; the division by 1.0 does not
     * change the value.
     */
    public static String roundPrice(float price) {
        return String.valueOf(round((float) (price / 1.0), 2));
    }

    /**
     * Coordinates are stored as floats, so about seven significant digits survive the round trip
     * through getHomeLocation.
     */
    public static void saveHomeLocation(ZZZZ_EX loc, Preferences prefs) {
        LogUtils.LOGD("zip", "saveHomeLocation: " + loc.desc + " " + loc.loc.getLatitude() + " " + loc.loc.getLongitude());
        prefs.putString("home_location_desc", loc.desc);
        prefs.putString("home_location_icao", loc.getICAO());
        prefs.putFloat("home_location_lat", (float) loc.loc.getLatitude());
        prefs.putFloat("home_location_lon", (float) loc.loc.getLongitude());
    }

    /**
     * Does nothing before Lollipop. The window must draw system bar backgrounds and must not use a
     * translucent status bar, or the colour is not applied.
     */
    public static void setStatusBarColor(Window window, int primaryColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primaryColor);
        }
    }

    /**
     * Saves the path only when it is an existing, writable directory; otherwise the earlier
     * preference stays unchanged.
     */
    public static void setStorageDirectory(String path) {

        Preferences globePreferences = SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.STORAGE_PREFERENCE_ID);
        File storageFolder = new File(path);
        if (!storageFolder.exists() || !storageFolder.isDirectory() || !storageFolder.canWrite()) {
            LogUtils.LOGW(LOG_TAG, "Saved storage not exist: " + path);
        } else {
            LogUtils.LOGD(LOG_TAG, "Setting storage path: " + path);
            globePreferences.putString("storage_path", path);
        }
    }

    /**
     * Only 15-character strings such as "512030N0003015W" are changed, losing seconds without
     * rounding to give "5120N00030W"; anything else is returned as is.
     */
    public static String trimSecondsFromCoordinate(String s) {
        if (s.length() == 15) {
            Pattern compile = Pattern.compile("(\\d{2})(\\d{2})(\\d{2})([NS])(\\d{3})(\\d{2})(\\d{2})([WE])");
            Matcher matcher = compile.matcher(s);

            if (matcher.find()) {
                s = matcher.group(1) + matcher.group(2) + matcher.group(4) + matcher.group(5) + matcher.group(6) + matcher.group(8);
            }
        }
        return s;
    }

    /**
     * Splits on single spaces and rewrites each 15-character coordinate word as
     * trimSecondsFromCoordinate does. String.replace changes every occurrence, so repeated words
     * are all shortened.
     */
    public static String trimSecondsFromRoute(String route) {
        Pattern compile = Pattern.compile("(\\d{2})(\\d{2})(\\d{2})([NS])(\\d{3})(\\d{2})(\\d{2})([WE])");
        String[] words = route.split(" ");
        for (String word : words) {
            if (word.length() == 15) {
                Matcher matcher = compile.matcher(word);
                if (matcher.find()) {
                    route = route.replace(word, matcher.group(1) + matcher.group(2) + matcher.group(4) + matcher.group(5) + matcher.group(6) + matcher.group(8));
                }
            }
        }
        return route;
    }

    /**
     * Root of all briefing packs, created on demand; the per-pack overload adds the uuid folder
     * below it.
     */
    public static File getBriefingPackDocsDir() {
        File onlineRoot = new File(getStorage() + CommonUrls.localPathBPDocs);
        if (!onlineRoot.exists()) {
            onlineRoot.mkdirs();
        }
        return onlineRoot;
    }

    /**
     * Same as the other overload but takes the snap radius directly, with the arguments in a
     * different order, instead of reading it from preferences.
     */
    public static ZZZZ getNameForAirport(AirportRoutePart ap, Location airportLocation, String snapRadiusPref) {
        return madeNameForAirport(ap, snapRadiusPref, airportLocation);
    }

    /**
     * Extracts both parts with parseCoordinates and converts each through DMSToDecimal, so
     * "5120N00030W" gives about 51.333 and -0.5.
     */
    public static Location parseCoordinates(String simpleNameForLocation) {
        String latitude = parseCoordinates(simpleNameForLocation, LATLONG.LAT);
        String longitude = parseCoordinates(simpleNameForLocation, LATLONG.LONG);
        double lat = DMSToDecimal(latitude);
        double longi = DMSToDecimal(longitude);
        Location loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(longi);
        return loc;
    }

    /**
     * Always includes seconds, e.g. "LAT 485123N LON 0022112E".
     */
    public static String decimalToDMS(double latitude, double longitude) {
        return "LAT " + decimalToDMS(latitude, true, true) + " LON " + decimalToDMS(longitude, false, true);
    }


}
