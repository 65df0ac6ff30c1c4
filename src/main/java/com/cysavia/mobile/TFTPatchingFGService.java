/*
 * Runs a foreground service that keeps patching visible as a progress notification and replaces it
 * with a status notification when patching ends. Callers drive it through static entry points:
 * InitializeLoc sets the localized strings, updateProgressInNotification refreshes progress, and
 * stopService ends the service with a reason code. These entry points reach the running instance
 * through the shared self field, which onStartCommand sets and onDestroy clears. They post their
 * work to the main thread, so they can be called from any thread. The isStopped flag records
 * whether shutdown was requested on purpose; if the service is destroyed or its task removed
 * without that flag, an app-closed status notification is shown.
 */
package com.cysavia.mobile;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import java.io.File;

public class TFTPatchingFGService extends Service {
    private static final String TAG = "TFTPatchingFGService";
    private static final String NOTIFICATION_CHANNEL_ID = "tft_patching";
    /**
     * Progress and status use separate ids, so the final status notification survives removal of
     * the foreground progress notification.
     */
    private static final int NOTIFICATION_ID_PROGRESS = 1;
    private static final int NOTIFICATION_ID_STATUS = 2;
    /**
     * Foreground service type passed when starting foreground.
     */
    private static final int FGS_TYPE = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
    /**
     * Stop requests and progress updates run on the main looper, which orders them with the
     * lifecycle callbacks that also touch self and isStopped.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    // Different reasons the patching process stopped.
    private static final int STOP_REASON_COMPLETED = 0;
    private static final int STOP_REASON_PAUSED_METERED_CONNECTION = 1;
    /**
     * Has no branch in buildStatusNotification, so stopping with this reason posts no status
     * notification.
     */
    private static final int STOP_REASON_STOPPED = 2;
    private static final int STOP_REASON_ERROR = 3;
    private static final int STOP_REASON_APP_CLOSED = 4;

    private static final String DEFAULT_NOTIFICATION_TITLE = "Patching";
    private static final String DEFAULT_NOTIFICATION_CHANNEL_NAME = "Background Patching";
    private static final String DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION = "Teamfight Tactics Background Patching";
    private static final String DEFAULT_NOTIFICATION_COMPLETED_TEXT = "TFT finished patching! Open app to play!";
    private static final String DEFAULT_NOTIFICATION_PAUSED_TEXT = "Patching paused. Open the app to resume.";
    private static final String DEFAULT_NOTIFICATION_ERROR_TEXT = "Patching failed. Restart the app.";
    private static final String DEFAULT_NOTIFICATION_APP_CLOSED_TEXT = "Patching stopped because app closed";

    private static TFTPatchingFGService self = null;
    /**
     * These hold the built-in defaults until InitializeLoc replaces them, and are read each time a
     * notification or the channel is built.
     */
    private static String notificationTitle = DEFAULT_NOTIFICATION_TITLE;
    private static String notificationChannelName = DEFAULT_NOTIFICATION_CHANNEL_NAME;
    private static String notificationChannelDescription = DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION;
    private static String notificationCompletedText = DEFAULT_NOTIFICATION_COMPLETED_TEXT;
    private static String notificationPausedText = DEFAULT_NOTIFICATION_PAUSED_TEXT;
    private static String notificationErrorText = DEFAULT_NOTIFICATION_ERROR_TEXT;
    private static String notificationAppClosedText = DEFAULT_NOTIFICATION_APP_CLOSED_TEXT;
    /**
     * Set once shutdown has been handled, by stopServiceImpl or by the interrupted path, to
     * prevent a second app-closed notification; onStartCommand and onDestroy reset it.
     */
    private static boolean isStopped = false;

    public static void InitializeLoc(String p_Title, String p_ChannelName, String p_ChannelDescription, String p_Completed, String p_Paused, String p_Error, String p_AppClosed) {
        Log.i(TAG, String.format("Initializing localized strings: title=\"%s\", channelName=\"%s\", channelDescription=\"%s\", completedText=\"%s\", pausedText=\"%s\", errorText=\"%s\", appClosedText=\"%s\"", p_Title, p_ChannelName, p_ChannelDescription, p_Completed, p_Paused, p_Error, p_AppClosed));

        // Null or empty arguments keep the default; for example, an empty title leaves the default
        // title in place.
        notificationTitle = getInitializedString(p_Title, DEFAULT_NOTIFICATION_TITLE);
        notificationChannelName =  getInitializedString(p_ChannelName, DEFAULT_NOTIFICATION_CHANNEL_NAME);
        notificationChannelDescription = getInitializedString(p_ChannelDescription, DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION);
        notificationCompletedText = getInitializedString(p_Completed, DEFAULT_NOTIFICATION_COMPLETED_TEXT);
        notificationPausedText = getInitializedString(p_Paused, DEFAULT_NOTIFICATION_PAUSED_TEXT);
        notificationErrorText = getInitializedString(p_Error,  DEFAULT_NOTIFICATION_ERROR_TEXT);
        notificationAppClosedText = getInitializedString(p_AppClosed, DEFAULT_NOTIFICATION_APP_CLOSED_TEXT);
    }

    /**
     * Returns the actual path we use to store the downloaded HexTech files for the given context
     */
    public static String getHextechFilesBaseDirectory(Context context) {
        // An empty string is returned when the platform gives no directory.
        File hextechFilesBaseDirectory = context.getFilesDir();
        return (hextechFilesBaseDirectory != null) ? hextechFilesBaseDirectory.getAbsolutePath() : "";
    }

    /**
     * Returns the actual path we use to store temporary files when downloading or validating content the given context
     */
    public static String getHextechPatchingBaseDirectory(Context context) {
        // Uses the app directory that is excluded from automatic backup, returning an empty string
        // when none is given.
        File patchingFilesBaseDirectory = context.getNoBackupFilesDir();
        return (patchingFilesBaseDirectory != null) ? patchingFilesBaseDirectory.getAbsolutePath() : "";
    }

    private static PendingIntent buildLaunchPendingIntent(Context context) {
        // Null when the package has no launcher activity; notifications are then posted without a
        // tap action.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return null;
        }

        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_IMMUTABLE meets the API 31 rule that a mutability flag be given; UPDATE_CURRENT
        // reuses request code 0 and refreshes any existing pending intent.
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String buildProgressText(long downloadedBytes, long totalBytes, int progress) {
        // Example: 5242880 of 10485760 bytes at progress 50 formats as 5.0 MB / 10.0 MB (50%).
        double downloadedMB = downloadedBytes / (1024.0 * 1024.0);
        double totalMB = totalBytes / (1024.0 * 1024.0);
        return String.format("%.1f MB / %.1f MB (%d%%)", downloadedMB, totalMB, progress);
    }

    private static Notification buildProgressNotification(Context context, long downloadedBytes, long totalBytes, int progress) {
        if (context == null) {
            Log.w(TAG, "could not build progress notification since context is null");
            return null;
        }

        PendingIntent launchPendingIntent = buildLaunchPendingIntent(context);
        String progressText = buildProgressText(downloadedBytes, totalBytes, progress);
        // Progress uses a 0 to 100 scale. Alerting only once keeps repeated updates silent,
        // ongoing stops the user swiping it away, and IMMEDIATE shows it without the platform's
        // foreground delay.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setContentText(progressText)
                .setContentTitle(notificationTitle)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, progress, false)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        if (launchPendingIntent != null) {
            notificationBuilder.setContentIntent(launchPendingIntent);
        }
        return notificationBuilder.build();
    }

    private static Notification buildStatusNotification(Context context, int patchingStopReason) {
        if (context == null) {
            Log.w(TAG, "could not build status notification since context is null");
            return null;
        }

        int icon;
        String text;
        // Unrecognised reasons return null, so callers post nothing.
        switch (patchingStopReason) {
            case STOP_REASON_COMPLETED:
                icon = android.R.drawable.stat_sys_download_done;
                text = notificationCompletedText;
                break;

            case STOP_REASON_PAUSED_METERED_CONNECTION:
                icon = android.R.drawable.stat_sys_download;
                text = notificationPausedText;
                break;

            case STOP_REASON_ERROR:
                icon = android.R.drawable.stat_notify_error;
                text = notificationErrorText;
                break;

            case STOP_REASON_APP_CLOSED:
                icon = android.R.drawable.stat_notify_error;
                text = notificationAppClosedText;
                break;

            default:
                return null;
        }

        PendingIntent launchPendingIntent = buildLaunchPendingIntent(context);
        // Unlike the progress notification, this one is dismissed on tap and alerts every time it
        // is posted.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setContentText(text)
                .setContentTitle(notificationTitle)
                .setOnlyAlertOnce(false)
                .setSmallIcon(icon);
        if (launchPendingIntent != null) {
            notificationBuilder.setContentIntent(launchPendingIntent);
        }
        return notificationBuilder.build();
    }

    private static String getInitializedString(String p_ValueFromJava, String p_DefaultValue) {
        return (p_ValueFromJava != null && !p_ValueFromJava.isEmpty()) ? p_ValueFromJava : p_DefaultValue;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Foreground service is being destroyed.");
        // Patching was not stopped explicitly, so show the patch interrupted notification.
        if (!isStopped) {
            Log.i(TAG, "Showing patch interrupted notification from onDestroy.");
            handleInterruptedPatchingShutdown();
        }
        // Removes the foreground progress notification; the status notification uses a different
        // id and stays.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        // The flag is static and outlives this instance, so it is reset for the next start.
        isStopped = false;
        self = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Foreground service starting.");
        // Published before anything else so the static entry points and the notification builder
        // can use this instance.
        self = this;
        isStopped = false;
        createNotificationChannel(this);
        // Clears a status notification left from an earlier run before new progress is shown.
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID_STATUS);
        // Starts at zero, which reads 0.0 MB / 0.0 MB (0%).
        Notification progressNotification = buildProgressNotification(self, 0, 0, 0);
        try {
            // If promotion to the foreground throws, the failure is logged instead of crashing the
            // service.
            ServiceCompat.startForeground(this, NOTIFICATION_ID_PROGRESS, progressNotification, FGS_TYPE);
        }
        catch(Exception ex) {
            Log.e(TAG, "Failed to run patching service in the foreground", ex);
        }
        // Not sticky: the system does not recreate the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "Foreground service task was removed.");
        // Only show the patch interrupted notification the first time, guarded by isStopped.
        if (!isStopped) {
            Log.i(TAG, "Showing patch interrupted notification from onTaskRemoved.");
            handleInterruptedPatchingShutdown();
            // This leads to onDestroy, which finds isStopped already set and does not post the
            // notification a second time.
            stopSelf();
        }
    }

    private void handleInterruptedPatchingShutdown() {
        // Set first so that onDestroy and any later onTaskRemoved skip this path.
        isStopped = true;
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID_PROGRESS);
        Notification statusNotification = buildStatusNotification(this, STOP_REASON_APP_CLOSED);
        if (statusNotification != null) {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID_STATUS, statusNotification);
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.i(TAG, "Foreground service timed out.");
        // Stops the service if startId is the latest start; isStopped is still false, so onDestroy
        // then posts the app-closed notification.
        stopSelf(startId);
    }

    public static void stopService(int patchingStopReason) {
        Log.i(TAG, String.format("Stopping foreground service. stopReason=%d", patchingStopReason));
        // Returns at once and the stop runs later on the main thread, so a call before
        // onStartCommand or after onDestroy finds self null and does nothing.
        MAIN_HANDLER.post(() -> stopServiceImpl(patchingStopReason));
    }

    private static void stopServiceImpl(int patchingStopReason) {
        if (self == null) {
            Log.w(TAG, "stopServiceImpl called while self is null");
            return;
        }

        // Set before stopSelf so onDestroy does not also post the app-closed notification.
        isStopped = true;

        Notification statusNotification = buildStatusNotification(self, patchingStopReason);
        if (statusNotification != null) {
            NotificationManagerCompat.from(self).notify(NOTIFICATION_ID_STATUS, statusNotification);
        }
        else {
            Log.i(TAG, String.format("Not showing status notification for stopReason=%d", patchingStopReason));
        }
        // The service is destroyed later, and onDestroy then removes the progress notification and
        // clears self.
        self.stopSelf();
        Log.i(TAG, String.format("Foreground service stopped. stopReason=%d", patchingStopReason));
    }

    public static void updateProgressInNotification(long downloadedBytes, long totalBytes, int progress) {
        // Each update builds a fresh notification under the progress id, replacing the foreground
        // one in place; the update is dropped if the service is not running.
        MAIN_HANDLER.post(() -> {
            if (self == null) {
                Log.e(TAG, "updateProgressInNotification called while self is null");
                return;
            }

            Notification notification = buildProgressNotification(self, downloadedBytes, totalBytes, progress);
            if (notification != null) {
                NotificationManagerCompat.from(self).notify(NOTIFICATION_ID_PROGRESS, notification);
            }
        });
    }

    private static void createNotificationChannel(Context context) {
        // Rebuilt on every start so that new localized strings take effect; creating a channel
        // again under an existing id updates its name and description.
        NotificationChannelCompat notificationChannel = new NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setDescription(notificationChannelDescription)
                .setName(notificationChannelName)
                .build();
        NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
    }
}
