// Stand-in for a helper of the ad library, which cannot be had here: it makes the notification
// channel.
package com.google.android.gms.ads.internal.util;

import android.app.NotificationChannel;

public class j_2 {

    public static NotificationChannel a(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
