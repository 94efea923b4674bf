/*
 * Checks PlanDraftValidator.isValid on a PlanDraft that fillForm builds before each test so that
 * it passes a save. Each test then changes one field or a few and expects the matching RESULT_
 * code. isValid returns a single code, so when two fields are wrong the test sees only the one
 * checked first. FILE_PLAN also needs a commander and a phone number, which SAVE_PLAN does
 * without.
 */
package com.DradeNor.activity.quickfile.validator;

import static com.DradeNor.activity.quickfile.validator.PlanDraftValidator.ACTION_FOR_VALIDATE.FILE_PLAN;
import static com.DradeNor.activity.quickfile.validator.PlanDraftValidator.ACTION_FOR_VALIDATE.SAVE_PLAN;
import static org.junit.Assert.assertEquals;

import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Checks a quick-file draft the way Save and File do before a plan goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class PlanDraftValidatorTest {
    private final PlanDraftValidator validator = new PlanDraftValidator();
    private PlanDraft draft;

    /**
     * Builds an airport that uses its ICAO code as its name and in its urn, so only the code and
     * position differ between airports.
     */
    private static Airport airport(String icao, double lat, double lon) {
        return new Airport(1, icao, "", icao, lat, lon, "", "", "M", "CIV", "VFR", "urn:" + icao, "", "");
    }

    @Before
    public void fillForm() {
        // A new draft before each test keeps changes from one test out of the next.
        draft = new PlanDraft();
        draft.setADEP(AirportRoutePartCreator.Companion.toAirportPart(airport("EGKB", 51.33, 0.03)));
        draft.setADES(AirportRoutePartCreator.Companion.toAirportPart(airport("LFAT", 50.51, 1.62)));
        draft.setAircraft(new Aircraft("42", "Piper", "PA-28", "P28A", "GABCD", "", "", "", "", "", "L",
                null, null, 0, null, null, null, null));
        draft.setSpeed("N0110");
        draft.setFlightLevel("A045");
        draft.setPOB("2");
        draft.setEndurance("04:30");
        draft.setEET("01:05");
    }

    private int save() {
        return validator.isValid(draft, SAVE_PLAN);
    }

    private int file() {
        return validator.isValid(draft, FILE_PLAN);
    }

    @Test
    public void saveThenFileNeedsCommanderAndPhone() {
        assertEquals(PlanDraftValidator.RESULT_VALID, save());
        assertEquals(PlanDraftValidator.RESULT_INVALID_COMMANDER, file());
        draft.setCommander("J SMITH");
        assertEquals(PlanDraftValidator.RESULT_INVALID_PHONE, file());
        draft.setPhone("12345678");
        assertEquals(PlanDraftValidator.RESULT_INVALID_PHONE, file());
        draft.setPhone("+4412345678");
        assertEquals(PlanDraftValidator.RESULT_VALID, file());
    }

    @Test
    public void firstFailingFieldWins() {
        // With both destination and speed broken, the destination code comes back, so the
        // destination is checked before the speed.
        draft.setADES(null);
        draft.setSpeed("");
        assertEquals(PlanDraftValidator.RESULT_INVALID_ADES, save());
        // A destination at latitude 0 is still rejected as a destination.
        draft.setADES(AirportRoutePartCreator.Companion.toAirportPart(airport("LFAT", 0, 1.62)));
        assertEquals(PlanDraftValidator.RESULT_INVALID_ADES, save());
        draft.setADES(AirportRoutePartCreator.Companion.toAirportPart(airport("LFAT", 50.51, 1.62)));
        assertEquals(PlanDraftValidator.RESULT_INVALID_SPEED, save());
    }

    @Test
    public void speedLevelAndCounts() {
        // Each pair holds a speed and the code the save must return, written as a digit string and
        // parsed at the assertion. The speed also serves as the failure message.
        String[][] speeds = {{"N5", "6"}, {"N05", "0"}, {"0120", "0"}, {"N000", "6"}, {"K0200", "6"}};
        for (String[] s : speeds) {
            draft.setSpeed(s[0]);
            assertEquals(s[0], Integer.parseInt(s[1]), save());
        }
        draft.setSpeed("N0110");
        // V rules take VFR or a level; I rules take no V forms
        for (String ok : new String[]{"vfr", "F095", "45"}) {
            draft.setFlightLevel(ok);
            assertEquals(ok, PlanDraftValidator.RESULT_VALID, save());
        }
        // A zero level, a letter with no digits, a lower-case f and four digits are each rejected.
        for (String bad : new String[]{"F000", "F", "f350", "F1234"}) {
            draft.setFlightLevel(bad);
            assertEquals(bad, PlanDraftValidator.RESULT_INVALID_LVL, save());
        }
        draft.setFlightRule("I", false);
        draft.setFlightLevel("VF");
        assertEquals(PlanDraftValidator.RESULT_INVALID_LVL, save());
        draft.setFlightLevel("F120");
        // Zero, 1000 and a non-number are rejected as people on board, while 999 is kept for the
        // checks that follow.
        for (String pob : new String[]{"0", "1000", "x"}) {
            draft.setPOB(pob);
            assertEquals(pob, PlanDraftValidator.RESULT_INVALID_POB, save());
        }
        draft.setPOB("999");
        // An endurance with a one-digit hour is rejected, and an EET with a dash in place of the
        // colon is rejected.
        draft.setEndurance("4:30");
        assertEquals(PlanDraftValidator.RESULT_INVALID_ENDURANCE, save());
        draft.setEndurance("04:30");
        draft.setEET("01-05");
        assertEquals(PlanDraftValidator.RESULT_INVALID_EET, save());
    }

    @Test
    public void alternates() {
        // Two identical alternates get their own code. A three-letter second alternate fails as
        // ALT2, and no second alternate passes.
        draft.setAlternate1(airport("LFQQ", 50.56, 3.09));
        draft.setAlternate2(airport("LFQQ", 50.56, 3.09));
        assertEquals(PlanDraftValidator.RESULT_INVALID_ALTERNATES_ARE_EQUAL, save());
        draft.setAlternate2(airport("LFA", 50.0, 2.0));
        assertEquals(PlanDraftValidator.RESULT_INVALID_ALT2, save());
        draft.setAlternate2(null);
        assertEquals(PlanDraftValidator.RESULT_VALID, save());
    }
}
