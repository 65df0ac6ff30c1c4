/*
 * Hosts a native game inside an Android NativeActivity and exposes Java helpers that the loaded
 * native code calls through JNI, while the native methods declared here push events back into the
 * game. Window callbacks report cutout insets and keyboard height, InputCatcherView instances in a
 * RelativeLayout feed keyboard text, and AlertBoxRunnable hands a dialog choice to native polling
 * through a semaphore. A single-threaded executor created in onCreate serializes log pruning and
 * tombstone writes, so those helpers rely on onCreate having run first. Other helpers wrap
 * SharedPreferences, notification permission, network callbacks, Sentry, Adjust, Braze, Firebase
 * and Play update and review flows.
 */
package com.cysavia.leagueoflegends;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ApplicationExitInfo;
import android.app.NativeActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.system.OsConstants;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cysavia.leagueoflegends.handler.RiotMediaAssetsHandler;
import com.cysavia.leagueoflegends.service.RiotSystemMonitorService;
import com.cysavia.leagueoflegends.webkit.RiotWebViewClient;
import com.cysavia.mobile.TFTNotificationPlatformHelper;
import com.cysavia.mobile.TFTPatchingFGService;

import io.sentry.Attachment;
import io.sentry.Hint;
import io.sentry.IHub;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.protocol.Contexts;
import io.sentry.protocol.User;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class RiotNativeActivity extends NativeActivity {

    static {
        // Both libraries load in this order when the class is initialized, so they are in memory
        // before any native hook below can be called.
        System.loadLibrary("RiotGamesApi");
        System.loadLibrary("leagueoflegends");
    }

    /**
     * Static reference to the running instance; onCreate sets it, the posted UI runnables and
     * requestAppReview read it, and several helpers reassign it to this before posting work.
     */
    static RiotNativeActivity activity;
    protected ViewGroup mLayout = null;
    /**
     * The four cutout fields hold the last safe insets in pixels sent to native; the insets
     * listener compares against them so nativeSetDisplayInfo fires only when a value changes.
     */
    int mDisplayCutoutTop = 0;
    int mDisplayCutoutBottom = 0;
    int mDisplayCutoutLeft = 0;
    int mDisplayCutoutRight = 0;        //Assume no cutout to start out
    /**
     * Maps a native text region id to its view; it is read and written only inside runOnUiThread
     * bodies, so all access happens on the UI thread, and a repeated id overwrites the earlier
     * entry.
     */
    Map<Integer, InputCatcherView> mIdToEdit = new HashMap<Integer, InputCatcherView>();
    /**
     * Last keyboard height sent to native, in pixels; starting at 0 means a closed keyboard is
     * never reported, while the first non-zero measurement is.
     */
    static int keyboardHeight = 0;
    /**
     * Process-wide single-instance guard: the first onCreate flips it to true, and any later
     * instance created in the same process finishes immediately.
     */
    static AtomicBoolean sAlreadyrunning = new AtomicBoolean(false);
    protected RiotWebViewClient mWebViewClient = null;
    /**
     * The dialog whose result native is polling for; showAlertBox replaces it and
     * checkAlertBoxResult clears it once a result has been read.
     */
    private AlertBoxRunnable alertBox = null;
    /**
     * Starts as waiting; startNotificationsPermissionCheck or onRequestPermissionsResult later
     * settle it to granted or denied.
     */
    private NotificationPermission mNotificationPermission = NotificationPermission.kWaitingForResult;
    /**
     * Static, so it outlives the activity instance; getNotificationsPermission reports waiting
     * until this is true, and a new request sets it back to false.
     */
    private static boolean sNotificationsPermissionCheckComplete = false;
    /**
     * Defaults to true; onCreate replaces it from the platform check, and the web view client can
     * overwrite it later through the onSetSupported callback.
     */
    private  boolean mIsWebViewSupported = true;
    /**
     * Written by sentrySetUserConsent and read in the beforeSend callback; while it is false every
     * Sentry event is dropped.
     */
    private AtomicBoolean mSentryHasUserConsent = new AtomicBoolean(false);

    private RiotMediaAssetsHandler mMediaAssetsHandler = null;
    private static final int GET_MEDIA_ASSETS_REQUESTID = 1627898068;
    /**
     * The two request codes let onRequestPermissionsResult tell generic permission results from
     * notification permission results.
     */
    private static final int sGenericPermissionRequestCode = 0;
    private static final int sNotifPermissionRequestCode = 1;

    //AppUpdate
    private static final int APPUPDATE_REQUESTID = 1627898067;
    /**
     * Set by startAppUpdateAvailableCheck when the store reports an update; startAppUpdateChecks
     * uses it to skip straight to the update request.
     */
    private boolean _updateAvailable = false;
    /**
     * Store version code from the last successful check, or 0 when no update was found or no check
     * has finished.
     */
    private int _storeAppVersionCode = 0;
    /**
     * Gates startAppUpdateIfAllowed; it changes only through setAllowAppUpdates and starts false,
     * so no update flow starts until native allows it.
     */
    private boolean _appUpdateAllowed = false;

    /**
     * Empty until an ACTION_VIEW intent arrives; then it holds that intent's "patch" query
     * parameter, which is null when the URI lacks one.
     */
    private String mOverridePatchUrl = "";

    // Max size the log folder should grow to before pruning.
    private static final int sMaxLogFileSize = 100 * 1024 * 1024;
    /**
     * Set when the bound service connects, cleared on disconnect and in onDestroy, so it can be
     * null at any time after onCreate.
     */
    private RiotSystemMonitorService mRiotSystemMonitorService;
    /**
     * True only when bindService reported success, so onDestroy unbinds only a binding that
     * exists.
     */
    private boolean mIsMonitorServiceBound = false;
    /**
     * Kept so onDestroy can unregister the very callback object that was registered; it stays null
     * until SetupNetworkCallback runs.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Command line from the launching intent's "args" extra, normalized to an empty string when
     * the extra is absent.
     */
    private String mArgsString;
    private final ServiceConnection mSystemMonitorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Connections for any other component class are ignored, leaving the service field
            // untouched.
            if (!componentName.getClassName().equals(RiotSystemMonitorService.class.getName())) {
                return;
            }

            RiotSystemMonitorService.RiotSystemMonitorBinder binder;
            try {
                // The cast works only when the binder is the service's local class; a binder from
                // another process arrives as a proxy, the cast throws, and the field stays null.
                binder = (RiotSystemMonitorService.RiotSystemMonitorBinder) iBinder;
                mRiotSystemMonitorService = binder.getService();
            } catch (ClassCastException e) {
                Log.w("RIOTLOG", "RiotSystemMonitorService connection failed, service may be running from a separate or dead process.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Dropping the reference stops callers from using a service whose process has gone
            // away.
            mRiotSystemMonitorService = null;
        }
    };

    /**
     * Initialize and track Braze activity lifecycle. This instance is Braze's activity lifecycle callback listener used
     * to track activity lifecycle events and send all relevant data to Braze.
     */
    private final BrazeActivityLifecycleCallbackListener brazeActivityLifecycleCallbackListener = new BrazeActivityLifecycleCallbackListener();

    /**
     * Runs on the UI thread through runOnUiThread to build a non-cancelable dialog, while native
     * polls checkAlertBoxResult, which never blocks. options and optionsValues are parallel lists
     * separated by '|'; the first three entries become the positive, negative and neutral buttons.
     */
    class AlertBoxRunnable implements Runnable {
        public int iconIndex;
        public String title;
        public String message;
        public String options;
        public String optionsValues;
        /**
         * Starts with zero permits; a button click releases one, so tryAcquire in
         * checkAlertBoxResult succeeds only after the user has chosen.
         */
        final Semaphore mutex = new Semaphore(0);
        /**
         * Meaningful only after the semaphore has been released by setResult.
         */
        int result = 0;

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // Non-cancelable, so back presses and outside touches cannot close it without a
            // result; a button click is the only path that releases the semaphore.
            builder.setCancelable(false);

            // Index 1 and 2 both show the alert icon and 3 the info icon; any other index leaves
            // the dialog without an icon.
            switch (iconIndex){
                case 1: builder.setIcon(android.R.drawable.ic_dialog_alert); break;
                case 2: builder.setIcon(android.R.drawable.ic_dialog_alert); break;
                case 3: builder.setIcon(android.R.drawable.ic_dialog_info); break;
            }

            // Example: options "OK|Cancel" with values "1|0" gives two buttons, and pressing
            // Cancel stores 0. split takes a regex, hence the escaped pipe, and an empty options
            // string still yields one element, so one button with an empty label appears.
            String[] optionStrings = options.split("\\|");
            final String[] optionsValuesList = optionsValues.split("\\|");

            if(optionStrings.length >= 1)
            {
                builder.setPositiveButton(optionStrings[0],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Values are parsed at click time, so optionsValues needs a
                                // numeric entry for every label shown; a missing or non-numeric
                                // entry throws when that button is pressed.
                                setResult(Integer.parseInt(optionsValuesList[0]));
                            }
                        });
            }
            if(optionStrings.length >= 2)
            {
                builder.setNegativeButton(optionStrings[1],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setResult(Integer.parseInt(optionsValuesList[1]));
                            }
                        });
            }
            if(optionStrings.length >= 3)
            {
                builder.setNeutralButton(optionStrings[2],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setResult(Integer.parseInt(optionsValuesList[2]));
                            }
                        });
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * The result is stored before release; the semaphore's release and acquire ordering makes
         * it visible to the thread that later succeeds in tryAcquire.
         */
        void setResult(int nativeDialogResult){
            result = nativeDialogResult;
            mutex.release();
        }
    }

    /**
     * Declaration order matches the codes getNotificationsPermission returns: 0 waiting, 1 not
     * asked, 2 granted, 3 denied.
     */
    private enum NotificationPermission {
        kWaitingForResult,
        kNotAsked,      //Permission not asked yet
        kGranted,
        kDenied
    }

    /**
     * Created in onCreate only for the first instance; a duplicate instance keeps it null, which
     * onDestroy checks before queuing cleanup.
     */
    private ExecutorService mExecutorService = null;

    // hooks for ffi
    public native void nativeSetText(int id, String text, String composingText, int selection);
    /**
     * These hooks are implemented in the loaded native libraries; Java calls them to push text
     * input, keyboard, display, back, web view, memory, update and network events into the game.
     */
    public native void nativeReturnPressed(int id);
    public native void nativeKeyboardHeightChanged(int height);
    public native void nativeBackButtonPressed();
    public native void nativeSetDisplayInfo(int top, int bottom, int left, int right);
    public native void NativeHandleIntent(String url);
    public native void nativePageFinished();
    public native void nativePageReceivedError(int errorCode, String description, boolean isMainFrame, String failingUrl);
    public native void nativeWebViewClosed(boolean navigateBackToOrigin);
    public native void nativeURLSchemeCalled(String url, String data);
    public native void nativeOnReceivedWebViewMessage(String message);
    public native void nativeOnTrimMemory(int level);
    /**
     * The booleans returned by the update hooks are not used by the callers in this class.
     */
    public native boolean nativeCollectUpdateSystemEvent(int oldAppVersion, int newAppVersion); // Required for android app update
    public native boolean nativeLogUpdateAvailable(int oldAppVersion, int newAppVersion, boolean enablePlayStoreUpdate);
    public native void nativeNetworkConnected();
    public native void nativeNetworkDisconnected();
    public native void nativeNetworkCapabiliesChanged(boolean metered);

    // end hooks for ffi

    public boolean isDebuggerConnected()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("RIOTLOG", "onCreate called");
        // A duplicate instance must still call super.onCreate before finish, since the platform
        // throws when an activity's onCreate skips super; it then returns before setting activity
        // or creating the executor.
        if ( !sAlreadyrunning.compareAndSet(false, true) )
        {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Single-threaded executor for background log and preference work
        mExecutorService = Executors.newSingleThreadExecutor();

        // Registered before super.onCreate, where the platform dispatches lifecycle callbacks for
        // this activity's own creation; initBraze unregisters the listener if configuration fails.
        try{
            // Register Braze activity lifecycle callback.
            getApplication().registerActivityLifecycleCallbacks(brazeActivityLifecycleCallbackListener);
        } catch (Exception e){
            Log.e("RIOTLOG", "Unexpected error registering Braze lifecycle callbacks", e);
        }

        // requestAppPermissions only prompts when at least one listed permission is not yet
        // granted.
        List<String> requestedPermissions = new ArrayList<String>();
        requestedPermissions.add(Manifest.permission.INTERNET);

        // Request App Permissions
        requestAppPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]));

        // The extra is read once here; later intents delivered through onNewIntent do not change
        // it.
        mArgsString = getIntent().getStringExtra("args");
        mArgsString = mArgsString == null ? "" : mArgsString;

        // Must follow the executor creation above, since cleanLogFolder submits its work to that
        // executor.
        cleanLogFolder();

        // Sets system bar in immersive mode
        setImmersiveSticky();

        // Adds a listener to track changes to window insets (e.g. when the system bars are shown or hidden)
        // and sets sizes accordingly.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Reset to immersive mode
                setImmersiveSticky();

                DisplayCutout cutout = null;

                // Display cutouts exist from API 28; on older devices all four fields stay 0 and
                // this listener never calls nativeSetDisplayInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        boolean changed = false;
                        if (mDisplayCutoutTop != cutout.getSafeInsetTop()) {
                            mDisplayCutoutTop = cutout.getSafeInsetTop();
                            changed = true;
                        }
                        if (mDisplayCutoutBottom != cutout.getSafeInsetBottom()) {
                            mDisplayCutoutBottom = cutout.getSafeInsetBottom();
                            changed = true;
                        }
                        if (mDisplayCutoutLeft != cutout.getSafeInsetLeft()) {
                            mDisplayCutoutLeft = cutout.getSafeInsetLeft();
                            changed = true;
                        }
                        if (mDisplayCutoutRight != cutout.getSafeInsetRight()) {
                            mDisplayCutoutRight = cutout.getSafeInsetRight();
                            changed = true;
                        }
                        // Example: rotating a device moves an 80 pixel cutout from top to left;
                        // top goes 80 to 0 and left 0 to 80, and a single call sends (0, 0, 80,
                        // 0).
                        if (changed) {
                            nativeSetDisplayInfo(mDisplayCutoutTop, mDisplayCutoutBottom, mDisplayCutoutLeft, mDisplayCutoutRight);
                        }
                    }
                }
                // Insets are returned unchanged, so normal dispatch to child views continues.
                return insets;
            }

        });

        // Dynamically calculates keyboardHeight to adjust the view's position when the keyboard pops up.
        activity = this;
        // Runs on every layout pass, which includes the keyboard opening or closing, and derives
        // the keyboard height from how much the visible frame has shrunk.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                Window window = activity.getWindow();
                View decorView = window.getDecorView();

                decorView.getWindowVisibleDisplayFrame(r);
                // Subtract the bottom of the usable display from the total rootView and capture
                // keyboard height
                int height = decorView.getHeight();
                // Example: a decor view 2400 pixels tall with a visible frame ending at 1500 gives
                // 900 pixels of keyboard; with the keyboard closed the frame usually reaches the
                // bottom and the result is 0.
                int curKeyboardHeight = height - r.bottom;
                // If keyboard height has changed then pass the change to native code
                if ( keyboardHeight != curKeyboardHeight )
                {
                    activity.nativeKeyboardHeightChanged(curKeyboardHeight);
                    keyboardHeight = curKeyboardHeight;
                }
            }
        });

        // Route back invocations to onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // From API 33 back gestures are delivered through this dispatcher, so the callback
            // forwards them to onBackPressed, where the web view or native code decides what back
            // means.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,  () -> onBackPressed());
        }

        // Picks up a patch override from the launching intent; later intents reach handleIntent
        // through onNewIntent.
        handleIntent(getIntent());

        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later on
        // the main thread, so the service field is still null when onCreate returns.
        mIsMonitorServiceBound = bindService(new Intent(this,  RiotSystemMonitorService.class), mSystemMonitorServiceConnection, Context.BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a null WebView package means no provider is enabled; older versions can
            // only check the system feature flag.
            mIsWebViewSupported = WebView.getCurrentWebViewPackage() != null;
        } else {
            mIsWebViewSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
        }

        // Create channels for notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from API 26; creating a channel with an existing id
            // updates its name and description instead of adding a second channel.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.com_braze_default_notification_channel_name);
            String channelDescription = getString(R.string.com_braze_default_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.setShowBadge(false);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        FacebookSdk.sdkInitialize(getApplicationContext());

        // super.onCreate runs last, where NativeActivity starts the native code, so listeners, the
        // executor and the static activity are ready before native calls into these helpers.
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers a default-network callback that forwards connects, losses and metered changes to
     * native; it runs only when native calls SetupNetworkCallback.
     */
    private void registerNetworkCalls()
    {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.registerDefaultNetworkCallback(mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {

                nativeNetworkConnected();
            }

            @Override
            public void onLost(Network network) {

                nativeNetworkDisconnected();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                // A network counts as metered when it lacks the NOT_METERED capability; Wi-Fi
                // usually has it and cellular usually lacks it.
                boolean isMetered = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
                Log.w("RIOTLOG", String.format("Network Capabilities: Metered: %s", isMetered?"true":"false"));
              nativeNetworkCapabiliesChanged(isMetered);
            }
        });

    }

    @Override
    public void onDestroy()
    {
        // The callback is unregistered and cleared first, so no network event reaches native while
        // the activity is being torn down.
        if(mNetworkCallback != null)
        {
            ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
        if(mIsMonitorServiceBound)
        {
            unbindService(mSystemMonitorServiceConnection);
            mRiotSystemMonitorService = null;
            mIsMonitorServiceBound = false;
        }
        // Only the first instance owns an executor, so duplicates skip this block. Tombstone
        // removal and log cleanup are queued before shutdown, which still runs queued tasks;
        // awaitTermination then waits up to 60 seconds before cancelling whatever remains.
        if(mExecutorService != null)
        {
            removeTombstone();
            cleanLogFolder();
            mExecutorService.shutdown(); // Disable new tasks from being submitted
            try {
                if (!mExecutorService.awaitTermination(60, TimeUnit.SECONDS)) {
                    mExecutorService.shutdownNow(); // Cancel currently executing tasks
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                mExecutorService.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
        }
        TFTPatchingFGService.stopService(4); // app closed

        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * From API 28 lets the window draw into the cutout area on the short edges of the screen.
     */
    public void setMaximumSizeRender() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Does the same as setImmersiveSticky through the AndroidX compat controller, which picks the
     * right mechanism for each API level.
     */
    private void hideSystemBars() {
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController == null) {
            return;
        }

        // Configure the behavior of the hidden system bars
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );
        // Hide both the status bar and the navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Sums file lengths in bytes, recursing into subdirectories; a path that does not exist is not
     * a directory and File.length returns 0 for it, so a missing Logs folder measures 0 and
     * nothing is pruned.
     */
    private long calculateFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }

        final File[] children = file.listFiles();
        long size = 0;
        for (final File child : children) {
            size += child.isDirectory() ? calculateFileSize(child) : child.length();
        }
        return size;
    }

    /**
     * Runs on the executor so the disk walk stays off the calling thread. The size of the whole
     * Logs folder decides whether to prune, but deletion happens only inside Logs/GameLogs.
     */
    private void cleanLogFolder() {
        mExecutorService.submit(() -> {
            File logFolder = new File(getNoBackupFilesDir(), "Logs");
            long logFolderSize = calculateFileSize(logFolder);

            // Example: a Logs folder of 130 MiB against the 100 MiB limit asks
            // deleteOldestGameLogs to free 30 MiB, that is 31,457,280 bytes.
            if (logFolderSize > sMaxLogFileSize) {
                Log.w("RIOTLOG", String.format("Log File Size has reached %d. Removing to limit of %d", logFolderSize, sMaxLogFileSize));
                File gameLogFolder = new File(logFolder, "GameLogs");
                deleteOldestGameLogs(gameLogFolder, logFolderSize - sMaxLogFileSize);
            }
        });
    }

    /**
     * Deletes entries oldest first by modification time until bytesToClean have been freed; with
     * one entry or none it returns at once, so the newest single log is always kept.
     */
    private void deleteOldestGameLogs(File gameLogFolder, long bytesToClean) {
        File[] files = gameLogFolder.listFiles();
        if (files.length <= 1) {
            return;
        }

        // Delete the oldest file(s) first
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long deletedBytes = 0, currentFileSize;
        boolean deleted;

        for (File file : files) {
            // Empty subdirectories before deleting them.
            if (file.isDirectory()) {
                // Only files directly inside a subdirectory are removed, since File.delete refuses
                // a non-empty directory; each file's bytes count only when its delete succeeds.
                for (File statsFile : file.listFiles()) {
                    currentFileSize = statsFile.length();
                    if (statsFile.delete()) {
                        deletedBytes += currentFileSize;
                    }
                }
            }

            // A plain file counts its own bytes; an emptied folder's were counted above.
            currentFileSize = file.isDirectory() ? 0 : file.length();
            deleted = file.delete();
            if (deleted) {
                deletedBytes += currentFileSize;
                Log.i("RIOTLOG", "Cleaning up old log: " + file.getName());
                // Example: needing 30 MiB with oldest files of 20 and 15 MiB, the loop stops after
                // the second one with 35 MiB freed; failed deletes add nothing and the loop moves
                // on.
                if (deletedBytes >= bytesToClean) {
                    break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes intents delivered to the running activity through the same patch handling as the
        // launching intent.
        handleIntent(intent);
    }

    public String getOverridePatchUrl() {
        return mOverridePatchUrl;
    }

    /**
     * Regaining focus, for example after a dialog or the notification shade, can leave bars
     * visible, so immersive mode is reapplied.
     */
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
            // Sets system bar in immersive mode
            setImmersiveSticky();
        }
    }

    private void handleIntent(Intent intent){
        String action = intent.getAction();
        Uri data = intent.getData();
        // Only VIEW intents with data are used; a URI whose query has patch=abc sets the override
        // to "abc", one without that parameter sets it to null, and any other action leaves it
        // unchanged.
        if (Intent.ACTION_VIEW.equals(action) && data != null){

            mOverridePatchUrl = data.getQueryParameter("patch");
            Log.d("RIOTLOG", "Patch Url set to " + mOverridePatchUrl);
        }
    }

    /**
     * If any one permission is missing, the whole array is requested again, already granted ones
     * included; the answer arrives in onRequestPermissionsResult with the generic request code.
     */
    private void requestAppPermissions(String[] appPermissions)
    {
        boolean permissionsGranted = true;
        for(String perm : appPermissions)
        {
            if(ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
            {
                permissionsGranted = false;
                break;
            }
        }
        if(!permissionsGranted)
        {
            ActivityCompat.requestPermissions(this, appPermissions, RiotNativeActivity.sGenericPermissionRequestCode);
        }
    }

    private int getGlEsVersionFromActivityManager()
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();

        // Fall back to OpenGL ES 1.0 if no version is reported
        if (configurationInfo.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED)
            return configurationInfo.reqGlEsVersion;
        else
            return 0x10000;
    }

    /**
     * A synchronous check that never prompts the user; it records granted or denied and marks the
     * check complete at once.
     */
    public void startNotificationsPermissionCheck()
    {
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        if(permissionStatus == PackageManager.PERMISSION_GRANTED)
        {
            mNotificationPermission = NotificationPermission.kGranted;
        }
        else if(permissionStatus == PackageManager.PERMISSION_DENIED)
        {
            mNotificationPermission = NotificationPermission.kDenied;
        }
        else
        {
            Log.w("RIOTLOG", "Unknown notification permission received: check APIs but record as denied.");
            mNotificationPermission = NotificationPermission.kDenied;
        }
        sNotificationsPermissionCheckComplete = true;
    }

    public int getNotificationsPermission()
    {
        // The static flag is reset by requestNotificationsPermission, so native sees 0 while the
        // system dialog is still open.
        if(!sNotificationsPermissionCheckComplete) return 0; //if the check is not done yet return waiting
        if(mNotificationPermission == NotificationPermission.kWaitingForResult) return 0;
        if(mNotificationPermission == NotificationPermission.kNotAsked) return 1;
        if(mNotificationPermission == NotificationPermission.kGranted) return 2;
        return 3; //kDenied
    }

    public void requestNotificationsPermission()
    {
        // Below API 33 the method returns without touching state, so any earlier result stays as
        // it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.i("RIOTLOG", "Notification permission cannot be directly requested from within an app on this version of Android.");
            return;
        }

        Log.i("RIOTLOG", "Requesting Notification permission.");
        sNotificationsPermissionCheckComplete = false;
        mNotificationPermission = NotificationPermission.kWaitingForResult;
        // The answer arrives asynchronously in onRequestPermissionsResult under the notification
        // request code.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, sNotifPermissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Every result is passed to the helper first, whatever its request code, before this class
        // handles its own codes.
        TFTNotificationPlatformHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == sNotifPermissionRequestCode) {
            Log.i("RIOTLOG", "Notification permission returned");
            sNotificationsPermissionCheckComplete = true;
            // An interrupted request can deliver an empty results array; that case is recorded as
            // denied instead of indexing into it.
            if (grantResults.length != 1) {
                // Request was cancelled somehow.
                Log.e("RIOTLOG", "Error receiving requested notification permission status. Recording as denied.");
                mNotificationPermission = NotificationPermission.kDenied;
                return;
            }
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    mNotificationPermission = NotificationPermission.kGranted;
                    Log.i("RIOTLOG", "Notification Permission granted by the user.");
                    break;
                case PackageManager.PERMISSION_DENIED:
                    mNotificationPermission = NotificationPermission.kDenied;
                    Log.i("RIOTLOG", "Notification Permission was not granted by the user.");
                    break;
                default:
                    mNotificationPermission = NotificationPermission.kDenied;
                    Log.d("RIOTLOG", "Unknown Notification Permission value received: check if APIs have changed. Recording as denied.");
                    break;
            }
            return;
        }
        // Results for the generic request are only logged per permission; nothing is stored.
        for(int i = 0; i != grantResults.length; ++i)
        {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                Log.w("RIOTLOG", "Permission wasn't granted by the user: " + permissions[i]);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("RIOTLOG", "onResume called");

        // Sets system bar in immersive mode
        setImmersiveSticky();

        // Every resume runs an update check, but the update flow itself starts only when
        // setAllowAppUpdates has enabled it.
        startAppUpdateChecks();
    }

    @Override
    public void onBackPressed() {

        // When goBack reports true the web view handled the back step; otherwise native code
        // receives the back press.
        if (mWebViewClient != null && mWebViewClient.goBack()) {
            return;
        }
        nativeBackButtonPressed();
    }

    /**
     * From API 30 uses the window's insets controller, and before that the older system UI flags;
     * in both cases bars reappear briefly on a swipe and hide again.
     */
    void setImmersiveSticky() {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();

            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public String getCommandLineArgs()
    {
        return mArgsString;
    }

    /**
     * The only entry point for network monitoring; onCreate does not register the callback, so no
     * network events reach native until this is called.
     */
    void SetupNetworkCallback()
    {
        registerNetworkCalls();
    }

    public boolean isGlEs32Supported()
    {
        int glEsVersion = getGlEsVersionFromActivityManager();
        // Comparing packed values works because the major version sits in the high half; example:
        // 0x30001 decodes to 3.1, logs "3.1" and returns false, while 0x30002 or higher returns
        // true.
        if( glEsVersion < 0x30002 )
        {
            Log.d("RIOTLOG", "Device supports OpenGL ES " + ((glEsVersion & 0xffff0000) >> 16 ) + "." + (glEsVersion & 0xffff));
            return false;
        }
        return true;
    }

    void initAdjust(String s2sSecretKey, String environment, String fbAppId, boolean setLogLevelVerbose)
    {
        // Any environment other than exactly "production" is sent as "sandbox".
        AdjustConfig config = new AdjustConfig(this, s2sSecretKey, environment.equals("production") ? environment : "sandbox");
        if (setLogLevelVerbose)
        {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        else
        {
            config.setLogLevel(LogLevel.ERROR);
        }
        // The first session is held back until sendAdjustExternalId ends the delay.
        config.enableFirstSessionDelay();
        config.setFbAppId(fbAppId);
        Adjust.initSdk(config);
    }

    void sendAdjustEvent(String token)
    {
        AdjustEvent event = new AdjustEvent(token);
        Adjust.trackEvent(event);
    }

    void sendAdjustExternalId(String externalDeviceIdentifier)
    {
        // The global callback parameter is set before the delay ends, so the held first session
        // already carries it.
        Adjust.addGlobalCallbackParameter("puuid", externalDeviceIdentifier);
        Adjust.endFirstSessionDelay();
    }

    void sendAdjustRevenueEvent(String currency, double amount, String eventToken)
    {
        AdjustEvent revenueEvent = new AdjustEvent(eventToken);
        // Revenue is attached to the event named by eventToken, with amount and currency passed
        // straight through.
        revenueEvent.setRevenue(amount, currency);
        Adjust.trackEvent(revenueEvent);
    }

    void sentryAddAttachment(String path, String extra)
    {
        // Attaches the file to the current scope and also records its path under the given extra
        // key; when that key is one of the four that beforeSend converts, the path is also turned
        // into a per-event attachment.
        Attachment attachment = new Attachment(path);
        Sentry.configureScope(scope -> {
            scope.addAttachment(attachment);
        });
        Sentry.setExtra(extra, path);
    }

    void sentrySetExtraAsAttachment(String extra, SentryEvent event, Hint hint)
    {
        // Moves a file path stored as an event extra into an attachment on the hint and removes
        // the extra, so the path is not also sent as event data. Example: an "r3dlog" extra
        // holding a path loses that extra and the file is attached; an absent extra leaves the
        // event untouched.
        Object attachmentFile = event.getExtra(extra);

        if (attachmentFile != null)
        {
            String filePath = attachmentFile.toString();
            if (filePath != null)
            {
                event.removeExtra(extra);
                hint.addAttachment(new Attachment(filePath));
            }
        }
    }

    // Initializes the Sentry client and returns its outbox path.
    String sentryInit(String dsn, String environment, String release)
    {
        AtomicReference<SentryAndroidOptions> sentryConfigRef = new AtomicReference<>();
        // The options lambda runs synchronously inside SentryAndroid.init, which is why the
        // reference is filled by the time the outbox path is read below.
        SentryAndroid.init(this,
                options -> {
                    //Setup Sentry Client Options
                    options.setDsn(dsn);
                    options.setEnvironment(environment);
                    options.setRelease(release);
                    options.setAnrEnabled(true);
                    options.setEnableAutoSessionTracking(false);
                    // Disable automatic initialization of the native sentry.
                    options.setEnableNdk(false);
                    // With native auto-initialization turned off, this observer still mirrors Java
                    // scope changes such as tags, user and extras into the native Sentry SDK.
                    options.addScopeObserver(new NdkScopeObserver(options));

                    // Drop events without user consent, otherwise move file extras into attachments
                    options.setBeforeSend((event, hint) -> {
                        // Consent is checked per event when it is sent; events passing through
                        // while consent is false are discarded, not held for later.
                        if (!mSentryHasUserConsent.get()) {
                            return null;
                        }
                        //TODO: research if it's actually useful to do this via custom tag instead
                        Object currentEnvironment = event.getExtra("environment");
                        // An "environment" extra, when present, overrides the event's environment
                        // and is removed from the extras.
                        if (currentEnvironment != null)
                        {
                            String environment_s = currentEnvironment.toString();
                            if (environment_s != null)
                            {
                                event.removeExtra("environment");
                                event.setEnvironment(environment_s);
                            }
                        }
                        // These four extras carry file paths and are turned into attachments on
                        // the event's hint.
                        sentrySetExtraAsAttachment("exception", event, hint);
                        sentrySetExtraAsAttachment("netstats", event, hint);
                        sentrySetExtraAsAttachment("r3dlog", event, hint);
                        sentrySetExtraAsAttachment("ANRTrace", event, hint);
                        return event;
                    });
                    sentryConfigRef.set(options);
                });
        return sentryConfigRef.get().getOutboxPath();
    }

    void sentrySetAppContext(String version_code, String version_name, String application_name, String startTimeString, String build_type)
    {
        // Replaces the "app" context on the scope with these five string fields, so calling it
        // again overwrites the earlier values.
        Sentry.configureScope(scope -> {
            Contexts contexts = scope.getContexts();
            Map<String, String> appContextMap = new HashMap<>();
            appContextMap.put("app_build", version_code);
            appContextMap.put("app_version", version_name);
            appContextMap.put("app_name", application_name);
            appContextMap.put("app_start_time", startTimeString);
            appContextMap.put("build_type", build_type);
            scope.setContexts("app", appContextMap);
        });
    }

    void sentrySetEnvironment(String environment)
    {
        // Changes the environment on the current hub's options for events processed afterwards; an
        // "environment" extra still overrides it per event in beforeSend.
        IHub currentHub = Sentry.getCurrentHub();
        currentHub.getOptions().setEnvironment(environment);
    }

    void sentrySetExtra(String key, String value)
    {
        Sentry.setExtra(key, value);
    }

    void sentrySetExtraTag(String extra, String tag)
    {
        // The same key and value become both an extra and a tag, so the value is searchable as a
        // tag and visible among extras.
        Sentry.setExtra(extra, tag);
        Sentry.setTag(extra, tag);
    }

    void sentrySetTag(String key, String value)
    {
        Sentry.setTag(key, value);
    }

    void sentrySetUser(String id, String username)
    {
        // Replaces the whole Sentry user with one holding only this id and username.
        User sentryUser = new User();
        sentryUser.setId(id);
        sentryUser.setUsername(username);
        Sentry.setUser(sentryUser);
    }

    void sentrySetUserConsent(boolean hasUserConsent)
    {
        mSentryHasUserConsent.set(hasUserConsent);
    }

    void hideSoftInput(int id)
    {
        this.activity = this;
        // The view lookup happens on the UI thread; an unknown id does nothing.
        runOnUiThread(new Runnable() {
            public void run() {
                InputCatcherView view = mIdToEdit.get(id);
                if ( view != null )
                {
                    InputMethodManager lManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    public void registerTextRegion(int id, int x, int y, int width, int height)
    {
        this.activity = this;
        runOnUiThread(new Runnable() {
            public void run() {

                // The layout is created and set as content once; later regions are added to that
                // same layout.
                if (mLayout == null) {
                    mLayout = new RelativeLayout(activity);
                    activity.setContentView(mLayout);
                }

                //Populate our main view
                InputCatcherView view = new InputCatcherView(activity, id, getBaseContext());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                                                                                           height);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                mLayout.addView(view, layoutParams);

                mIdToEdit.put(id,view);
            }
        });
    }

    private SharedPreferences getSharedPreferencesInstance()
    {
        // Both paths return the package's default preferences file, so values written on one API
        // level are read back on another.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                PreferenceManager.getDefaultSharedPreferences(this) :
                android.preference.PreferenceManager.getDefaultSharedPreferences(this);
    }

    public String getPreferencesString(String key, String default_value)
    {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance();
        return sharedPreferences.getString(key,default_value);
    }

    public boolean getPreferencesBoolean(String key, boolean default_value)
    {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance();
        return sharedPreferences.getBoolean(key,default_value);
    }

    private static final String sExitInfoTimestampKey = "ExitInfoTimestamp";
    public Long getPreferencesLong(String key, Long default_value)
    {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance();
        // Returns the stored long, or default_value when the key is absent.
        return sharedPreferences.getLong(key, default_value);
    }

    public void putPreferencesLong(String key, Long value){
        SharedPreferences sharedPreferences = getSharedPreferencesInstance();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        // commit writes synchronously and blocks the caller until the file is written, unlike
        // apply.
        editor.commit();
    }

    public ArrayList<String> getMediaAssetsWithPhotoPicker(boolean selectMultiple){
        return new ArrayList<String>();
    }

    public static String getReasonString(ApplicationExitInfo exitInfo){
        // Maps an exit reason code to a fixed label for reporting; codes not listed here come back
        // as "UNKNOWN".
        switch (exitInfo.getReason()) {
            case ApplicationExitInfo.REASON_ANR:
                return "ANR";
            case ApplicationExitInfo.REASON_CRASH:
                return "APP_CRASH(EXCEPTION)";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "APP_CRASH(NATIVE)";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "EXCESSIVE_RESOURCE_USAGE";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "EXIT_SELF";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "INITIALIZATION_FAILURE";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_OTHER:
                return "OTHER_KILLS_BY_SYSTEM";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_SIGNALED:
                // A SIGKILL is reported as a low memory kill
                if (exitInfo.getStatus() == OsConstants.SIGKILL) {
                    return "LOW_MEMORY";
                }
                return "SIGNALED";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "USER_STOPPED";
            case ApplicationExitInfo.REASON_FREEZER:
                return "FREEZER";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                return "STATE_CHANGE";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                return "PACKAGE_UPDATED";
            default:
                return "UNKNOWN";
        }
    }

    public boolean isLowMemoryKill(ApplicationExitInfo exitInfo) {
        // Counts both an explicit low memory exit and a SIGKILL signal as low memory kills,
        // matching getReasonString's labels.
        return exitInfo.getReason() == ApplicationExitInfo.REASON_LOW_MEMORY ||
                (exitInfo.getReason() == ApplicationExitInfo.REASON_SIGNALED
                        && exitInfo.getStatus() == OsConstants.SIGKILL);
    }

    // Returns a String representation of our application exit info
    public String getApplicationExitReason() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        // Needs API 30 and device support for low memory kill reports; otherwise the result is
        // "NOT_SUPPORTED".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ActivityManager.isLowMemoryKillReportSupported()) {
            // A pid of 0 and a limit of 0 ask for every recorded exit of this package, returned
            // newest first.
            List<ApplicationExitInfo> exitInfoList = activityManager.getHistoricalProcessExitReasons(getPackageName(), 0, 0);

            if (exitInfoList == null || exitInfoList.isEmpty()) {
                return "NO_EXIT_INFO_AVAILABLE";
            }

            // Defaults to the newest exit overall, which is reported even when it was already seen
            // on an earlier call.
            ApplicationExitInfo mostRecentLowMemoryExitInfo = exitInfoList.get(0);
            Long lastTimestamp = getPreferencesLong(sExitInfoTimestampKey, 0L);

            List<ApplicationExitInfo> newExitInfoList = new ArrayList<>();
            // The list is newest first, so the loop stops at the first exit not newer than the
            // stored timestamp. Example: stored 100 and exits at 300 (crash), 200 (low memory) and
            // 50 give a new list of 300 and 200, the stored value becomes 300, and the report uses
            // the 200 exit labelled LOW_MEMORY.
            for (ApplicationExitInfo exitInfo : exitInfoList) {
                if (exitInfo.getTimestamp() > lastTimestamp) {
                    newExitInfoList.add(exitInfo);
                } else {
                    break;
                }
            }

            // Advancing the stored timestamp to the newest exit means each exit counts as new only
            // once across launches.
            if (newExitInfoList.size() > 0) {
                putPreferencesLong(sExitInfoTimestampKey, newExitInfoList.get(0).getTimestamp());
            }

            for (ApplicationExitInfo exitInfo : newExitInfoList) {
                if (isLowMemoryKill(exitInfo)) {
                    mostRecentLowMemoryExitInfo = exitInfo;
                    break;
                }
            }

            return getReasonString(mostRecentLowMemoryExitInfo) + " | " + mostRecentLowMemoryExitInfo.toString();
        }
        return "NOT_SUPPORTED";
    }

    public void writeTombstone(String stacktrace) {
        // Queued on the executor and committed under a fixed key, so tombstoneExists can see it
        // later, including after a restart; onPause and onDestroy remove it, so it lasts only when
        // the process ends without pausing.
        mExecutorService.submit(() -> {
            SharedPreferences sharedPreferences = getSharedPreferencesInstance();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Tombstone.RIP", stacktrace);
            editor.commit();
            Log.i("RIOTLOG", "writeTombstone: Writing tombstone file");
        });
    }

    public void removeTombstone() {
        // Queued on the same single thread, so it runs in submission order relative to
        // writeTombstone.
        mExecutorService.submit(() -> {
            SharedPreferences sharedPreferences = getSharedPreferencesInstance();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("Tombstone.RIP");
            editor.commit();
            Log.i("RIOTLOG", "removeTombstone: Removing tombstone file");
        });
    }

    public boolean tombstoneExists() {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance();
        // Reads directly rather than through the executor, so a write or removal still queued may
        // not be reflected yet.
        return sharedPreferences.contains("Tombstone.RIP");
    }

    // Returns physical dots per inch of the display
    public int getPhsyicalDPI()
    {
        // Use resources, don't want any scale factor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the value is the density bucket rather than a measured figure.
            return getResources().getDisplayMetrics().densityDpi;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Deprecated in 30, but we don't have a suitable replacement.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Max for diagonal calculation
            return (int)Math.max(displayMetrics.xdpi, displayMetrics.ydpi);
        }
    }

    // Returns API Level for the Device
    public int getDeviceAPILevel()
    {
        return Build.VERSION.SDK_INT;
    }

    // Returns system default locale
    public String getLocaleString()
    {
        return Locale.getDefault().toString();
    }

    public String getExceptionDetails(Object nativeExceptionInfo)
    {
        String errorDetails = "JNI: Uncaught Java Exception Error: ";
        try {
            // A non-Throwable argument fails this cast and the text reports the cast error
            // instead; a null argument casts fine and yields the message "null" with an empty
            // stack trace.
            Throwable throwable = (Throwable)nativeExceptionInfo;
            // Wrapping the throwable as a cause makes getMessage return its toString, which
            // includes the class name as well as its own message.
            Exception exception = new Exception(throwable);
            String stackTrace = Log.getStackTraceString(throwable);
            errorDetails = String.format("JNI: Uncaught Java Exception Error: %s\nStackTrace: %s", exception.getMessage(), stackTrace);
        }
        catch(Exception e)
        {
            errorDetails += "Unable to cast from JNI pointer - " + (e.getCause() != null ? e.getCause() : e).toString();
        }

        return errorDetails;
    }

    public void updateTextRegion(int id, int x, int y, int w, int h)
    {
        this.activity = this;
        runOnUiThread(new Runnable() {
            public void run() {
                // Layout params are replaced wholesale with the new pixel size and margins; an
                // unknown id is ignored.
                InputCatcherView view = mIdToEdit.get(id);
                if ( view != null )
                {
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(w, h);
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
    }

    public void focusTextRegion(int id)
    {
        this.activity = this;
        runOnUiThread(new Runnable( ) {
            public void run() {
                InputCatcherView view = mIdToEdit.get(id);
                if ( view != null )
                {
                    // Focus is requested before showing the keyboard because the input method
                    // attaches to the focused view; SHOW_IMPLICIT lets the system decline to show
                    // it.
                    view.requestFocus();
                    InputMethodManager lManager = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
                    lManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void deleteTextRegion(int id)
    {
        this.activity = this;
        runOnUiThread(new Runnable() {
            public void run() {
                InputCatcherView view = mIdToEdit.get(id);
                if ( view != null )
                {
                    // The layout exists whenever an id is in the map, since registerTextRegion
                    // creates it before adding any view.
                    mLayout.removeView(view);
                    mIdToEdit.remove(id);
                }
            }
        });
    }

    public void showAlertBox(String title, String message, String options, String optionsValues, int iconIndex)
    {
        // Replaces any pending dialog reference, so only the latest dialog's result can be polled.
        alertBox = new AlertBoxRunnable();
        alertBox.title = title;
        alertBox.message = message;
        alertBox.options = options;
        alertBox.optionsValues = optionsValues;
        alertBox.iconIndex = iconIndex;
        runOnUiThread(alertBox);
    }

    /**
     * Non-blocking poll for native: -2 when no dialog is pending, -1 while it is open, otherwise
     * the chosen value, after which the state goes back to -2. Button values of -1 or -2 would be
     * indistinguishable from those states.
     */
    public int checkAlertBoxResult()
    {
        if(alertBox == null)
        {
            return -2;
        }
        if(alertBox.mutex.tryAcquire())
        {
            int result = alertBox.result;

            alertBox = null;

            return result;
        }
        return -1;
    }
    
    public void ensureWebViewClient() {
        // Creates the client lazily and binds the native callbacks once; hideWebView drops it, so
        // the next load builds a fresh client.
        if (mWebViewClient == null) {
            mWebViewClient = new RiotWebViewClient(this, getWindow());
            mWebViewClient.bindCallbacks(createNativeWebViewCallbacks());
        }
    }

    public RiotWebViewClient.RiotWebViewClientCallbacks createNativeWebViewCallbacks() {
        // Forwards each web view event to the matching native hook, except onSetSupported, which
        // only updates the Java-side support flag.
        return new RiotWebViewClient.RiotWebViewClientCallbacks() {
            @Override
            public void onPageFinished(String url) {
                nativePageFinished();
            }

            @Override
            public void onReceivedError(int errorCode, String description, boolean isForMainFrame, String failingUrl) {
                 nativePageReceivedError(errorCode, description, isForMainFrame, failingUrl);
            }

            @Override
            public void onSetSupported(boolean isSupported) {
                setWebViewSupported(isSupported);
            }

            @Override
            public void onWebViewClosed(boolean restorePreviousSurface) {
                nativeWebViewClosed(restorePreviousSurface);
            }

            @Override
            public void onRiotUrlSchemeCalled(String url, String data) {
                nativeURLSchemeCalled(url, data);
            }

            @Override
            public void onReceivedWebViewMessage(String message) {
                nativeOnReceivedWebViewMessage(message);
            }
        };
    }

    public void loadAndDisplayURLInWebView(String urlString, boolean handleCallback, int width, int height, int leftMargin, int topMargin)
    {
        ensureWebViewClient();
        mWebViewClient.loadAndDisplayURLInWebView(urlString, handleCallback, width, height, leftMargin, topMargin);
    }

    public void loadURLInWebView(String urlString, boolean handleCallback)
    {
        ensureWebViewClient();
        mWebViewClient.loadURLInWebView(urlString, handleCallback);
    }

    public void displayWebViewInPopup()
    {
        ensureWebViewClient();
        mWebViewClient.displayWebViewInPopup();
    }

    public void hideWebView() {
        if (mWebViewClient != null) {
            mWebViewClient.hideWebView();
            mWebViewClient = null;
        }
    }

    public void executeJavaScriptInWebView(String javaScript) {
        // Script is ignored when no web view client exists.
        if (mWebViewClient != null) {
            mWebViewClient.executeJavaScriptInWebView(javaScript);
        }
    }

    void onWebViewRenderProcessGone(WebView webView) {
        if (mWebViewClient != null) {
            mWebViewClient.onWebViewRenderProcessGone(webView);
        }
    }

    public String getPrimaryClipboardText() {
        // Blocks the calling thread until the UI thread has read the clipboard; when called on the
        // UI thread itself, runOnUiThread runs the lambda immediately, so the latch is already at
        // zero. An empty clip or a first item without text returns "", and an interrupt returns
        // whatever was stored by then.
        AtomicReference<String> resultRef = new AtomicReference<>("");
        CountDownLatch latch = new CountDownLatch(1);

        runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                resultRef.set(clip.getItemAt(0).getText().toString());
            }
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e("ClipboardError", "Thread was interrupted while waiting for clipboard text", e);
        }

        return resultRef.get();
    }

    public void setGeneralClipboardText(String clipboardText) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip is created with a null label.
            ClipData clip = ClipData.newPlainText(null, clipboardText);
            clipboard.setPrimaryClip(clip);
        } else {
            Log.e("RIOTLOG", "Failed to set clipboard text");
        }
    }

    public void moveToBack() {
        activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing true moves the whole task to the back even when this activity is not the
                // task root; the activity is not finished.
                activity.moveTaskToBack(true);
            }
        });
    }

    public void openURLInExternalBrowser(String urlString) {
        Log.d("RIOTLOG", "Opening browser to url: " + urlString);
        Uri uri = Uri.parse(urlString);
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            uri = Uri.parse("https://" + urlString);
        }

        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity checks for a handler first, so a missing browser is logged rather than
        // throwing from startActivity.
        if (webIntent.resolveActivity(getPackageManager()) != null){
            startActivity(webIntent);
        } else {
            Log.e("RIOTLOG", "URL or browser not found: " + uri);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The tombstone is removed on every pause, so one survives only a run that ended without
        // pausing.
        removeTombstone();

        Log.d("RIOTLOG", "onPause called");
    }

    @Override
    public void onTrimMemory(int level)
    {
        // Forwards the level through the static activity reference.
        activity.nativeOnTrimMemory(level);
    }


    // Required for app update
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed immediate update is requested again at once, so the flow repeats
        // until it completes.
        if(requestCode == APPUPDATE_REQUESTID) {
            if(resultCode != RESULT_OK) {
                Log.e("RIOTLOG", "AppUpdate: attempt has failed, possibly cancelled, restarting: " + resultCode);
                startAppUpdateRequest();
            }
        }
    }

    public String getNativeApplicationVersionString() {
        String versionString = "";
        try {
            PackageInfo pInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            } else {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            }

            // Stays an empty string when the package lookup fails.
            versionString = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { Log.e("RIOTLOG", Log.getStackTraceString(e)); }
        return versionString;
    }

    public int getNativeApplicationVersionCode() {
        long versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The int version code is read first; from API 28 it is replaced by the long version
            // code, and the final cast keeps only its low 32 bits.
            versionCode = pInfo.versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) { Log.e("RIOTLOG", Log.getStackTraceString(e)); }
        return (int)versionCode;
    }

    public String getInstallerString() {
        String installer = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the installer comes from the install source info; the result is ""
                // when no installer is recorded or the lookup throws.
                installer = getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName();
            } else {
                installer = getPackageManager().getInstallerPackageName(getPackageName());
            }
        } catch (Exception e) {
            Log.e("RIOTLOG", Log.getStackTraceString(e));
        }

        if (installer != null) {
            return installer;
        } else {
            return "";
        }
    }

    public int getStoreApplicationVersionCode() {
        // 0 until a check has found an available update.
        return _storeAppVersionCode;
    }

    // Required for app update
    public void startAppUpdateAvailableCheck() {
        // Both values are reset first, so a failed or negative check leaves no stale update state.
        _updateAvailable = false;
        _storeAppVersionCode = 0;    // reset previous check values

        // Check the current store version
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Set our values if we're able to get the app information
        appUpdateInfoTask.addOnCompleteListener(task -> {
            if (appUpdateInfoTask.isSuccessful()) {
                AppUpdateInfo appUpdateInfo = appUpdateInfoTask.getResult();
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    _updateAvailable = true;
                    _storeAppVersionCode = appUpdateInfo.availableVersionCode();
                }

                // Start Update if available and allowed
                if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startAppUpdateIfAllowed();
                }
            } else {
                Log.e("RIOTLOG", "AppUpdateAvailable failed to get app update info.");
            }
        });
    }

    public void startAppUpdateRequest() {
        // Builds a new manager and fetches fresh info each time, so the flow can be restarted from
        // onActivityResult.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);  //We can restart the app update process
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(info -> {
            try {
                //Log system event for start of update
                int appVersionCode = getNativeApplicationVersionCode();
                // Sends native the current and store version codes before launching; the store
                // code is 0 if no check has found an update yet.
                nativeCollectUpdateSystemEvent(appVersionCode,_storeAppVersionCode); //getRequest sent / updateStarted
                // The immediate flow's outcome returns through onActivityResult with
                // APPUPDATE_REQUESTID.
                appUpdateManager.startUpdateFlowForResult(info, this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), APPUPDATE_REQUESTID);
            } catch (IntentSender.SendIntentException e) {
                Log.e("RIOTLOG", "StartAppUpdate failed to startUpdateFlowForResult: " + e);
            }
        });
    }

    public void requestAppReview() {
        try {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The review flow is launched only when the request succeeds, through the static
            // activity; failures are silent apart from the log in the catch.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(activity, reviewInfo);
                }
            });
        } catch (Exception e) {
            Log.e("RIOTLOG", "Failed to request android app review");
        }
    }

    public void setAllowAppUpdates(boolean value) {
        // Use this as a way to set the ability to start AppUpdate requests
        if(_appUpdateAllowed != value) {
            _appUpdateAllowed = value;

            // If value is changed to true, then we can start perform start update checks
            if(value) {
                startAppUpdateChecks();
            }
        }
    }

    public void startAppUpdateChecks() {
        // With no update known yet the store is queried, which may itself start the update;
        // otherwise it goes straight to the allowed check.
        if(!_updateAvailable) {
            startAppUpdateAvailableCheck();
        }
        else {
            startAppUpdateIfAllowed();
        }
    }

    public void startAppUpdateIfAllowed() {
        if(_appUpdateAllowed) {
            startAppUpdateRequest();
        }
    }

    public boolean isWebViewSupported(){
        return mIsWebViewSupported;
    }

    public void setWebViewSupported(boolean isSupported){
        mIsWebViewSupported = isSupported;
    }

    /** Braze push notification methods **/
    public boolean initBraze(String apiKey, String customEndpoint, String googleSenderId)
    {
        // On failure the lifecycle listener registered in onCreate is unregistered, so it does not
        // run against an unconfigured Braze, and false is returned.
        try {
            BrazeConfig brazeConfig = new BrazeConfig.Builder()
                    .setApiKey(apiKey)
                    .setCustomEndpoint(customEndpoint)
                    .setFirebaseCloudMessagingSenderIdKey(googleSenderId)
                    .build();
            Braze.configure(this, brazeConfig);
            return true;
        } catch (Exception e){
            Log.e("RIOTLOG", "Unexpected error initializing Braze", e);
            getApplication().unregisterActivityLifecycleCallbacks(brazeActivityLifecycleCallbackListener);
            return false;
        }
    }

    public void setPushNotificationUserId(String userId)
    {
        // changeUser switches the current Braze user, so later alias and attribute calls apply to
        // this user.
        Braze.getInstance(this).changeUser(userId);
    }

    public void setPushNotificationUserAlias(String alias, String label)
    {
        Braze.getInstance(this).getCurrentUser().addAlias(alias, label);
    }

    public void setPushNotificationUserFlag(String flagName, boolean flagValue)
    {
        Braze.getInstance(this).getCurrentUser().setCustomUserAttribute(flagName, flagValue);
    }

    public void setPushNotificationCustomAttribute(String key, String value)
    {
        Braze.getInstance(this).getCurrentUser().setCustomUserAttribute(key, value);
    }

    public void setPushNotificationCountry(String country)
    {
        Braze.getInstance(this).getCurrentUser().setCountry(country);
    }

    public void sendPushNotificationCustomEvent(String eventName)
    {
        try {
            // Each custom event carries a fixed data_source property; any failure building or
            // logging it is only logged.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data_source", "tftm");
            Braze.getInstance(this).logCustomEvent(eventName, new BrazeProperties(jsonObject));
        } catch (Exception e) {
            Log.e("RIOTLOG", "Failed to send custom event", e);
        }
    }

    public void sendPushNotificationRevenueEvent(String currencyCode, String productIdentifier, double purchaseDollarAmount, int quantity)
    {
        // BigDecimal.valueOf uses the double's shortest string form, so 4.99 becomes exactly 4.99
        // rather than its binary expansion.
        Braze.getInstance(this).logPurchase(productIdentifier, currencyCode, BigDecimal.valueOf(purchaseDollarAmount), quantity);
    }

    /** Firebase analytics methods **/
    public void setFirebaseAnalyticsUserProperty(String name, String value)
    {
        FirebaseAnalytics.getInstance(this).setUserProperty(name, value);
    }

    public void logFirebaseAnalyticsEvent(String eventName)
    {
        // The event is logged without parameters.
        FirebaseAnalytics.getInstance(this).logEvent(eventName, null);
    }

    public String getAndroidDeviceId()
    {
        // From API 26 ANDROID_ID differs per app signing key and user; a null result is returned
        // as "".
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    // One input catcherview for each text control. we will recreate these as needed if android flips
    // the keyboard off the app or whatever else it wants to do.
    class InputCatcherView extends View implements View.OnKeyListener {
        // For now just track the id in here
        int _regionId;
        /**
         * The owning activity, handed to each new input connection.
         */
        RiotNativeActivity _activity;
        // End For now
        InputConnection _inputConnection;

        /**
         * Focusable in touch mode so requestFocus from focusTextRegion works while the user is
         * touching the screen, and the key listener routes hardware key events.
         */
        public InputCatcherView(RiotNativeActivity activity, int id, Context context) {
            super(context);
            _activity = activity;
            _regionId = id;
            setFocusableInTouchMode(true);
            setFocusable(true);
            setOnKeyListener(this);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Ignore key up events
            if ( event.getAction() == KeyEvent.ACTION_DOWN )
            {
                // Only key-down events are handled, and _inputConnection must already exist, since
                // onCreateInputConnection sets it. Printable keys and space are committed as one
                // character; other keys go to the connection as raw events.
                if ( isTextInputEvent(event) )
                {
                    // getUnicodeChar applies the event's meta state, so shift with 'a' commits
                    // "A".
                    _inputConnection.commitText(String.valueOf((char) event.getUnicodeChar()), 1);
                    return true;
                }
                // Forward control keys to the input connection
                _inputConnection.sendKeyEvent(event);
                return true;
            }
            // Key-up events return false so other handlers may still see them.
            return false;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo info) {
            // Plain text input without suggestions
            info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            // Keep the IME out of extract and fullscreen mode
            info.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
            // A new connection is created on each call and replaces the previous one; the flags
            // keep a landscape keyboard from covering the game with its own editing UI.
            _inputConnection = new CustomInputConnection(_activity, _regionId, this, true);
            return _inputConnection;
        }
        // check to see if what was pressed on the keyboard is actually a text input event or a
        // control input event
        public boolean isTextInputEvent(KeyEvent event)
        {
            // Space does not count as a printing key, so it is listed explicitly to be committed
            // as text.
            if ( event.isPrintingKey() || event.getKeyCode() == KeyEvent.KEYCODE_SPACE )
                return true;
            return false;
        }
        @Override
        public boolean onCheckIsTextEditor()
        {
            // Returning true makes the input method treat this plain view as a text editor and
            // show the keyboard for it.
            return true;
        }
    }

}
