// Stand-in for Play Core's update-flow options (com.google.android.play.core.appupdate.AppUpdateOptions):
// the update type chosen through newBuilder(type).build().
package com.google.android.play.core.appupdate;

/**
 * Only the update type is kept; the library's asset-pack deletion option is absent.
 */
public final class AppUpdateOptions {
    private final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder(appUpdateType);
    }

    public int appUpdateType() {
        return appUpdateType;
    }

    public static final class Builder {
        private final int appUpdateType;

        private Builder(int appUpdateType) {
            this.appUpdateType = appUpdateType;
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions(appUpdateType);
        }
    }
}
