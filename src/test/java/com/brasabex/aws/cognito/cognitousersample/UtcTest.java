/*
 * Runs AppHelper's time, date and week-day conversions as plain JUnit tests, setting the JVM's
 * default zone before each one. The conversion follows the default zone. Each assertion in the
 * Tokyo test has a reverse assertion, so both directions are checked.
 */
package com.brasabex.aws.cognito.cognitousersample;

import static org.junit.Assert.assertEquals;

import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

/** The schedules' conversions between UTC and the phone's time zone, across midnight both ways. */
public class UtcTest {

    /**
     * Captured when the instance is built, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void eastOfUtcTheLocalDayIsTheNextOne() throws Exception {
        // 20:00 UTC plus nine hours is 05:00 on the next day. So 2026-12-31 becomes 2027-01-01,
        // and the week days 6 and 2 become 0 and 3, with 6 wrapping to 0.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));                 // UTC+9
        assertEquals("05:00", AppHelper.convertUTC2Time("20:00"));
        assertEquals("2027-01-01", AppHelper.convertUTC2Date("2026-12-31", "20:00"));
        assertEquals("[0,3]", AppHelper.convertUTC2Week(new JSONArray("[6,2]"), "20:00").toString());
        assertEquals("20:00", AppHelper.convertTime2UTC("05:00"));
        assertEquals("2026-12-31", AppHelper.convertDate2UTC("2027-01-01", "05:00"));
        assertEquals("[6,2]", AppHelper.convertWeek2UTC(new JSONArray("[0,3]"), "05:00").toString());
    }

    @Test
    public void withoutCrossingMidnightOnlyTheTimeMoves() throws Exception {
        // 12:00 local plus three hours is 15:00 UTC on the same day, so the date and week day stay
        // as they are.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));          // UTC-3
        assertEquals("15:00", AppHelper.convertTime2UTC("12:00"));
        assertEquals("2027-03-01", AppHelper.convertDate2UTC("2027-03-01", "12:00"));
        assertEquals("[6]", AppHelper.convertWeek2UTC(new JSONArray("[6]"), "12:00").toString());
    }
}
