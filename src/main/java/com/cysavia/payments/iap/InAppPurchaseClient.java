/*
 * Defines the base for a payments backend: subclasses implement init, purchase, requestProducts,
 * consume and destroy, and report each outcome through the protected on... callbacks. Each
 * callback forwards its response to InAppPurchaseManager.updateNative, tagged with the matching
 * IapResponseType value. The Context is fixed at construction, while the user identifier can be
 * set later at any time.
 */
package com.cysavia.payments.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public abstract class InAppPurchaseClient {
    protected final Context mContext;
    /**
     * Null until setUserIdentifier is called, so subclasses must allow for it being unset.
     */
    protected String userIdentifier;

    public InAppPurchaseClient(Context context) {
        mContext = context;
    }
    public abstract void consume(String purchaseToken);
    public abstract void destroy();
    /**
     * Protected rather than public, yet reachable from InAppPurchaseManager.init because both
     * share a package.
     */
    abstract protected void init();
    protected void onClientInitialized(InAppPurchaseResponse inAppPurchaseResponse) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ClientInitialized, inAppPurchaseResponse);
    }
    protected void onConsumeResponse(InAppPurchaseResponse inAppPurchaseResponse) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ConsumeResponse, inAppPurchaseResponse);
    }
    protected void onProductsRequestResponse(InAppPurchaseResponse inAppPurchaseResponse) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.ProductsRequestResponse, inAppPurchaseResponse);
    }

    protected void onPurchasesUpdated(InAppPurchaseResponse inAppPurchaseResponse) {
        InAppPurchaseManager.updateNative(InAppPurchaseManager.IapResponseType.PurchasesUpdated, inAppPurchaseResponse);
    }
    public abstract void purchase(String devIdentifier, String productId);
    public abstract void requestProducts(List<String> productIds);

    protected void runOnUiThread(Runnable runnable) {
        // Posting is asynchronous, so the runnable runs later even when this is already called on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
