/*
 * Adapts Google Play Billing to the InAppPurchaseClient base: init() builds a BillingClient on the
 * UI thread with this object as purchase listener, then connects. Purchase, consume and product
 * requests each go through startServiceConnectionIfNeeded, which runs the real work on the UI
 * thread once the client is ready. Billing results come back through the listener callbacks, get
 * converted by the to*Response helpers into InAppPurchaseResponse objects, and are forwarded to
 * the base class's matching callbacks. mBillingClient and the inherited userIdentifier are shared
 * state; init() must run before any other call, and purchase() sets userIdentifier for the later
 * product-details callback to read.
 */
package com.cysavia.payments.iap.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cysavia.payments.iap.InAppPurchaseClient;
import com.cysavia.payments.iap.InAppPurchaseResponse;
import com.cysavia.payments.iap.Product;
import com.cysavia.payments.iap.PurchaseTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facade for Google Play Billing Client.
 */
public class GooglePlayClient extends InAppPurchaseClient implements PurchasesUpdatedListener,
                                                              ConsumeResponseListener,
                                                              ProductDetailsResponseListener,
                                                              AcknowledgePurchaseResponseListener {
    /**
     * Google in-app purchase client.
     */
    private BillingClient mBillingClient = null;

    /**
     * Result handler for getting product details before starting a purchase.
     */
    private ProductDetailsResponseListener purchaseResponseListener = new ProductDetailsResponseListener() {
        // Handles only the details lookup made by getProductDetailsAndStartPurchase, kept apart
        // from this class's own onProductDetailsResponse so a purchase lookup never reaches the
        // caller's product-list callback.
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
            List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();
            // An empty or null list is checked before the response code, so a failed lookup with
            // no details is logged here and the purchase silently stops with no callback to the
            // caller.
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                Log.w("pay-mobile", "No product details returned for purchase flow.");
                return;
            }

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Only the first returned product is bought; userIdentifier is read at callback
                // time, so it holds whatever the latest purchase() call stored.
                startPurchaseFlow(userIdentifier, productDetailsList.get(0));
            }
        }
    };

    public GooglePlayClient(Context ctx) {
        super(ctx);
    }

    /**
     * Query existing in-app purchases and report them as purchase updates.
     */
    private void checkPurchases() {
        // Returns quietly before init(), because there is no client to query yet.
        if (mBillingClient == null) {
            return;
        }

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // Existing purchases are pushed through the same path as new ones, so an owned item is
        // reported again as a fresh purchase update.
        mBillingClient.queryPurchasesAsync(queryPurchasesParams,
                (billingResult, list) -> onPurchasesUpdated(billingResult, list));
    }

    private long fromMicrosToCents(long micros) {
        // Integer division truncates: 1,990,000 micros gives 199 cents, and 1,999,999 micros also
        // gives 199.
        return micros / 10000L;
    }

    private void getProductDetailsAndStartPurchase(final String productIdentifier) {
        Log.i("pay-mobile", "Google Play requesting products for purchase: " + productIdentifier);

        // The lookup runs only after a ready connection; its result goes to
        // purchaseResponseListener, which then starts the billing flow.
        startServiceConnectionIfNeeded(new Runnable() {
            public void run() {
                // Prepare the query request
                QueryProductDetailsParams.Product queryProduct = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productIdentifier)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(new ArrayList<>(Collections.singleton(queryProduct)))
                        .build();

                mBillingClient.queryProductDetailsAsync(queryParams, purchaseResponseListener);
            }
        });
    }

    private void logResult(BillingResult result, String action) {
        // Produces lines such as "Google Play initialized. : 0 : " from the action, response code
        // and debug message.
        Log.i("pay-mobile", String.format("%s : %s", action, toCompleteResponseMessage(result)));
    }

    private void startPurchaseFlow(final String userIdentifier, final ProductDetails details) {
        // launchBillingFlow needs an Activity, so with any other context the purchase is only
        // logged and dropped without notifying the caller.
        if (!(mContext instanceof Activity)) {
            Log.e("pay-mobile", "Purchases are not supported from non-Activity contexts");
            return;
        }

        final Activity activity = (Activity) mContext;
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .build();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(new ArrayList<>(Collections.singletonList(productDetailsParams)))
                        .setObfuscatedAccountId(userIdentifier)
                        .build();

                // The outcome does not come back here; Play reports it through onPurchasesUpdated,
                // the listener registered in init().
                mBillingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /**
     * Has three paths: report error code 2 when init() never ran, run the action at once when
     * connected, or connect first and run it after a successful setup. A failed setup only logs,
     * so the queued action is dropped and no initialization response is sent.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient == null) {
            // The client has not been initialized.
            Log.w("pay-mobile", "Google Play Billing API has not been initialized!");
            onClientInitialized(new InAppPurchaseResponse(2, "call init() first"));
            return;
        }

        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                runOnUiThread(executeOnSuccess);
            }

            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; the next call sees isReady() as false and
                // reconnects through this method.
                Log.w("pay-mobile", "Google Play disconnected!");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logResult(billingResult, "Google Play initialized.");

                    if (executeOnSuccess != null) {
                        // The action is queued before the initialization callback and the purchase
                        // re-check, so a pending request is not held up by them.
                        runOnUiThread(executeOnSuccess);
                    }

                    onClientInitialized(toInitializationResponse(billingResult));
                    checkPurchases();
                } else {
                    logResult(billingResult, "Failed to initialize Google Play");
                }
            }
        });
    }

    /**
     * The operation number picks how an OK or an unlisted response code is translated; each
     * to*Response helper passes its own fixed number.
     */
    private InAppPurchaseResponse toBillingResponse(final BillingResult result, final int operation) {
        return new InAppPurchaseResponse(
                toIapResponseCode(result, operation),
                toCompleteResponseMessage(result)
        );
    }

    private String toCompleteResponseMessage(BillingResult result) {
        return String.format("%d : %s", result.getResponseCode(), result.getDebugMessage());
    }

    private InAppPurchaseResponse toConsumeResponse(final BillingResult result, final String purchaseToken) {
        InAppPurchaseResponse response = toBillingResponse(result, 104);
        response.setPurchaseToken(purchaseToken);
        return response;
    }

    /**
     * Traces: OK with operation 101 gives 1, with 104 gives 9, and with 102, 103 or 105 gives 0.
     * USER_CANCELED always gives 5, and the listed configuration and connectivity codes give 3 and
     * 11 whatever the operation.
     */
    private int toIapResponseCode(final BillingResult result, final int operation) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK: {
                switch (operation) {
                    case 101: {
                        return 1;
                    }
                    case 104: {
                        return 9;
                    }
                }
                return 0;
            }

            case BillingClient.BillingResponseCode.USER_CANCELED: {
                return 5;
            }
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                return 3;
            }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR: {
                return 11;
            }
            default: {
                // Remaining codes map depending on the operation.
                switch (operation) {
                    case 101:
                        return 2;
                    case 102:
                        return 7;
                    case 103:
                        return 10;
                    case 104:
                        return 8;
                    default:
                        return 3;
                }
            }
        }
    }

    private InAppPurchaseResponse toInitializationResponse(final BillingResult result) {
        return toBillingResponse(result, 101);
    }

    private Product toProduct(ProductDetails input) {
        // All price fields come from the one-time offer details, matching the INAPP product type
        // every query in this class asks for.
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = input.getOneTimePurchaseOfferDetails();
        return Product.ProductBuilder.aProduct()
                .withDescription(input.getDescription())
                .withPrice(offerDetails.getFormattedPrice())
                .withAmountInCents(fromMicrosToCents(offerDetails.getPriceAmountMicros()))
                .withPriceCurrencyCode(offerDetails.getPriceCurrencyCode())
                .withProductId(input.getProductId())
                .withTitle(input.getTitle())
                .withType(input.getProductType())
                .build();
    }

    private Product[] toProductList(BillingResult billingResult, List<ProductDetails> detailsList) {
        // A failed or empty result yields an empty array rather than null, so callers can always
        // iterate the products.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                || detailsList == null) {
            Log.i("pay-mobile", "Failed to fetch valid product details. Check previous messages for response.");
            return new Product[0];
        }

        // Output order follows the order Play returned the details in.
        Product[] products = new Product[detailsList.size()];
        for (int i = 0; i < detailsList.size(); i++) {
            products[i] = toProduct(detailsList.get(i));
        }

        return products;
    }

    private InAppPurchaseResponse toProductListResponse(BillingResult result, List<ProductDetails> detailsList) {
        InAppPurchaseResponse response = toBillingResponse(result, 103);
        response.setProducts(toProductList(result, detailsList));
        return response;
    }

    private InAppPurchaseResponse toPurchaseListResponse(BillingResult result, List<Purchase> purchases) {
        InAppPurchaseResponse response = toBillingResponse(result, 105);
        response.setPendingTransactions(toPurchaseTransactionArray(purchases));
        return response;
    }

    private InAppPurchaseResponse toPurchaseResponse(final BillingResult result, final Purchase purchase) {
        InAppPurchaseResponse response = toBillingResponse(result, 102);
        response.setTransaction(toPurchaseTransaction(purchase));
        return response;
    }

    private PurchaseTransaction toPurchaseTransaction(final Purchase purchase) {
        return PurchaseTransaction.PurchaseTransactionBuilder.aTransaction()
                .withTransactionId(purchase.getOrderId())
                .withPackageName(purchase.getPackageName())
                .withProductId(purchase.getProducts().get(0))
                .withPurchaseTime(purchase.getPurchaseTime())
                .withPurchaseToken(purchase.getPurchaseToken())
                .withSignature(purchase.getSignature())
                .withOriginalJson(purchase.getOriginalJson())
                .withDeveloperPayload(purchase.getDeveloperPayload())
                .build();
    }

    private PurchaseTransaction[] toPurchaseTransactionArray(List<Purchase> purchases) {
        // Null stays null instead of becoming an empty array, so callers can tell "no list" from
        // "empty list".
        if (purchases == null) {
            return null;
        }

        PurchaseTransaction[] transactionArray = new PurchaseTransaction[purchases.size()];
        for (int i = 0; i < purchases.size(); i++) {
            transactionArray[i] = toPurchaseTransaction(purchases.get(i));
        }
        return transactionArray;
    }

    @Override
    public void consume(final String purchaseToken) {
        Log.i("pay-mobile", "Google Play consuming token: " + purchaseToken);
        // Consumption runs once connected, and its result arrives in onConsumeResponse with the
        // token, because this object is passed as the listener.
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                mBillingClient.consumeAsync(consumeParams, GooglePlayClient.this);
            }
        });
    }

    @Override
    public synchronized void destroy() {
        // Before init() there is nothing to close. Clearing userIdentifier keeps a later purchase
        // callback from reusing the previous user.
        if (mBillingClient == null) {
            return;
        }
        userIdentifier = "";
        mBillingClient.endConnection();
    }

    @Override
    protected void init() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread so the client and its connection start there, the same
                // thread every queued billing action runs on.
                mBillingClient = BillingClient.newBuilder(mContext)
                        .setListener(GooglePlayClient.this)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();
                // A null action just connects; the initialization response and purchase re-check
                // come from the setup callback.
                startServiceConnectionIfNeeded(null);
            }
        });
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        logResult(billingResult, "Google Play purchase acknowledged with: ");
        // Re-querying reports the acknowledged item's current state to the caller through
        // onPurchasesUpdated.
        checkPurchases();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        logResult(billingResult, "Google Play consume response: ");
        // Calls the base class overload, attaching the token so the caller knows which purchase
        // the result belongs to.
        onConsumeResponse(toConsumeResponse(billingResult, purchaseToken));
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        List<ProductDetails> productDetailsList = queryResult.getProductDetailsList();
        logResult(billingResult, "Google Play product details: ");
        // Non-OK results are only logged, so a failed requestProducts produces no callback at all.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onProductsRequestResponse(toProductListResponse(billingResult, productDetailsList));
        }
    }

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchases
    ) {
        logResult(billingResult, "Google Play purchase updated with: ");
        if (purchases == null) {
            // With no purchase list, the caller still gets a status-only response carrying the
            // translated error code, such as 5 for a cancel.
            onPurchasesUpdated(toBillingResponse(billingResult, 102));
            return;
        }

        // Each PURCHASED item gives its own callback; PENDING items are logged, other states are
        // skipped, and an empty list forwards nothing.
        for (Purchase purchase: purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                onPurchasesUpdated(toPurchaseResponse(billingResult, purchase));
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Log.i("pay-mobile", "Purchase is in the pending state");
            }
        }
    }

    @Override
    public synchronized void purchase(String userId, String productIdentifier) {
        // Stored before the asynchronous lookup because the details callback reads it later to tag
        // the billing flow.
        userIdentifier = userId;
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // Unlike the other entry points this uses mBillingClient directly, so init() must already
        // have set it; existing purchases are reported before the new flow starts.
        mBillingClient.queryPurchasesAsync(queryPurchasesParams,
                (billingResult, list) -> onPurchasesUpdated(billingResult, list));

        getProductDetailsAndStartPurchase(productIdentifier);
    }

    @Override
    public void requestProducts(final List<String> productIdList) {
        Log.i("pay-mobile", "Google Play requesting products from Google with: " + productIdList);
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();

                // Every requested id becomes one INAPP query entry, and the whole list goes out in
                // a single request.
                for (String id : productIdList) {
                    queryProducts.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProducts)
                        .build();

                // Results go to this class's onProductDetailsResponse, which forwards them as a
                // product-list response.
                mBillingClient.queryProductDetailsAsync(queryParams, GooglePlayClient.this);
            }
        });
    }
}
