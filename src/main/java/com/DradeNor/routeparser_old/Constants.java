/*
 * Shared constants for reading route text: four keyword strings, character lengths of latitude and
 * longitude fields at three precisions, and regular expressions whose groups capture each field's
 * digits and hemisphere letter separately.
 */
package com.DradeNor.routeparser_old;

public interface Constants {

    String IFR = "IFR";
    String VFR = "VFR";
    String STAY = "STAY";
    String DCT = "DCT";

    /**
     * Lengths include the hemisphere letter: 01N is 3 characters and 012E is 4.
     */
    int COORDINATE_LENGTH_H_LAT = 3;
    int COORDINATE_LENGTH_H_LON = 4;

    /**
     * With minutes added, 3510N is 5 characters and 06510E is 6.
     */
    int COORDINATE_LENGTH_HM_LAT = 5;
    int COORDINATE_LENGTH_HM_LON = 6;

    int COORDINATE_LENGTH_HMS_LAT = 7;
    int COORDINATE_LENGTH_HMS_LON = 8;
    /**
     * 15, the length of a full pair such as 351510N0651510E (7 + 8).
     */
    int COORDINATE_LENGTH_HMS = COORDINATE_LENGTH_HMS_LAT + COORDINATE_LENGTH_HMS_LON;



    //01N012E
    String REGEX_COORDINATE_H = "(\\d{2})([NS])(\\d{3})([WE])";       //gen
    String REGEX_COORDINATE_H_LAT = "(\\d{2})([NS])";
    String REGEX_COORDINATE_H_LON = "(\\d{3})([WE])";

    //3510N06510E
    String REGEX_COORDINATE_HM = "(\\d{2})(\\d{2})([NS])(\\d{3})(\\d{2})([WE])"; //gen
    String REGEX_COORDINATE_HM_LAT = "(\\d{2})(\\d{2})([NS])";
    String REGEX_COORDINATE_HM_LON = "(\\d{3})(\\d{2})([WE])";

    //351510N0651510E
    String REGEX_COORDINATE_HMS = "(\\d{2})(\\d{2})(\\d{2})([NS])(\\d{3})(\\d{2})(\\d{2})([WE])"; //gen
    String REGEX_COORDINATE_HMS_LAT = "(\\d{2})(\\d{2})(\\d{2})([NS])";
    String REGEX_COORDINATE_HMS_LON = "(\\d{3})(\\d{2})(\\d{2})([WE])";

}
