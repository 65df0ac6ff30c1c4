// Stand-in for the Google Play Billing library (com.android.billingclient.api): the client and the
// store behind it, kept in memory for the process. The catalog is whatever the driver of the store
// adds with addProduct (none is built in); owned purchases are those the store has recorded. Every
// answer reaches its listener on the main looper, as the real library's do. A purchase flow answers
// USER_CANCELED (unpaid) unless a test has called setPaid(true); reset() empties the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    /** Owned purchases by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean paid;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Puts a one-time product into the store's catalog (for whoever drives the store). */
    public static synchronized void addProduct(String productId, String title, String description,
                                               String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        catalog.put(productId, new ProductDetails(productId, ProductType.INAPP, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode)));
    }

    /** Test hook: true makes purchase flows pay (purchase recorded as owned); false (default) cancels them. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Empties the catalog and owned purchases and sets the store back to unpaid. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        paid = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This stub connects to nothing: the real client binds to the Play Store's billing service,
     * while this one only marks itself ready and answers OK, and it never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        final BillingResult result = check();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalog.get(product.productId);
                if (result.getResponseCode() == BillingResponseCode.OK && details != null
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        post(() -> detailsListener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        final List<Purchase> found = new ArrayList<>();
        final BillingResult result = check();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                ProductDetails details = catalog.get(purchase.getProducts().get(0));
                if (result.getResponseCode() == BillingResponseCode.OK && details != null
                        && details.getProductType().equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(result, found));
    }

    /**
     * Returns OK once the flow is shown; its outcome goes to the PurchasesUpdatedListener:
     * ITEM_ALREADY_OWNED, USER_CANCELED (unpaid) or OK with the new purchase (paid).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity goes unused and no purchase screen appears, unlike the real library; the
        // outcome comes only from the store's owned purchases and the paid flag.
        BillingResult launch = check();
        if (launch.getResponseCode() == BillingResponseCode.OK && params.productDetailsParamsList.isEmpty()) {
            launch = result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        if (launch.getResponseCode() != BillingResponseCode.OK) {
            final BillingResult failed = launch;
            post(() -> listener.onPurchasesUpdated(failed, null));
            return launch;
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        final BillingResult outcome;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (ownsProduct(details.getProductId())) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (!paid) {
                outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
                purchases = null;
            } else {
                Purchase purchase = newPurchase(details.getProductId(), params.obfuscatedAccountId);
                owned.put(purchase.getPurchaseToken(), purchase);
                outcome = result(BillingResponseCode.OK, "");
                purchases = new ArrayList<>();
                purchases.add(purchase);
            }
        }
        post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return launch;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                if (owned.remove(params.getPurchaseToken()) == null) {
                    result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
                }
            }
        }
        final BillingResult answer = result;
        post(() -> consumeListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    private static boolean ownsProduct(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String productId, String accountId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + (++orderCount))
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId == null ? "" : accountId)
                    .put("developerPayload", "");
            // The stand-in store does not sign its purchases.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private BillingResult check() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored in this stub; in the real library this call turns on
         * pending-purchase support, which its build() requires.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * This build() accepts a missing listener and a missing enablePendingPurchases call,
         * unlike the real Builder, which throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
