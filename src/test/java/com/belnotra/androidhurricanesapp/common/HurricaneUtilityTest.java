/*
 * Checks HurricaneUtility.UTCtoLocalTimeZone with the default zone set to Asia/Kolkata; the zone
 * saved when the test is built is put back afterwards.
 */
package com.belnotra.androidhurricanesapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class HurricaneUtilityTest {
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void rewritesEachHhmmUtcTimeIntoLocalTimeAndLeavesOtherTextAlone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // At UTC+5:30, 1500 becomes 8:30 PM and 0000 becomes 5:30 AM. "2460" (minute 60), "15:00"
        // and the five-digit "21000" stay as written.
        assertEquals("At 8:30 PM IST and 5:30 AM IST; 2460 UTC, 15:00 UTC and 21000 UTC stay",
                HurricaneUtility.UTCtoLocalTimeZone("At 1500 UTC and 0000 UTC; 2460 UTC, 15:00 UTC and 21000 UTC stay"));
        assertNull(HurricaneUtility.UTCtoLocalTimeZone(null));
    }
}
