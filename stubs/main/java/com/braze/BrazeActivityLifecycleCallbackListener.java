// Stand-in for the Braze Android SDK lifecycle listener (com.braze.BrazeActivityLifecycleCallbackListener):
// opens the in-memory Braze session when an activity starts and closes it when it stops.
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
        Braze.getInstance(activity).setSessionOpen(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Braze.getInstance(activity).setSessionOpen(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
