package com.cysavia.leagueoflegends.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by RiotNativeActivity for as long as it lives; the binder hands back the service itself.
 */
public class RiotSystemMonitorService extends Service {
    private final IBinder mBinder = new RiotSystemMonitorBinder();

    public class RiotSystemMonitorBinder extends Binder {
        public RiotSystemMonitorService getService() {
            return RiotSystemMonitorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
