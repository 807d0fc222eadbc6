/*
 * Checks GetTimeAgo's wording across its ranges. It also checks that DialogUtils.CustomAlertDialog
 * returns a builder whose dialog holds the given view but is not shown until show() is called.
 */
package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obremex.swik.Utils.DialogUtils;
import com.obremex.swik.Utils.GetTimeAgo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The public helpers. */
public class UtilsTest extends AppTest {

    /**
     * These are lengths in milliseconds.
     */
    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * Gives the wording for a moment millisBefore milliseconds ago; a negative value lies in the
     * future.
     */
    private static String ago(long millisBefore) {
        Context context = RuntimeEnvironment.getApplication();
        return GetTimeAgo.getTimeAgo(System.currentTimeMillis() - millisBefore, context);
    }

    @Test
    public void timeAgoNamesEachRange() {
        long nowSeconds = System.currentTimeMillis() / 1000;
        // A timestamp in seconds is accepted too: 330 seconds back reads as 5 minutes ago.
        assertEquals("5 minutes ago", GetTimeAgo.getTimeAgo(nowSeconds - 330, RuntimeEnvironment.getApplication()));
        // A time one hour in the future gives null.
        assertNull(ago(-HOUR));
        assertEquals("just now", ago(10_000));
        assertEquals("a minute ago", ago(90_000));
        // Partial units are dropped: 49.5 minutes reads as 49 minutes, and 5.5 hours below as 5
        // hours.
        assertEquals("49 minutes ago", ago(49 * MINUTE + 30_000));
        assertEquals("an hour ago", ago(70 * MINUTE));
        assertEquals("5 hours ago", ago(5 * HOUR + 30 * MINUTE));
        // Thirty hours back reads as yesterday, while three days and one hour reads as 3 days.
        assertEquals("yesterday", ago(30 * HOUR));
        assertEquals("3 days ago", ago(3 * DAY + HOUR));
    }

    @Test
    public void customAlertDialogHoldsTheViewUnshown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new TextView(activity);
        AlertDialog dialog = DialogUtils.CustomAlertDialog(view, activity).create();
        assertFalse(dialog.isShowing());
        dialog.show();
        // After show(), the view's root is the dialog window's decor view, so the view became the
        // dialog's content.
        assertSame(dialog.getWindow().getDecorView(), view.getRootView());
    }
}
