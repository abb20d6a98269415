/*
 * Checks the reminder notification that NotificationHelper builds. It must be posted once, and its
 * channel must be created exactly once with high importance, lights, the app's notification color
 * and the default notification sound. Tapping it must open MainActivity.
 */
package app.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.RingtoneManager;

import com.bridemex.drivingtest.DrivingApp;
import com.bridemex.drivingtest.MainActivity;
import com.theorytestukcarfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void notificationPostsOnTheTestChannelAndOpensTheApp() {
        DrivingApp app = DrivingApp.getInstance();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The builder comes from getNotification; the title and content intent are set here before
        // posting.
        Notification notification = NotificationHelper.getNotification().setContentTitle("Practice")
                .setContentIntent(NotificationHelper.createContentIntent()).build();
        manager.notify(1, notification);
        // A second call must not add a channel, as the count of one below requires.
        NotificationHelper.getNotification();

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, manager.getNotificationChannels().size());
        NotificationChannel channel = manager.getNotificationChannel("com.theorytestukcarfree.Test");
        assertEquals("Test", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertEquals(app.getColor(R.color.notification_color), channel.getLightColor());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel.getSound());
        // The shadow exposes the Intent wrapped in the PendingIntent, whose component must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
