/*
 * Turns Unix-second timestamps and Date values into display text, day counts and event durations.
 * Most formatters are pinned to GMT, so the clock times they show equal the stored UTC times.
 * getLocalDateFormat and the minute fields in durationTime use the device zone instead. getLocale
 * prefers the locale stored in the app database once its helper exists.
 */
package com.teldelor.demo.tools;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.R;
import com.teldelor.demo.models.BaseEventModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeTools {

    public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;//(1000 * 60)
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;//(1000 * 60 * 60 * 1)
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;//(24 * 1000 * 60 * 60 * 1)

    /**
     * Created once at class load, so it keeps the locale that getLocale returned at that moment.
     */
    final static DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    /**
     * Truncates each instant to whole UTC days before subtracting. So 23:00 to 01:00 the next day
     * gives 1, while 00:10 to 23:50 of the same day gives 0. The result is negative when date2 is
     * earlier, and 0 when either date is null.
     */
    public static int daysDiff(Date date1, Date date2){
        int differenceIndays = 0;
        if( date1 != null && date2 != null) {
            long diff = date2.getTime() / DAY_MILLIS - date1.getTime() / DAY_MILLIS;
            differenceIndays = (int) diff;
        }
        return differenceIndays;
    }

    /**
     * Takes Unix seconds and formats them in GMT with the user locale, so 0 with the default
     * pattern gives 01 January 1970 in English.
     */
    public static String getDateFormat(long date, String pattern)
    {
        if (pattern == null) {
            pattern = "dd MMMM yyyy";
        }
        Locale locale = getLocale();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String outputData = dateFormat.format(new Date(1000 * date));
        return outputData;
    }

    /**
     * Always uses English month names, and the default pattern puts a dot before the year, as in
     * 01 January.1970.
     */
    public static String getDateFormat(Date date, String pattern)
    {
        if (pattern == null) {
            pattern = "dd MMMM.yyyy";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String outputData = dateFormat.format(date);
        return outputData;
    }

    /**
     * Formats the instant as device-local clock text, then parses that text as GMT. This keeps the
     * wall-clock reading but moves the instant: at UTC+2, 14:00 local becomes 14:00 GMT.
     * Milliseconds are dropped, and on a parse failure an unshifted copy is returned.
     */
    public static Date convertToGMTTime(Date date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", Locale.ENGLISH);
        Date outputDate = new Date(date.getTime());

        String dateString = dateFormatGmt.format(date);
        // Must come after the format call; setting the zone earlier would make the round trip
        // return the same instant.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            outputDate = dateFormatGmt.parse(dateString);
        }catch (ParseException e) {
            Crashlytics.logException(e);
        }
        return outputDate;
    }

    /**
     * @return current locale set by user or default system locale
     */
    public static Locale getLocale() {
        // Uses the system default until the database helper exists.
        Locale locale = Locale.getDefault();
        if (AppDelegate.getInstance().dbHelper != null)
            locale = AppDelegate.getInstance().dbHelper.getCurrentLocale();
        return locale;
    }

    /**
     * Both arguments are Unix seconds; with a US English locale, 3600 and 7200 give 1:00 AM - 2:00
     * AM.
     */
    public static String timeDiapasone(long startEvent, long endEvent )
    {
        String inputTime = "";

        Date startEventTime = new Date((long)startEvent * 1000);
        Date endEventTime = new Date((long)endEvent * 1000);

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        inputTime += format.format(startEventTime);
        inputTime += " - ";
        inputTime += format.format(endEventTime);

        return inputTime;
    }

    /**
     * The hours come from the elapsed time and the minutes from the device zone, while the clock
     * text below uses GMT, so an event across midnight keeps its length. For
     * example, 9:45 to 11:10 gives "1 hour 25 minutes". A zero part is omitted, and a value of
     * exactly 1 takes the singular string.
     */
    public static String durationTime(BaseEventModel m) {

        //start event
        Date startEventTime = new Date((long)m.startTime * 1000);
        //end event
        Date endEventTime = new Date((long)m.endTime * 1000);

        Calendar cal = GregorianCalendar.getInstance();

        Context context = AppDelegate.getInstance().getContext();
        String originalString = context.getString(R.string._duration_time);

        int startMinutes = 0;
        int endMinutes  = 0;

        cal.setTime(startEventTime);

        startMinutes = cal.get(Calendar.MINUTE);

        cal.setTime(endEventTime);

        endMinutes  = cal.get(Calendar.MINUTE);

        int durationMinutes = 0;
        int durationHours   = 0;

        // Elapsed whole minutes minus the minute-of-hour difference is a multiple of 60 when both
        // times share one zone offset. For 10:20 to 12:50 this gives 150 - 30 = 120, so 2 hours.
        // When the start minute is larger, the count overshoots by one hour, which is taken back
        // below.
        durationHours = (int) (((m.endTime / 60 - m.startTime / 60) - (endMinutes - startMinutes)) / 60);

        if ( startMinutes > endMinutes)
        {
            // Borrows an hour: 50 past to 5 past gives 60 - 50 + 5 = 15 minutes.
            durationMinutes = (int)( 60 - startMinutes + endMinutes );
            durationHours--;
        } else {
            durationMinutes = (int) (endMinutes - startMinutes);
        }

        // A negative hour count, which arises when the end precedes the start, is skipped just
        // like zero.
        if (durationHours > 0) {
            originalString += " " + durationHours + " " + ((durationHours > 1) ? context.getString(R.string.hours) : context.getString(R.string.hour));
        }
        if (durationMinutes> 0) {
            originalString += " " + durationMinutes + " " + ((durationMinutes > 1) ? context.getString(R.string.minutes) : context.getString(R.string.minute));
        }

        // Built on each call, so unlike the shared field it follows the current locale.
        final java.text.DateFormat format = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getLocale());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        originalString += "\n";
        originalString += format.format(startEventTime);
        originalString += " - ";
        originalString += format.format(endEventTime);

        return originalString;
    }

    /**
     * Uses the same UTC formatter in both directions, so the result is the same instant cut to
     * whole seconds. A parse failure returns an untruncated copy.
     */
    public static Date convertToLocalTime(Date date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", Locale.ENGLISH);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date outputDate = new Date(date.getTime());
        try {
            String dateString = dateFormatGmt.format(date);
            outputDate = dateFormatGmt.parse(dateString);
        }catch (ParseException e) {
            Log.d("DateUtils", "error: ", e);
        }
        return outputDate;
    }

    /**
     * Same round trip as convertToLocalTime, except that a parse failure is also sent to
     * Crashlytics.
     */
    public static Date convertToUTCTime(Date date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-M-yyyy hh:mm:ss a", Locale.ENGLISH);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date outputDate = new Date(date.getTime());
        String dateString = dateFormatGmt.format(date);

        try {
            outputDate = dateFormatGmt.parse(dateString);
        }catch (ParseException e) {
            Crashlytics.logException(e);
            Log.d("DateUtils", "error: ", e);
        }
        return outputDate;
    }

    /**
     * Keeps the device zone, so 0 in UTC-5 reads 31 December.1969 in English.
     */
    public static String getLocalDateFormat(long date, String pattern)
    {
        if (pattern == null) {
            pattern = "dd MMMM.yyyy";
        }
        Locale locale = getLocale();
        Date dateRes = new Date(1000 * date);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        String outputData = dateFormat.format(dateRes);
        return outputData;
    }
}
