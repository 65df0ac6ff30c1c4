// Stand-in for the Google Play Billing library (com.android.billingclient.api): answer of queryProductDetailsAsync.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult);
}
