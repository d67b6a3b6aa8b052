/*
 * Checks DateHelper's formatting: zero and negative timestamps give an empty string, a positive
 * timestamp formats the same as the Date overload with English, and times use a twelve-hour clock
 * with AM or PM.
 */
package com.mivafen.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class DateHelperTest {

    @Test
    public void onlyPositiveTimestampsAreFormatted() {
        assertEquals("", DateHelper.time(0L));
        assertEquals("", DateHelper.shortDate(-1L));
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 13, 5);
        // The long overload must match the Date overload called with Locale.ENGLISH.
        assertEquals(DateHelper.shortDate(calendar.getTime(), Locale.ENGLISH),
                DateHelper.shortDate(calendar.getTimeInMillis()));
    }

    @Test
    public void timeIsOnTheTwelveHourClock() {
        Locale before = Locale.getDefault();
        // US is set so AM/PM is predictable: 13:05 becomes "01:05 PM". The finally block restores
        // the default for later tests.
        Locale.setDefault(Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2024, Calendar.MARCH, 5, 13, 5);
            assertEquals("01:05 PM", DateHelper.time(calendar.getTimeInMillis()));
        } finally {
            Locale.setDefault(before);
        }
    }
}
