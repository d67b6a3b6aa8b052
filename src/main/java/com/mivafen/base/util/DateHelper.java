package com.mivafen.base.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for date formatting.
 */
public class DateHelper {

    /**
     * Get time from date passed as a timestamp.
     *
     * @param date Date in UTC time.
     * @return String representation of the time.
     */
    public static String time(long date) {
        String subtitleString = "";

        // Zero and negative timestamps are treated as no date and yield an empty string, so the
        // epoch itself and earlier instants are never formatted.
        if (date > 0) {
            Date dat = new Date();
            dat.setTime(date);
            subtitleString = DateHelper.time(dat);
        }

        return subtitleString;
    }

    /**
     * Get short date from date passed as a timestamp.
     *
     * @param date Date in UTC time.
     * @return String representation of the date.
     */
    public static String shortDate(long date) {
        String subtitleString = "";

        // Same rule as time(long): only positive timestamps produce text, anything else returns an
        // empty string.
        if (date > 0) {
            Date dat = new Date();
            dat.setTime(date);
            // English is fixed here regardless of the device locale, so callers wanting localized
            // output must use shortDate(Date, Locale).
            subtitleString = DateHelper.shortDate(dat, Locale.ENGLISH);
        }

        return subtitleString;
    }

    /**
     * Short date pattern.
     *
     * @param date The date.
     * @param locale The locale.
     * @return Formatted date.
     */
    public static String shortDate(Date date, Locale locale) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        return df.format(date);
    }

    /**
     * Medium date format.
     *
     * @param date The date.
     * @param locale The date locale.
     * @return The formatted date.
     */
    public static String mediumDate(Date date, Locale locale) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return df.format(date);
    }

    /**
     * Medium date pattern.
     *
     * @param locale Locale for the date.
     * @return The formatted medium date.
     */
    public static String mediumDate(Locale locale) {
        // Uses the current instant in the default time zone.
        Date currentDate = Calendar.getInstance().getTime();
        return mediumDate(currentDate, locale);
    }

    /**
     * Formats date into hh:mm AM/PM(12hr).
     *
     * @param date The Date.
     * @return String formatted time.
     */
    public static String time(Date date) {
        // No locale is given, so the AM/PM marker follows the default locale; "hh" gives 12-hour
        // values 01 to 12, so 13:05 becomes "01:05 PM".
        return new SimpleDateFormat("hh:mm aa").format(date);
    }
}
