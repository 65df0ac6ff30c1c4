package com.cysavia.league.teamfighttactics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Expansion-file download service started by AlarmReceiver. The download needs the store's
 * licence check first; when it is refused the service logs it and stops.
 */
public class OBBDownloaderService extends Service {
    private static final String TAG = "OBBDownloaderService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new LicenseChecker(this).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow(int reason) {
                Log.w(TAG, "Expansion-file download refused: not licensed (" + reason + ")");
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
