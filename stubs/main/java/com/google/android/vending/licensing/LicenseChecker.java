// Stand-in for the store licence check (com.google.android.vending.licensing.LicenseChecker): the
// licensing server always refuses, so every check answers dontAllow(NOT_LICENSED) on the main
// looper. No network.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }
}
