package com.cysavia.braze;

import android.util.Log;

import com.braze.push.BrazeFirebaseMessagingService;

/**
 * Braze Firebase messaging service that skips device token registration
 * until a Braze API key is configured.
 */
public class BrazePluginFirebaseMessagingService extends BrazeFirebaseMessagingService {
    private static final String TAG = "BrazePlugin";

    @Override
    public void onNewToken(String token) {
        // Token registration is skipped until a key is configured, and this token is not stored
        // here for later.
        if (!BrazeHelper.hasBrazeApiKey(getApplicationContext())) {
            Log.i(TAG, "Skipping Braze token registration: API key not yet configured.");
            return;
        }
        super.onNewToken(token);
    }
}
