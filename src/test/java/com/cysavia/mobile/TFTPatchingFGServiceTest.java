/*
 * Drives TFTPatchingFGService through Robolectric's ServiceController and reads what it posts
 * through ShadowNotificationManager. Id 1 is the ongoing progress notification, and id 2 is the
 * status notice left after the service ends. The static updateProgressInNotification and
 * stopService calls reach the running instance, but their effects show only after the main looper
 * is idled. InitializeLoc sets the texts the service uses and keeps them in static state between
 * runs.
 */
package com.cysavia.mobile;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TFTPatchingFGServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Passing nulls everywhere restores the default texts, so localized strings set by one test
     * cannot leak into the next.
     */
    @Before public void defaults() { TFTPatchingFGService.InitializeLoc(null, null, null, null, null, null, null); }

    private ServiceController<TFTPatchingFGService> start() {
        // Creates the service and then delivers one start command with flags 0 and startId 1,
        // which is what puts it in the foreground.
        return Robolectric.buildService(TFTPatchingFGService.class, new Intent(app, TFTPatchingFGService.class))
                .create().startCommand(0, 1);
    }

    private static String text(Notification n) {
        // Returns null for a missing notification, so a test can compare against an expected null;
        // reason 2 relies on this.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(EXTRA_TEXT));
    }

    private static String title(Notification n) {
        // Has no null check, so call it only on a notification known to exist.
        return n.extras.getCharSequence(EXTRA_TITLE).toString();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void startShowsProgressAndUpdatesIt() {
        TFTPatchingFGService service = start().get();
        Notification fg = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("0.0 MB / 0.0 MB (0%)", text(fg));
        assertEquals("Patching", title(fg));
        assertEquals(100, fg.extras.getInt(EXTRA_PROGRESS_MAX));
        // The mask also includes FLAG_AUTO_CANCEL, so this proves the progress notification is
        // ongoing and alert-once but not auto-cancel.
        assertEquals(FLAG_ONGOING_EVENT | FLAG_ONLY_ALERT_ONCE, fg.flags & (FLAG_ONGOING_EVENT | FLAG_ONLY_ALERT_ONCE | FLAG_AUTO_CANCEL));
        assertEquals("progress", fg.category);
        assertTrue(fg.shouldShowForegroundImmediately());
        NotificationChannel channel = manager.getNotificationChannel(fg.getChannelId());
        assertEquals("Background Patching", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        // 52428800 bytes / 1048576 = 50.0 MB and 104857600 / 1048576 = 100.0 MB. The percent 50 is
        // passed in directly rather than derived from the two sizes.
        TFTPatchingFGService.updateProgressInNotification(52428800L, 104857600L, 50);
        idle();
        assertEquals("50.0 MB / 100.0 MB (50%)", text(notifications.getNotification(1)));
        assertEquals(50, notifications.getNotification(1).extras.getInt(EXTRA_PROGRESS));
    }

    @Test
    public void stopReasonsGiveTheirStatusNotice() {
        // Indexed by stop reason 0 to 4; reason 2 leaves no status notice at all.
        String[] expected = {"TFT finished patching! Open app to play!", "Patching paused. Open the app to resume.",
                null, "Patching failed. Restart the app.", "Patching stopped because app closed"};
        for (int reason = 0; reason < expected.length; reason++) {
            ServiceController<TFTPatchingFGService> controller = start();
            // Each pass starts a new service, and starting clears the notice the previous pass
            // left under id 2.
            assertNull(notifications.getNotification(2)); // an earlier run's notice is cleared
            TFTPatchingFGService.stopService(reason);
            idle();
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
            assertTrue(shadowOf(controller.get()).isForegroundStopped());
            // After stopSelf and destroy, the foreground state ends and the progress notification
            // is removed along with it.
            assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
            Notification status = notifications.getNotification(2);
            assertEquals("reason " + reason, expected[reason], text(status));
            if (status != null) {
                // The status notice is auto-cancel and carries neither the ongoing flag nor the
                // alert-once flag.
                assertEquals(FLAG_AUTO_CANCEL, status.flags & (FLAG_AUTO_CANCEL | FLAG_ONGOING_EVENT | FLAG_ONLY_ALERT_ONCE));
                assertEquals("status", status.category);
            }
        }
        // after the service is gone, late updates and stops do nothing
        TFTPatchingFGService.updateProgressInNotification(1, 2, 3);
        TFTPatchingFGService.stopService(0);
        idle();
        // With no running instance, the progress update posts nothing, and the stop leaves the
        // reason-4 notice from the loop's last pass unchanged.
        assertNull(notifications.getNotification(1));
        assertEquals(expected[4], text(notifications.getNotification(2)));
    }

    @Test
    public void initializeLocKeepsDefaultsForEmptyStrings() {
        // The empty and null arguments keep their defaults: the channel name stays "Background
        // Patching", and reason 0 still shows the default finished text later.
        TFTPatchingFGService.InitializeLoc("Mise à jour", "", "Canal", "", "En pause", null, "");
        ServiceController<TFTPatchingFGService> controller = start();
        assertEquals("Mise à jour", title(shadowOf(controller.get()).getLastForegroundNotification()));
        NotificationChannel channel = manager.getNotificationChannel("tft_patching");
        assertEquals("Background Patching", channel.getName().toString());
        assertEquals("Canal", channel.getDescription());
        TFTPatchingFGService.stopService(1);
        idle();
        assertEquals("En pause", text(notifications.getNotification(2)));
        controller.destroy();
        start();
        TFTPatchingFGService.stopService(0);
        idle();
        assertEquals("TFT finished patching! Open app to play!", text(notifications.getNotification(2)));
    }

    @Test
    public void taskRemovedShowsAppClosedNoticeOnce() {
        ServiceController<TFTPatchingFGService> controller = start();
        // onTaskRemoved posts the app-closed notice without idling, removes the progress
        // notification, and stops the service.
        controller.get().onTaskRemoved(new Intent());
        assertEquals("Patching stopped because app closed", text(notifications.getNotification(2)));
        assertNull(notifications.getNotification(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        manager.cancel(2);
        // After the notice is cancelled by hand, neither a second onTaskRemoved nor destroy posts
        // it again, so it appears once per run.
        controller.get().onTaskRemoved(new Intent());
        controller.destroy();
        assertNull(notifications.getNotification(2));

        // killed by the system without a stop: onDestroy shows the notice
        start().destroy();
        assertEquals("Patching stopped because app closed", text(notifications.getNotification(2)));
    }

    @Test
    public void hextechDirectories() {
        // Files go under the app's files directory, and patching data goes under its no-backup
        // files directory.
        assertEquals(app.getFilesDir().getAbsolutePath(), TFTPatchingFGService.getHextechFilesBaseDirectory(app));
        assertEquals(app.getNoBackupFilesDir().getAbsolutePath(), TFTPatchingFGService.getHextechPatchingBaseDirectory(app));
    }
}
