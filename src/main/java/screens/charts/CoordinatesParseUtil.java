/*
 * Validates and converts latitude and longitude strings written as digits followed by a hemisphere
 * letter. Whole degrees, degrees with minutes, and degrees with minutes and seconds are accepted.
 * Latitude uses two degree digits and N/S, while longitude uses three and W/E. The validators pick
 * a pattern by exact length. parseCoordinate turns the text into signed decimal degrees.
 */
package screens.charts;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.LogUtils;

public class CoordinatesParseUtil {

  public static final String TAG = CoordinatesParseUtil.class.getSimpleName();
  /**
   * find() is unanchored, but each pattern's fixed width equals the length checked before it is
   * used, so a match covers the whole string.
   */
  public final static Pattern PATTERN_H_LAT = Pattern.compile("(\\d{2})([NS])");
  public static final Pattern PATTERN_H_LON = Pattern.compile("(\\d{3})([WE])");
  public static final Pattern PATTERN_HM_LAT = Pattern.compile("(\\d{2})(\\d{2})([NS])");
  public static final Pattern PATTERN_HM_LON = Pattern.compile("(\\d{3})(\\d{2})([WE])");
  public static final Pattern PATTERN_HMS_LAT = Pattern.compile("(\\d{2})(\\d{2})(\\d{2})([NS])");
  public static final Pattern PATTERN_HMS_LON = Pattern.compile("(\\d{3})(\\d{2})(\\d{2})([WE])");
  public static final int LAT_ABS_MAX_VALUE = 90;
  public static final int LON_ABS_MAX_VALUE = 180;

  /**
   * Accepted lengths are 3, 5 and 7, as in "45N", "4530N" and "453015N".
   */
  public boolean isValidLat(final String lat) {
    return isValidDegrees(lat, 3, PATTERN_H_LAT, 5, PATTERN_HM_LAT,
        7, PATTERN_HMS_LAT, LAT_ABS_MAX_VALUE);
  }

  public boolean isValidLon(final String lon) {
    // Accepted lengths are 4, 6 and 8, as in "007E", "00730E" and "0073015E".
    return isValidDegrees(lon, 4, PATTERN_H_LON, 6, PATTERN_HM_LON,
        8, PATTERN_HMS_LON, LON_ABS_MAX_VALUE);
  }

  private boolean isValidDegrees(final String degree, final int hLength,
      final Pattern hPattern, final int hmLength, final Pattern hmPattern,
      final int hmsLength, final Pattern hmsPattern, final int maxValue) {
    boolean isValid = false;
    boolean matchFound;
    Matcher matcher;

    if (degree.length() == hLength) {
      matcher = hPattern.matcher(degree);
    } else if (degree.length() == hmLength) {
      matcher = hmPattern.matcher(degree);
    } else if (degree.length() == hmsLength) {
      matcher = hmsPattern.matcher(degree);
    } else {
      LogUtils.LOGD(TAG, "unknown coordinate.");
      return false;
    }
    matchFound = matcher.find();

    if (matchFound) {
      // Only group 1, the degrees, is compared with the maximum. For example, "95N" matches the
      // pattern but 95 > 90, so it returns false.
      String valueString = matcher.group(1);
      Double value;
      try {
        value = Double.valueOf(Double.parseDouble(valueString));
        if (Math.abs(value) > maxValue){
          return isValid;
        }
      } catch (Exception e) {
        return isValid;
      }
    }
    isValid = matchFound;
    return isValid;
  }

  /**
   * Expects at least one character, since the last one is taken as the hemisphere. Any letter
   * other than N or S falls into the longitude branch. Non-digit text throws
   * NumberFormatException.
   */
  public static double parseCoordinate(@NonNull final String coordinate) {
    String appendix = coordinate.substring(coordinate.length() - 1);
    String coordString = coordinate.substring(0, coordinate.length() - 1);

    double degree = 0;
    double min = 0;
    double sec = 0;

    if (TextUtils.equals(appendix, "N") || TextUtils.equals(appendix, "S")) {// latitude
      switch (coordString.length()) {
        case 2:
          degree = Double.parseDouble(coordString);
          break;
        case 4:
          degree = Double.parseDouble(coordString.substring(0, 2));
          min = Double.parseDouble(coordString.substring(2));
          break;
        case 6:
          degree = Double.parseDouble(coordString.substring(0, 2));
          min = Double.parseDouble(coordString.substring(2, 4));
          sec = Double.parseDouble(coordString.substring(4));
          break;
        default:
          // An unsupported length only logs, so the result is 0, or -0.0 for S or W.
          LogUtils.LOGD(TAG, "unknown lat: " + coordString);
      }
    } else {//longitude
      switch (coordString.length()) {
        case 3:
          degree = Double.parseDouble(coordString);
          break;
        case 5:
          degree = Double.parseDouble(coordString.substring(0, 3));
          min = Double.parseDouble(coordString.substring(3));
          break;
        case 7:
          degree = Double.parseDouble(coordString.substring(0, 3));
          min = Double.parseDouble(coordString.substring(3, 5));
          sec = Double.parseDouble(coordString.substring(5));
          break;
        default:
          LogUtils.LOGD(TAG, "unknown lon: " + coordString);
      }
    }
    // Minutes and seconds are turned into seconds and then into degrees. "4530N" gives 45 +
    // 1800/3600 = 45.5, and "0073015W" gives 7 + 1815/3600 ≈ 7.5042, which is then negated.
    double result = degree + (min * 60 + sec) / 3600;
    if (TextUtils.equals(appendix, "W") || TextUtils.equals(appendix, "S")) {
      result *= -1.0;
    }

    return result;
  }
}
