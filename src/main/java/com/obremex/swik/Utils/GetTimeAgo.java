/*
 * Turns a timestamp into a short English phrase measured against the current clock, in bands from
 * "just now" to whole days.
 */
package com.obremex.swik.Utils;

import android.app.Application;
import android.content.Context;

public class GetTimeAgo extends Application {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long totime, Context context) {

        // Values below 10^12 are taken as seconds and scaled to milliseconds, so 1,500,000,000
        // becomes 1,500,000,000,000.
        if (totime < 1000000000000L) {
            totime *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future and non-positive times give null, which callers must handle.
        if (totime > now || totime <= 0) {
            return null;
        }

        final long diff = now - totime;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
}
