// Stand-in for Play Core's update manager (com.google.android.play.core.appupdate.AppUpdateManager)
// backed by a stand-in store. By default the store has no newer version (UPDATE_NOT_AVAILABLE);
// only tests give it one with setStoreVersionCode. startUpdateFlowForResult records the request,
// shows no UI and delivers no activity result on its own.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    private static int storeVersionCode;
    private static final List<UpdateFlowRequest> requests = new ArrayList<>();

    private final Context context;

    /** A startUpdateFlowForResult call as recorded. */
    public static final class UpdateFlowRequest {
        public final Activity activity;
        public final int appUpdateType;
        public final int requestCode;
        public final int availableVersionCode;
        /** Whether the store would have started the flow (an update of that type was allowed). */
        public final boolean started;

        UpdateFlowRequest(Activity activity, int appUpdateType, int requestCode, int availableVersionCode, boolean started) {
            this.activity = activity;
            this.appUpdateType = appUpdateType;
            this.requestCode = requestCode;
            this.availableVersionCode = availableVersionCode;
            this.started = started;
        }
    }

    AppUpdateManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Test hook: the version code the store offers (0 = nothing in the store). */
    public static synchronized void setStoreVersionCode(int versionCode) {
        storeVersionCode = versionCode;
    }

    /** Test hook: the update flows requested so far. */
    public static synchronized List<UpdateFlowRequest> getUpdateFlowRequests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    /** Test hook: no version in the store and no requests recorded. */
    public static synchronized void reset() {
        storeVersionCode = 0;
        requests.clear();
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(e);
        }
        int offered;
        synchronized (AppUpdateManager.class) {
            offered = storeVersionCode;
        }
        boolean newer = offered > installed;
        return Tasks.forResult(new AppUpdateInfo(
                newer ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE,
                newer ? offered : 0));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, Activity activity, AppUpdateOptions options,
            int requestCode) throws IntentSender.SendIntentException {
        boolean allowed = appUpdateInfo.isUpdateTypeAllowed(options.appUpdateType());
        Log.i(TAG, "startUpdateFlowForResult: type " + options.appUpdateType() + ", request " + requestCode
                + (allowed ? ", flow recorded (no UI)" : ", no update allowed"));
        synchronized (AppUpdateManager.class) {
            requests.add(new UpdateFlowRequest(activity, options.appUpdateType(), requestCode,
                    appUpdateInfo.availableVersionCode(), allowed));
        }
        return allowed;
    }
}
