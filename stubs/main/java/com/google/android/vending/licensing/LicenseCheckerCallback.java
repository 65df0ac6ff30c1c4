// Stand-in for the store licence check's callback (com.google.android.vending.licensing.LicenseCheckerCallback):
// only the refusal, the one answer the stand-in server gives.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);
}
