/*
 * Boots the app's launcher activity under Robolectric and prints its lifecycle state, patch
 * override, args, bound service count, notification channels and log lines, without asserting
 * anything. bindMonitorService is also called by RiotNativeActivityHostTest before each launch, so
 * a bind to the monitor service always gets an answer.
 */
package com.cysavia.leagueoflegends;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import com.cysavia.leagueoflegends.service.RiotSystemMonitorService;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): launches the app's MAIN/LAUNCHER activity under Robolectric with the engine
 * host stand-in, as a device would, and prints what it did. Run by ./start, which passes
 * -Dstart.args (the "args" extra) and -Dstart.link (a VIEW deep link, optional).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // at install, as on a device
        // Registered before the activity is built, so a bind it makes during setup finds this
        // answer.
        bindMonitorService();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // start.args defaults to an empty string, so the "args" extra is always present.
        intent.putExtra("args", System.getProperty("start.args", ""));
        String link = System.getProperty("start.link", "");
        // An empty link keeps the MAIN action. Otherwise the intent becomes a VIEW with the link
        // as its data.
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        System.out.println("launcher: " + intent.getComponent().getClassName());
        // The class is loaded by name from the resolved component, so this builds whatever
        // activity the manifest names as launcher.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The cast expects that activity to be RiotNativeActivity; any other class ends the run
        // with a ClassCastException.
        RiotNativeActivity activity = (RiotNativeActivity) controller.get();
        System.out.println("state: " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("patch url: " + activity.getOverridePatchUrl());
        System.out.println("args: " + activity.getCommandLineArgs());
        System.out.println("bound services: " + shadowOf((Application) context).getBoundServiceConnections().size());
        for (NotificationChannel channel : context.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("notification channel: " + channel.getId() + " \"" + channel.getName()
                    + "\" (" + channel.getDescription() + ")");
        }
        // ShadowLog holds the Log calls made during the run.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
    }

    /** The system's part of bindService: the app's own monitor service answers the bind. */
    static void bindMonitorService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RiotSystemMonitorService.class);
        // Creates the service and registers the binder from its onBind as the answer for this
        // intent. Robolectric then hands that binder to any bindService with a matching intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(RiotSystemMonitorService.class, intent).create().get().onBind(intent));
    }
}
