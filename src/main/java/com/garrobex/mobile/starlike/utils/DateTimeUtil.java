/*
 * Formats the gap between two millisecond timestamps as a short label such as 3d, 5h or 12m.
 */
package com.garrobex.mobile.starlike.utils;

import android.content.Context;

public class DateTimeUtil {
    public static final long SEC_IN_MILLI = 1000;
    public static final long MIN_IN_MILLI = 60 * SEC_IN_MILLI;
    public static final long HOUR_IN_MILLI = 60 * MIN_IN_MILLI;
    public static final long DAY_IN_MILLI = 24 * HOUR_IN_MILLI;
    public static final long WEEK_IN_MILLI = 7 * DAY_IN_MILLI;
    public static final long MONTH_IN_MILLI = 30 * DAY_IN_MILLI;

    public static String getRelativeTimeShortFormatString(Context context, long dateTimeInMilli, long curTimeInMilli) {
        long diff = Math.abs(curTimeInMilli - dateTimeInMilli);
        StringBuilder timeText = new StringBuilder();

        // Direction is ignored, the largest unit strictly exceeded wins and the count is
        // truncated: 90 minutes gives 1h, exactly one day gives 24h, and one minute or less gives
        // now.
        if (diff > DAY_IN_MILLI)
            timeText.append(diff / DAY_IN_MILLI).append("d");
        else if (diff > HOUR_IN_MILLI)
            timeText.append(diff / HOUR_IN_MILLI).append("h");
        else if (diff > MIN_IN_MILLI)
            timeText.append(diff / MIN_IN_MILLI).append("m");
        else
            timeText.append("now");

        return timeText.toString();
    }
}
