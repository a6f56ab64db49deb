/*
 * Checks how Utility.updateServerTimeVar decides between the phone clock and a server time. A
 * server time close to System.currentTimeMillis leaves MyApplication on system time with no server
 * value. One far enough off switches the flag off and keeps the string as given.
 */
package com.ixtebex.app.global;

import com.ixtebex.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void serverTimeIsKeptOnlyWhenTheClockIsMoreThanFiveMinutesOff() {
        // A server time equal to now is within five minutes, so the app keeps using the system
        // clock.
        Utility.updateServerTimeVar(String.valueOf(System.currentTimeMillis()));
        assertTrue(MyApplication.USE_SYSTEM_DATE_TIME);
        assertNull(MyApplication.SERVER_DATE_TIME);

        // 1,000,000 ms is about 16.7 minutes ahead, past the five-minute limit, so the string is
        // stored unchanged.
        String ahead = String.valueOf(System.currentTimeMillis() + 1_000_000);
        Utility.updateServerTimeVar(ahead);
        assertFalse(MyApplication.USE_SYSTEM_DATE_TIME);
        assertEquals(ahead, MyApplication.SERVER_DATE_TIME);
    }
}
