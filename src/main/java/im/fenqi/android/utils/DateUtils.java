package im.fenqi.android.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons against the device's current time and time zone.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Midnight at the start of the day that is dayOffset days away from today.
     */
    private static long startOfDay(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }

    /**
     * True when date falls on yesterday's calendar day.
     */
    public static boolean isYesterday(Date date) {
        long time = date.getTime();
        return time >= startOfDay(-1) && time < startOfDay(0);
    }

    /**
     * True when date is before the start of today.
     */
    public static boolean isBeforeToday(Date date) {
        return date.getTime() < startOfDay(0);
    }

    /**
     * True when date falls on tomorrow's calendar day.
     */
    public static boolean isTomorrow(Date date) {
        long time = date.getTime();
        return time >= startOfDay(1) && time < startOfDay(2);
    }

    /**
     * True when date is on the day after tomorrow or later.
     */
    public static boolean isAfterTomorrow(Date date) {
        return date.getTime() >= startOfDay(2);
    }

    /**
     * True when date is later than the current time.
     */
    public static boolean isAfterNow(Date date) {
        return date.getTime() > System.currentTimeMillis();
    }

    /**
     * True when today's hour:minute (seconds 0) is still later than the current time, that is,
     * when now is before that time of day.
     */
    public static boolean isAfterHMSTimeNow(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() > System.currentTimeMillis();
    }
}
