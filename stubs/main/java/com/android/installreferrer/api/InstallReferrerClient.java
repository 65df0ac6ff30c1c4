// Stand-in for the Play Install Referrer client (com.android.installreferrer.api.InstallReferrerClient)
// backed by a stand-in store. By default the store holds no referrer data: startConnection answers
// SERVICE_UNAVAILABLE. Only tests give it a referrer (setStoreReferrer); then it answers OK and
// getInstallReferrer returns it. The answer comes on the main looper, as the real service
// connection's does.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InstallReferrerClient {
    private static ReferrerDetails storeReferrer;

    private volatile boolean ready;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the referrer the store holds for this install (null referrer = none). */
    public static synchronized void setStoreReferrer(String referrer, long clickTimestampSeconds,
            long installBeginTimestampSeconds) {
        storeReferrer = referrer == null ? null
                : new ReferrerDetails(referrer, clickTimestampSeconds, installBeginTimestampSeconds);
    }

    private static synchronized ReferrerDetails storeReferrer() {
        return storeReferrer;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean hasData = storeReferrer() != null;
            ready = hasData;
            Log.i("InstallReferrer", hasData ? "store connected" : "store has no referrer service");
            listener.onInstallReferrerSetupFinished(hasData ? InstallReferrerResponse.OK
                    : InstallReferrerResponse.SERVICE_UNAVAILABLE);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public ReferrerDetails getInstallReferrer() {
        ReferrerDetails details = storeReferrer();
        if (!ready || details == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return details;
    }
}
