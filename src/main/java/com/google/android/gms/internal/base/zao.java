package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class zao extends compat.CompatBase {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (!d_2.a()) {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
        // flag 2 registers the receiver as exported
        return context.registerReceiver(broadcastReceiver, intentFilter, true != d_2.a() ? 0 : 2);
    }
}
