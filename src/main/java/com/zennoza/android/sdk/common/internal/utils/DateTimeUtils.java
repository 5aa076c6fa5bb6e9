package com.zennoza.android.sdk.common.internal.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers, in the device's time zone.
 */
public class DateTimeUtils {

    /**
     * Hour of the day at which "morning" starts.
     */
    private static final int MORNING_HOUR = 8;

    private DateTimeUtils() {
    }

    /**
     * @return 08:00:00.000 local time of the day after the given date
     */
    public static Date getNextDayMorning(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to the day rolls over the month and year, e.g. 31 Dec to 1 Jan. The hour is set
        // after the add, so 23:30 also gives the next day at 08:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, MORNING_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
