// Stand-in for Play Core's in-app review manager (com.google.android.play.core.review.ReviewManager):
// both steps answer with completed Tasks; a launched flow shows no UI and is only counted.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static int launchedFlows;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchedFlows++;
        }
        Log.i("ReviewManager", "launchReviewFlow: recorded (no UI)");
        return Tasks.forResult(null);
    }

    /** Test hook: how many review flows were launched. */
    public static synchronized int getLaunchedFlowCount() {
        return launchedFlows;
    }

    /** Test hook: forget the launched flows. */
    public static synchronized void reset() {
        launchedFlows = 0;
    }
}
