/*
 * Builds notification builders with the app icon, a title, a text, a raw-resource sound and a
 * vibration pattern, and returns them for the caller to post. Each constructor fills only one of
 * the two fields.
 */
package com.obremex.swik.Utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.obremex.swik.R;

public class Notification {
    Context context;
    NotificationCompat.Builder builder;

    public Notification(Context context) {
        this.context = context;
    }

    public Notification(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    /**
     * Uses the context argument, not the field, and replaces any builder passed to the
     * constructor; it does not post the notification.
     */
    public NotificationCompat.Builder notificationHello(String title,
                                                        String message, Context context) {

        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.logo_swik_final)
                .setContentTitle(title).setContentText(message);


        // sound from the app's raw resource smw_pause
        Uri alarmSound = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.smw_pause);
        builder.setSound(alarmSound);
        // wait 500ms, vibrate for 1000ms, wait 500ms,
        // vibrate for 1000ms, wait 500ms
        long[] pattern = {500, 1000, 500, 1000, 500};
        builder.setVibrate(pattern);
        return builder;
    }


}
