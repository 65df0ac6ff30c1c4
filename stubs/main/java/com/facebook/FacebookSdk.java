// Stand-in for the Facebook SDK's set-up (com.facebook.FacebookSdk): sdkInitialize reads the app id
// from the manifest meta-data com.facebook.sdk.ApplicationId (unless setApplicationId gave one);
// without one getApplicationId stays null. The first initialization answers its callback on the
// main looper, later ones at once. No network.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile boolean initialized;
    private static volatile boolean autoInitEnabled;
    private static volatile String applicationId;

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        if (initialized) {
            if (callback != null) {
                callback.onInitialized();
            }
            return;
        }
        if (applicationId == null) {
            applicationId = readApplicationId(context.getApplicationContext());
        }
        // Initialization goes ahead even with no app id, unlike the Facebook SDK, which throws
        // FacebookException when none is set.
        initialized = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitialized);
        }
    }

    private static String readApplicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A numeric app id in the meta-data gives null here, while the SDK throws for it.
            String id = metaData == null ? null : metaData.getString(APPLICATION_ID_PROPERTY);
            return id != null && id.toLowerCase().startsWith("fb") ? id.substring(2) : id;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }
}
