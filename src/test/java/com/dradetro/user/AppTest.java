/*
 * Checks App's time-format helpers: a booking time loses its seconds, a server time shows in the
 * device's zone, and text that is not a time throws ParseException.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.ParseException;
import java.util.TimeZone;

public class AppTest {

    @Test
    public void bookingTimesLoseTheirSeconds() throws ParseException {
        assertEquals("14:30", App.convertIn24withoutSec("14:30:00"));
    }

    @Test
    public void serverTimesShowInLocalTime() throws ParseException {
        TimeZone saved = TimeZone.getDefault();
        // Dhaka is six hours ahead of UTC, so 10:30 showing as 16:30 means the server time is read
        // as UTC. The finally block puts the old default zone back so other tests are not
        // affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
        try {
            assertEquals("March 05, 2024, 16:30", App.convertInLocalTime("2024-03-05 10:30:00"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test(expected = ParseException.class)
    public void unreadableTimesThrowParseException() throws ParseException {
        App.convertInLocalTime("yesterday");
    }
}
