/*
 * Robolectric tests that launch RiotNativeActivity and then call its service methods the way the
 * engine would. The Recorder and Push shadows replace the native engine entry points, and each
 * call appends a string to one shared static list, so a test can assert which engine calls
 * happened and in what order. The @Before method clears that list and the static state of the fake
 * SDKs, grants INTERNET, binds the monitor service and only then builds the activity. Each test
 * then checks the results through system-service shadows or through what the fakes captured. The
 * @After method closes the global Sentry hub so that its options do not carry into the next test.
 */
package com.cysavia.leagueoflegends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.system.OsConstants;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.braze.Braze;
import com.braze.BrazeUser;
import com.cysavia.mobile.TFTNotificationPlatformHelper;
import com.cysavia.robolectric.ShadowNativeActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import io.sentry.Attachment;
import io.sentry.Hint;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

/** Jobs 5-13: the engine's calls into RiotNativeActivity's services once the launcher has started it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RiotNativeActivityServicesTest.Recorder.class, RiotNativeActivityServicesTest.Push.class})
public class RiotNativeActivityServicesTest {
    /** Records the activity's calls into the engine. */
    @Implements(RiotNativeActivity.class)
    public static class Recorder extends ShadowNativeActivity {
        /**
         * Static so that the static Push method can append to it as well. Because it outlives each
         * test, launch() clears it before the activity is built. Tests that assert the whole list,
         * such as the trim and network tests, show that the launch itself records nothing.
         */
        static final List<String> calls = new ArrayList<>();
        @Implementation protected void nativeOnTrimMemory(int level) { calls.add("trim " + level); }
        /**
         * Records entries as "update from>to", so installed version 1 and store version 5 give
         * "update 1>5". It always answers true.
         */
        @Implementation protected boolean nativeCollectUpdateSystemEvent(int from, int to) { calls.add("update " + from + ">" + to); return true; }
        @Implementation protected void nativeNetworkConnected() { calls.add("connected"); }
        @Implementation protected void nativeNetworkDisconnected() { calls.add("disconnected"); }
        @Implementation protected void nativeNetworkCapabiliesChanged(boolean metered) { calls.add("metered " + metered); }
    }

    // Shadows the static push-permission callback and writes into Recorder.calls, so permission
    // answers land in the same list as the other engine calls.
    @Implements(TFTNotificationPlatformHelper.class)
    public static class Push {
        @Implementation protected static void nativeOnPushPermissionResult(boolean allowed) { Recorder.calls.add("push " + allowed); }
    }

    private ActivityController<RiotNativeActivity> controller;
    private RiotNativeActivity activity;

    @Before
    public void launch() {
        // This static flag survives from one test to the next, so it is cleared before each new
        // activity is built.
        RiotNativeActivity.sAlreadyrunning.set(false);
        Recorder.calls.clear();
        // These fakes keep static state such as held events, flow requests and configs, so each is
        // reset before every test.
        Adjust.reset();
        Braze.reset();
        FirebaseAnalytics.reset();
        AppUpdateManager.reset();
        ReviewManager.reset();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // install-time
        // Called before the activity is built, keeping the order the tests depend on.
        Launcher.bindMonitorService();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so each test starts with a
        // resumed activity.
        controller = Robolectric.buildActivity(RiotNativeActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void closeSentry() {
        // The Sentry test initialises the global Sentry hub. Closing it here stops its options and
        // beforeSend callback from leaking into later tests.
        Sentry.close();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as moveToBack and the completion
        // listeners of the fake update and review managers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds. It is used for the tombstone checks,
        // which idle() is not relied on to settle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Asserting again after the loop turns a timeout into a test failure instead of a silent
        // pass.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void preferencesAndTombstone() throws Exception {
        // The activity's preference getters read the default shared preferences, so values written
        // here are seen by them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit() is synchronous, so the values are in place before the getters run.
        prefs.edit().putString("server", "euw").putBoolean("muted", true).commit();
        assertEquals("euw", activity.getPreferencesString("server", "na"));
        assertEquals("na", activity.getPreferencesString("missing", "na"));
        assertTrue(activity.getPreferencesBoolean("muted", false));
        assertFalse(activity.getPreferencesBoolean("missing", false));
        activity.putPreferencesLong("lastRun", 42L);
        // getPreferencesLong returns a boxed Long, hence the comparison with Long.valueOf.
        assertEquals(Long.valueOf(42), activity.getPreferencesLong("lastRun", 0L));
        assertEquals(Long.valueOf(7), activity.getPreferencesLong("missing", 7L));

        assertFalse(activity.tombstoneExists());
        activity.writeTombstone("native stack");
        waitFor(activity::tombstoneExists);
        // The tombstone text is stored under "Tombstone.RIP" in the same default preferences.
        assertEquals("native stack", prefs.getString("Tombstone.RIP", null));
        activity.removeTombstone();
        waitFor(() -> !activity.tombstoneExists());
        // A clean pause removes a written tombstone too.
        activity.writeTombstone("again");
        waitFor(activity::tombstoneExists);
        controller.pause();
        // Removal on pause is polled rather than assumed to be finished when pause() returns.
        waitFor(() -> !activity.tombstoneExists());
    }

    // Only reason, status, pid and timestamp are set. The other exit fields keep the builder's
    // defaults.
    private static ApplicationExitInfo exit(int reason, int status, int pid, long timestamp) {
        return ApplicationExitInfoBuilder.newBuilder().setReason(reason).setStatus(status).setPid(pid)
                .setTimestamp(timestamp).build();
    }

    @Test
    public void exitReasonCountsOnlyNewExits() {
        ShadowActivityManager am = shadowOf(activity.getSystemService(ActivityManager.class));
        // While the lmk reportkills property is unset the answer is NOT_SUPPORTED. Once it reads
        // "true" and no exits are recorded, the answer becomes NO_EXIT_INFO_AVAILABLE.
        assertEquals("NOT_SUPPORTED", activity.getApplicationExitReason());
        ShadowSystemProperties.override("persist.sys.lmk.reportkills", "true");
        assertEquals("NO_EXIT_INFO_AVAILABLE", activity.getApplicationExitReason());

        // A low-memory kill outranks a newer crash.
        am.addApplicationExitInfo(exit(ApplicationExitInfo.REASON_LOW_MEMORY, 0, 101, 1000));
        // Trace: a LOW_MEMORY exit for pid 101 at time 1000 and a CRASH for pid 102 at 2000. The
        // report names the kill, pid 101, even though the crash is newer.
        am.addApplicationExitInfo(exit(ApplicationExitInfo.REASON_CRASH, 0, 102, 2000));
        String reason = activity.getApplicationExitReason();
        assertTrue(reason, reason.startsWith("LOW_MEMORY | ") && reason.contains("pid=101"));
        // The stored marker is the newest timestamp seen, 2000, not the 1000 of the reported kill.
        // That is why the next call skips both exits.
        assertEquals(Long.valueOf(2000), activity.getPreferencesLong("ExitInfoTimestamp", 0L));

        // Once reported, the old kill no longer counts: the latest exit is given as it is.
        reason = activity.getApplicationExitReason();
        // The crash reason is reported as "APP_CRASH(EXCEPTION)", which differs from the plain
        // names getReasonString returns.
        assertTrue(reason, reason.startsWith("APP_CRASH(EXCEPTION) | ") && reason.contains("pid=102"));

        // A SIGKILL is a low-memory kill, another signal is not; the most recent kill is given.
        am.addApplicationExitInfo(exit(ApplicationExitInfo.REASON_LOW_MEMORY, 0, 105, 2500));
        am.addApplicationExitInfo(exit(ApplicationExitInfo.REASON_SIGNALED, OsConstants.SIGKILL, 103, 3000));
        am.addApplicationExitInfo(exit(ApplicationExitInfo.REASON_ANR, 0, 104, 4000));
        reason = activity.getApplicationExitReason();
        // Trace: kills at 2500 (pid 105) and 3000 (SIGKILL, pid 103) and an ANR at 4000. The ANR
        // is not a kill, and of the two kills the one at 3000 is newer, so pid 103 is reported as
        // LOW_MEMORY.
        assertTrue(reason, reason.startsWith("LOW_MEMORY | ") && reason.contains("pid=103"));
        // The pid and timestamp of 1 are arbitrary. Only the reason and the SIGSEGV status are
        // under test here.
        ApplicationExitInfo segv = exit(ApplicationExitInfo.REASON_SIGNALED, OsConstants.SIGSEGV, 1, 1);
        assertFalse(activity.isLowMemoryKill(segv));
        // getReasonString names the reason code alone, so a signaled exit is "SIGNALED" whatever
        // the signal.
        assertEquals("SIGNALED", RiotNativeActivity.getReasonString(segv));
        assertEquals("ANR", RiotNativeActivity.getReasonString(exit(ApplicationExitInfo.REASON_ANR, 0, 1, 1)));
        // The raw reason code 16 is passed as a plain int and maps to "PACKAGE_UPDATED".
        assertEquals("PACKAGE_UPDATED", RiotNativeActivity.getReasonString(exit(16, 0, 1, 1)));
        assertEquals("UNKNOWN", RiotNativeActivity.getReasonString(exit(ApplicationExitInfo.REASON_UNKNOWN, 0, 1, 1)));
    }

    @Test
    @Config(qualifiers = "fr-rFR-xhdpi")
    public void deviceAndAppInfo() {
        assertEquals(320, activity.getPhsyicalDPI());
        // The test expects the runner's SDK level of 35.
        assertEquals(35, activity.getDeviceAPILevel());
        assertEquals("fr_FR", activity.getLocaleString());

        ShadowActivityManager am = shadowOf(activity.getSystemService(ActivityManager.class));
        ConfigurationInfo gl = new ConfigurationInfo();
        am.setDeviceConfigurationInfo(gl);
        assertFalse(activity.isGlEs32Supported()); // none reported: ES 1.0
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low 16.
        // 0x30001 is ES 3.1, below the 3.2 required.
        gl.reqGlEsVersion = 0x30001;
        assertFalse(activity.isGlEs32Supported());
        // 0x30002 is ES 3.2, the lowest value that passes. The same ConfigurationInfo object is
        // changed in place and read again on each call.
        gl.reqGlEsVersion = 0x30002;
        assertTrue(activity.isGlEs32Supported());

        // Writes ANDROID_ID into the settings provider that getAndroidDeviceId reads.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", activity.getAndroidDeviceId());
        assertEquals("1.0", activity.getNativeApplicationVersionString());
        assertEquals(1, activity.getNativeApplicationVersionCode());
        // With no install source recorded, the result is an empty string, not null.
        assertEquals("", activity.getInstallerString());
        // The arguments are the package name, the initiating package and the installing package.
        // Both are set to the Play Store package.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", activity.getInstallerString());

        String details = activity.getExceptionDetails(new IllegalStateException("boom"));
        // The format is "JNI: Uncaught Java Exception Error: " plus the throwable's toString(),
        // then "\nStackTrace: " plus its stack trace.
        assertTrue(details, details.startsWith("JNI: Uncaught Java Exception Error: java.lang.IllegalStateException: boom\nStackTrace: java.lang.IllegalStateException: boom"));
        details = activity.getExceptionDetails("not a throwable");
        // The argument is taken as any object. When it is not a Throwable, the cast fails and the
        // ClassCastException's text is reported in its place.
        assertTrue(details, details.startsWith("JNI: Uncaught Java Exception Error: Unable to cast from JNI pointer - java.lang.ClassCastException"));
    }

    @Test
    public void notificationPermission() {
        ShadowApplication app = shadowOf(activity.getApplication());
        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.startNotificationsPermissionCheck();
        // Results as these tests use them: 3 means denied, 2 granted and 0 waiting for an answer.
        // The check reads the current grant synchronously.
        assertEquals(3, activity.getNotificationsPermission());
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.startNotificationsPermissionCheck();
        assertEquals(2, activity.getNotificationsPermission());

        activity.requestNotificationsPermission();
        assertEquals(0, activity.getNotificationsPermission()); // waiting for the answer
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 1 and asks for POST_NOTIFICATIONS only.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        answerPermissionRequest(Activity.RESULT_OK, PackageManager.PERMISSION_DENIED);
        assertEquals(3, activity.getNotificationsPermission());
        activity.requestNotificationsPermission();
        answerPermissionRequest(Activity.RESULT_OK, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, activity.getNotificationsPermission());
        activity.requestNotificationsPermission();
        // A cancelled result comes with null data and is counted as a denial, 3.
        answerPermissionRequest(Activity.RESULT_CANCELED); // dismissed: denied
        assertEquals(3, activity.getNotificationsPermission());

        // the game's own prompt is answered through the activity too
        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The helper's static request goes through the activity, so its answer takes the same
        // result path.
        TFTNotificationPlatformHelper.requestNotificationsPermission(activity);
        answerPermissionRequest(Activity.RESULT_OK, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, activity.getNotificationsPermission());
        // Only answered requests report to the helper. The two synchronous checks above add
        // nothing, which is why exactly four entries remain, in answer order: denied, granted,
        // cancelled (false) and granted.
        Recorder.calls.removeIf(call -> !call.startsWith("push "));
        assertEquals(List.of("push false", "push true", "push false", "push true"), Recorder.calls);
    }

    /** The permission controller's answer to the last request, delivered as the system does. */
    private void answerPermissionRequest(int resultCode, int... grants) {
        // Takes the intent that the permission request started, so that the result can be
        // delivered against it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // A non-OK answer carries no data, as on a dismissal. An OK answer lists the permission
        // names and the grant results in the same order, under the platform's request-permissions
        // extras.
        Intent answer = resultCode != Activity.RESULT_OK ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.POST_NOTIFICATIONS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        shadowOf(activity).receiveResult(request, resultCode, answer);
    }

    @Test
    public void clipboardBrowserBackAndTrim() {
        activity.setGeneralClipboardText("copied text");
        // The text goes through the system clipboard and is read back from its primary clip.
        assertEquals("copied text", activity.getPrimaryClipboardText());

        activity.openURLInExternalBrowser("example.com/news");
        // No activity resolves the VIEW intent yet, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity()); // no browser installed
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        // Registers an activity that handles VIEW intents in category DEFAULT for http and https,
        // so a browser now resolves.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        activity.openURLInExternalBrowser("example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
        activity.openURLInExternalBrowser("http://127.0.0.1/page");
        // An address that already has a scheme, here http, is kept unchanged.
        assertEquals("http://127.0.0.1/page", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.moveToBack();
        // moveToBack is only seen once the main looper has run its queued work.
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onTrimMemory(10);
        // The level is passed to the engine unchanged.
        assertEquals(List.of("trim 10"), Recorder.calls);
    }

    @Test
    public void appUpdateAndReview() {
        // Drains the tasks queued by the launch first, so they do not mix with the update calls
        // below.
        idle();
        activity.setAllowAppUpdates(true); // the store has nothing newer by default
        idle();
        assertEquals(0, activity.getStoreApplicationVersionCode());
        assertTrue(AppUpdateManager.getUpdateFlowRequests().isEmpty());
        activity.setAllowAppUpdates(false);

        AppUpdateManager.setStoreVersionCode(5);
        activity.startAppUpdateChecks();
        idle();
        assertEquals(5, activity.getStoreApplicationVersionCode());
        // The check stores the store's version code 5, but no update flow starts while updates are
        // not allowed.
        assertTrue(AppUpdateManager.getUpdateFlowRequests().isEmpty()); // not allowed yet
        activity.setAllowAppUpdates(true);
        // Allowing updates starts the flow that was held back once the looper runs.
        idle();
        List<AppUpdateManager.UpdateFlowRequest> requests = AppUpdateManager.getUpdateFlowRequests();
        assertEquals(1, requests.size());
        AppUpdateManager.UpdateFlowRequest request = requests.get(0);
        assertTrue(request.started);
        assertSame(activity, request.activity);
        assertEquals(AppUpdateType.IMMEDIATE, request.appUpdateType);
        assertEquals(5, request.availableVersionCode);
        // The engine is told about the move from the installed version 1 to the store's 5.
        assertEquals(List.of("update 1>5"), Recorder.calls);

        // A cancelled update flow starts a new one, bringing the count to two.
        activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null); // cancelled: restart
        idle();
        assertEquals(2, AppUpdateManager.getUpdateFlowRequests().size());
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        // A successful result and a result for any other request code, here 1, start nothing, so
        // the count stays at two.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null); // another request
        idle();
        assertEquals(2, AppUpdateManager.getUpdateFlowRequests().size());

        activity.requestAppReview();
        idle();
        // The review flow launches only after the request's completion runs on the looper.
        assertEquals(1, ReviewManager.getLaunchedFlowCount());
    }

    @Test
    public void networkCallbacksReachEngine() {
        activity.SetupNetworkCallback();
        List<ConnectivityManager.NetworkCallback> callbacks =
                new ArrayList<>(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
        // SetupNetworkCallback registers exactly one callback with ConnectivityManager. The test
        // drives it by hand.
        assertEquals(1, callbacks.size());
        ConnectivityManager.NetworkCallback callback = callbacks.get(0);
        // The network id 7 is arbitrary.
        Network network = ShadowNetwork.newInstance(7);
        callback.onAvailable(network);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        callback.onCapabilitiesChanged(network, caps);
        // The same capabilities object is changed and passed again. Adding NOT_METERED turns the
        // report into "metered false".
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        callback.onCapabilitiesChanged(network, caps);
        callback.onLost(network);
        // Availability maps to "connected" and loss to "disconnected", and the callback order is
        // kept.
        assertEquals(List.of("connected", "metered true", "metered false", "disconnected"), Recorder.calls);
    }

    @Test
    public void adjustHoldsEventsUntilExternalId() {
        // The fourth argument selects the log level: true gives VERBOSE, false gives ERROR.
        activity.initAdjust("s2s-key", "production", "fb-app", true);
        assertEquals("production", Adjust.getConfig().getEnvironment());
        assertEquals(LogLevel.VERBOSE, Adjust.getConfig().getLogLevel());
        assertEquals("fb-app", Adjust.getConfig().getFbAppId());
        activity.sendAdjustEvent("open");
        activity.sendAdjustRevenueEvent("EUR", 4.99, "buy");
        assertEquals(2, Adjust.getHeldEvents().size());
        // Events sent before an external id is known are held, not tracked.
        assertTrue(Adjust.getTrackedEvents().isEmpty());

        activity.sendAdjustExternalId("puuid-1");
        assertEquals(Map.of("puuid", "puuid-1"), Adjust.getGlobalCallbackParameters());
        // The id is stored as "puuid" in both the global and the first-session callback
        // parameters.
        assertEquals(Map.of("puuid", "puuid-1"), Adjust.getFirstSessionCallbackParameters());
        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        // Setting the id releases the held events in the order they were sent, each carrying the
        // puuid parameter.
        assertEquals(2, tracked.size());
        assertEquals("open", tracked.get(0).getEventToken());
        assertEquals("puuid-1", tracked.get(0).getCallbackParameters().get("puuid"));
        assertEquals("buy", tracked.get(1).getEventToken());
        assertEquals(Double.valueOf(4.99), tracked.get(1).getRevenue());
        // The revenue event keeps its token, amount and currency.
        assertEquals("EUR", tracked.get(1).getCurrency());
        activity.sendAdjustEvent("next");
        // Once the id is set, new events are tracked immediately, making three.
        assertEquals(3, Adjust.getTrackedEvents().size());

        Adjust.reset(); // any other environment is the sandbox
        activity.initAdjust("s2s-key", "staging", "fb-app", false);
        assertEquals("sandbox", Adjust.getConfig().getEnvironment());
        // The false flag gives ERROR logging.
        assertEquals(LogLevel.ERROR, Adjust.getConfig().getLogLevel());
    }

    @Test
    public void sentryConsentFilterAndScope() {
        String dsn = "http://key@127.0.0.1:9/1";
        // The returned path ends in "outbox".
        String outbox = activity.sentryInit(dsn, "test", "app@1");
        assertTrue(outbox, outbox.endsWith("outbox"));
        SentryOptions options = Sentry.getCurrentHub().getOptions();
        assertEquals(dsn, options.getDsn());
        assertEquals("app@1", options.getRelease());
        // The activity's beforeSend filter is kept and wrapped, so each test event records the
        // filter's result and its hint while nothing leaves the process.
        SentryOptions.BeforeSendCallback filter = options.getBeforeSend();
        List<SentryEvent> filtered = new ArrayList<>();
        List<Hint> hints = new ArrayList<>();
        options.setBeforeSend((event, hint) -> {
            filtered.add(filter.execute(event, hint));
            hints.add(hint);
            return null; // nothing is sent
        });

        activity.sentrySetEnvironment("qa");
        // sentrySetEnvironment writes straight into the options.
        assertEquals("qa", options.getEnvironment());
        activity.sentrySetExtra("r3dlog", "/logs/r3d.log");
        // The extras "r3dlog" and "environment" are treated specially, as the event checks below
        // show.
        activity.sentrySetExtra("environment", "live");
        activity.sentrySetExtraTag("region", "EUW");
        // sentrySetExtraTag sets both an extra and a tag, while sentrySetTag sets a tag only. That
        // is why "region" appears in both places and "shard" only in the tags.
        activity.sentrySetTag("shard", "7");
        activity.sentrySetUser("id-1", "summoner");
        activity.sentrySetAppContext("12", "1.2", "game", "t0", "release");
        // Adds a scope attachment and also records its path as an extra under the given name.
        activity.sentryAddAttachment("/logs/extra.txt", "extraFile");
        Sentry.configureScope(scope -> {
            assertEquals("EUW", scope.getExtras().get("region"));
            assertEquals("/logs/extra.txt", scope.getExtras().get("extraFile"));
            assertEquals(Map.of("region", "EUW", "shard", "7"), scope.getTags());
            assertEquals("summoner", scope.getUser().getUsername());
            assertEquals("1.2", ((Map<?, ?>) scope.getContexts().get("app")).get("app_version"));
            assertEquals("/logs/extra.txt", scope.getAttachments().get(0).getPathname());
        });

        Sentry.captureMessage("without consent");
        assertEquals(1, filtered.size());
        // Without consent the filter returns null, so the event is dropped.
        assertNull(filtered.get(0)); // dropped
        activity.sentrySetUserConsent(true);
        Sentry.captureMessage("with consent");
        SentryEvent event = filtered.get(1);
        assertNull(event.getExtra("r3dlog"));
        assertNull(event.getExtra("environment"));
        // With consent the event passes. The "environment" extra's value replaces the option set
        // above ("live" over "qa"), and both special extras are removed from the event.
        assertEquals("live", event.getEnvironment());
        List<String> paths = new ArrayList<>();
        for (Attachment attachment : hints.get(1).getAttachments()) {
            paths.add(attachment.getPathname());
        }
        // The "r3dlog" extra's path is attached to the event alongside the scope attachment.
        assertTrue(paths.toString(), paths.contains("/logs/r3d.log") && paths.contains("/logs/extra.txt"));
    }

    @Test
    public void brazePushProfileAndFirebase() {
        // initBraze reports success and passes the key, endpoint and sender id into the runtime
        // config.
        assertTrue(activity.initBraze("api-key", "127.0.0.1", "sender-1"));
        assertEquals("api-key", Braze.getRuntimeConfig().getApiKey());
        assertEquals("127.0.0.1", Braze.getRuntimeConfig().getCustomEndpoint());
        assertEquals("sender-1", Braze.getRuntimeConfig().getFirebaseCloudMessagingSenderIdKey());

        activity.setPushNotificationUserId("player-1");
        activity.setPushNotificationUserAlias("alias-1", "label-1");
        activity.setPushNotificationUserFlag("opted_in", true);
        activity.setPushNotificationCustomAttribute("tier", "gold");
        activity.setPushNotificationCountry("FR");
        Braze braze = Braze.getInstance(activity);
        BrazeUser user = braze.getCurrentUser();
        assertEquals("player-1", user.getUserId());
        assertEquals(Map.of("alias-1", "label-1"), user.getAliases());
        // Both the boolean flag and the string attribute land in one custom-attribute map.
        assertEquals(Map.of("opted_in", true, "tier", "gold"), user.getCustomAttributes());
        assertEquals("FR", user.getCountry());

        activity.sendPushNotificationCustomEvent("level_up");
        Braze.Event event = braze.getCustomEvents().get(0);
        assertEquals("level_up", event.name);
        assertEquals("player-1", event.userId);
        // Each custom event carries the current user id and a "data_source" property of "tftm".
        assertEquals("tftm", event.properties.getJsonObject().optString("data_source"));
        activity.sendPushNotificationRevenueEvent("USD", "gems_100", 4.99, 2);
        Braze.Purchase purchase = braze.getPurchases().get(0);
        assertEquals("gems_100", purchase.productId);
        assertEquals("USD", purchase.currencyCode);
        // The price is a BigDecimal, so compareTo is used to ignore scale differences.
        assertEquals(0, new BigDecimal("4.99").compareTo(purchase.price));
        assertEquals(2, purchase.quantity);

        activity.setFirebaseAnalyticsUserProperty("cohort", "a");
        activity.logFirebaseAnalyticsEvent("tutorial_done");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        assertEquals(Map.of("cohort", "a"), analytics.getUserProperties());
        assertEquals("tutorial_done", analytics.getLoggedEvents().get(0).name);
    }
}
