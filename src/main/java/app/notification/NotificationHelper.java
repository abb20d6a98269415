/*
 * Builds the app's notifications from one channel configuration. A NotificationBuilder holds the
 * channel settings. Its build() first registers the Android channel on API 26 and later if the
 * system lacks it, then returns a compat builder with icon, accent colour and sound. On older
 * versions, where channels do not exist, build() also sets priority and LED timing.
 * createContentIntent supplies the tap action that opens the app.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.theorytestukcarfree.R;
import com.bridemex.drivingtest.DrivingApp;
import com.bridemex.drivingtest.MainActivity;

public abstract class NotificationHelper {

    /**
     * Holds the settings for one channel; each setter returns the same object so a configuration
     * can be chained inside a static field initialiser.
     */
    private static class NotificationBuilder {

        String channelId;
        String name;
        /**
         * When nonzero, the string resource read through the app context is used as the channel's
         * display name instead of name.
         */
        int nameResId;
        /**
         * ARGB colour used for the channel LED, the notification accent and the pre-O lights; 0
         * leaves lights off on the channel.
         */
        int lightColor;
        boolean sound;
        int importance;


        /**
         * A lightColor of 0 means no lights.
         */
        public NotificationBuilder(String channelId) {
            this.lightColor = 0;
            this.importance = NotificationManager.IMPORTANCE_DEFAULT;
            this.channelId = channelId;
        }

        /**
         * Returns without action below API 26 or when the notification service is unavailable. An
         * existing channel is not recreated, so the fields here only take effect for a channel id
         * the system has not seen yet.
         */
        private void ensureChannel() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            Context context = DrivingApp.getInstance();

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (notificationManager == null) {
                return;
            }


            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            String localizedName = nameResId != 0 ? context.getString(nameResId) : name;

            if (channel == null) {

                channel = new NotificationChannel(channelId, localizedName, importance);
                // The sound flag is read here only when lightColor is nonzero.
                if (lightColor != 0) {
                    channel.enableLights(true);
                    channel.setLightColor(lightColor);                    // LED
                    if (sound) {
                        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        channel.setSound(soundUri, audioAttributes);
                    }
                }
                notificationManager.createNotificationChannel(channel);
            }

            channel.setName(localizedName);
        }

        /**
         * ensureChannel must run first, because on API 26 and later a notification posted to a
         * channel id that does not exist is not shown.
         */
        public NotificationCompat.Builder build() {
            ensureChannel();

            Context context = DrivingApp.getInstance();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(lightColor);

            if (sound) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(soundUri);
            }


            // Before API 26 the builder itself must carry importance and lights: high priority,
            // and the LED on for 500 ms and off for 2000 ms.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setLights(lightColor, 500, 2000);
            }

            return builder;

        }

        public NotificationBuilder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public NotificationBuilder setLightColor(int lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        public NotificationBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public NotificationBuilder setSound(boolean sound) {
            this.sound = sound;
            return this;
        }
    }

    /**
     * Evaluated when NotificationHelper is first initialised, so DrivingApp.getInstance() must
     * already return the application by then.
     */
    public static final NotificationBuilder testChannelConfig = new NotificationBuilder("com.theorytestukcarfree.Test")
            .setName("Test")
            .setLightColor(DrivingApp.getInstance().getResources().getColor(R.color.notification_color))
            .setSound(true)
            .setImportance(NotificationManager.IMPORTANCE_HIGH);

    /**
     * Refers to the same object, not a copy, so getNotification builds with the test channel's
     * settings.
     */
    public static final NotificationBuilder defaultChannelConfig = testChannelConfig;

    public static NotificationCompat.Builder getNotification() {
        return buildNotification(defaultChannelConfig);
    }

    public static NotificationCompat.Builder buildNotification(NotificationBuilder config) {
        return config.build();
    }

    /**
     * Prefers the package's launcher intent, so a tap opens the app the way the launcher would.
     * Falls back to an explicit MainActivity intent if the package manager returns none.
     */
    public static PendingIntent createContentIntent() {
        Context context = DrivingApp.getInstance();

        final Intent intent;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.theorytestukcarfree");

        if (launchIntent != null) {
            launchIntent.setPackage(null);
            intent = launchIntent;
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        int flags = 0;

        // API 31 and later require every PendingIntent to declare mutability; older versions get
        // flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        // With request code 0 and an equal intent, repeated calls return the same PendingIntent
        // rather than separate ones.
        return PendingIntent.getActivity(context, 0, intent, flags);
    }
}
