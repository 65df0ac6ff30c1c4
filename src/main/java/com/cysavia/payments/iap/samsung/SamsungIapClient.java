/*
 * Adapts the Samsung IapHelper SDK to the generic InAppPurchaseClient. It sends SDK requests and
 * turns each asynchronous callback into an InAppPurchaseResponse for the base-class hooks. A
 * purchase takes two steps: purchase() stores the product id and asks for the owned list, and the
 * owned-list or consume callback then starts the payment if an id is still pending. Consume
 * requests are recorded in purchasedIds so a repeat request is skipped until the consume callback
 * arrives. Response codes come from the Samsung error code and a request code: 102 for purchases
 * and owned items, 103 for product details, 104 for consumes.
 */
package com.cysavia.payments.iap.samsung;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cysavia.payments.iap.InAppPurchaseClient;
import com.cysavia.payments.iap.InAppPurchaseResponse;
import com.cysavia.payments.iap.Product;
import com.cysavia.payments.iap.PurchaseTransaction;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This one instance serves as the listener for all four SDK request types, so every IapHelper call
 * passes this.
 */
public class SamsungIapClient extends InAppPurchaseClient implements
                                                          OnGetOwnedListListener,
                                                          OnGetProductsDetailsListener,
                                                          OnPaymentListener,
                                                          OnConsumePurchasedItemsListener {
    /**
     * Set by init(boolean); every request method dereferences it, so init must run before any
     * request.
     */
    private IapHelper                      mIapHelper         = null;
    /**
     * Product id waiting for an owned-list or consume callback to launch payment. A null or blank
     * value means no purchase is pending.
     */
    private String                         productIdToPurchase = null;
    /**
     * Purchase ids that already have a consume request out. Successful ones are removed one by one
     * in the callback, then the whole list is cleared.
     */
    private final List<String>             purchasedIds        = new ArrayList<String>();

    public SamsungIapClient(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The no-argument init always selects production mode.
        init(false);
    }

    protected void init(boolean isTest) {
        mIapHelper = IapHelper.getInstance(mContext);
        if (isTest) {
            mIapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        }
        else {
            mIapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        }

        // Success code 1 is reported as soon as the helper is configured, before any SDK callback
        // has arrived.
        InAppPurchaseResponse iapResponse = new InAppPurchaseResponse(1,
                                                                      "Samsung IAP initialized.");

        onClientInitialized(iapResponse);
        // Fetches owned "item" products so earlier purchases are passed to onPurchasesUpdated at
        // start-up.
        mIapHelper.getOwnedList("item", this);
    }

    @Override
    public void requestProducts(List<String> productIds) {
        Log.i("pay-mobile", "Requesting Products from Samsung");
        // Joins the ids into one comma-separated string, so ["a","b"] is sent as "a,b". The reply
        // arrives in onGetProducts.
        mIapHelper.getProductsDetails(TextUtils.join(",", productIds), this);

    }

    @Override
    public void purchase(String devIdentifier, String productId) {
        Log.i("pay-mobile", String.format("Requesting Purchase from Samsung, productId: %s", productId));
        // Payment is not started here. The id is stored, and onGetOwnedProducts starts it after it
        // has reported the owned items.
        productIdToPurchase = productId;
        mIapHelper.getOwnedList("item", this);
    }

    @Override
    public void consume(String purchaseToken) {
        Log.i("pay-mobile", String.format("Requesting Consume from Samsung, purchaseId: %s", purchaseToken));
        consumePurchaseId(purchaseToken);
    }

    @Override
    public void destroy() {
        
    }

    /**
     * Triggers a purchase flow
     */
    private void startPurchase() {
        // Launches Samsung payment for the pending id; the outcome is delivered to onPayment.
        mIapHelper.startPayment(productIdToPurchase, null, true, this);
        // Cleared at once so that a later owned-list or consume callback does not launch a second
        // payment for the same id.
        productIdToPurchase = null;
    }

    /**
     * Retrieves purchase records from Samsung
     * @param error the result error code, error, and error message.
     * @param ownedList the list of the owned products.
     */
    @Override
    public void onGetOwnedProducts(ErrorVo error, ArrayList<OwnedProductVo> ownedList) {
        // With a null error the method returns before the pending purchase check, so
        // productIdToPurchase stays set until another callback reaches that check.
        if (error == null) {
            Log.e("pay-mobile", "onGetOwnedProducts: null response from Samsung");
            return;
        }
        else if (ownedList == null) {
            logResult(error, "onGetOwnedProducts: null ownedList from Samsung");
            return;
        }

        logResult(error, "onGetOwndProducts from Samsung");

        // Owned items are reported only on error code 0. Each one becomes its own response, and
        // code 0 with request 102 maps to response code 0.
        if (error.getErrorCode() == 0) {
            for (OwnedProductVo ownedVo : ownedList) {
                onPurchasesUpdated(toPurchaseResponse(error, ownedVo));
            }
        }

        //Next, attempt purchase
        if (!isNullOrEmpty(productIdToPurchase)) {
            startPurchase();
        }
    }

    /**
     * Receive the details of the requested products.
     * @param error the result error code, error, and error message.
     * @param productList the list of the requested products.
     */
    @Override
    public void onGetProducts(ErrorVo error, ArrayList<ProductVo> productList) {
        if (error == null) {
            Log.e("pay-mobile", "onGetProducts: null response from Samsung");
            return;
        }
        else if (productList == null) {
            // Unlike the owned-list callback, there is no return here. The response is still sent,
            // with no products set.
            logResult(error, "onGetProducts: null productList from Samsung");
        }

        logResult(error, "onGetProducts from Samsung");

        InAppPurchaseResponse iapResponse = toProductListResponse(error, productList);
        onProductsRequestResponse(iapResponse);
    }

    /**
     * Receive one item purchased.
     * Call getPaymentId(), getItemId() of the vo object (purchaseVo) to get information about the purchased item.
     * @param error the result error code, error, and error message.
     * @param purchaseVo A vo object that contains the information of the purchased good or goods.
     */
    @Override
    public void onPayment(ErrorVo error, PurchaseVo purchaseVo) {
        if (error == null) {
            Log.e("pay-mobile", "onPayment: null response from Samsung");
            return;
        }
        else if (purchaseVo == null) {
            // There is no return here either. A response is still sent, without a transaction.
            logResult(error, "onPayment: null purchaseVo from Samsung");
        }

        logResult(error, "onPayment from Samsung");
        onPurchasesUpdated(toPurchaseResponse(error, purchaseVo));
    }

    /**
     * Receive the result of consuming purchased items.
     * @param error the result error code, error, and error message.
     * @param consumeList the list of a consumed item information.
     */
    @Override
    public void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList) {
        if (error == null) {
            Log.e("pay-mobile", "onConsumePurchasedItems: null response from Samsung");
            return;
        }
        else if (consumeList == null) {
            logResult(error, "onConsumePurchasedItems: null consumeList from Samsung");
            return;
        }

        logResult(error, "onCosumePurchaseItems from Samsung");
        // The per-item responses use the overall error, so with code 0 each item gets response
        // code 9 even when its own status is non-zero. Only items with status 0 are removed from
        // purchasedIds.
        if (error.getErrorCode() == 0) {
            for (ConsumeVo consumeVo : consumeList) {
                String purchaseId = consumeVo.getPurchaseId();
                if (consumeVo.getStatusCode() == 0) {
                    int index = purchasedIds.indexOf(purchaseId);
                    if(index >= 0) {
                        purchasedIds.remove(index);
                    }
                }
                else {
                    Log.i("pay-mobile",String.format("Consume Failed: %d : %s",
                                                     consumeVo.getStatusCode(),
                                                     consumeVo.getStatusString()));
                }

                onConsumeResponse(toConsumeResponse(error, purchaseId));
            }
        }
        else {
            // On overall failure a single response without a token is sent. For example, -1001
            // maps to 3, and an unlisted code such as -1003 maps to 8 for request 104.
            onConsumeResponse(toConsumeResponse(error, null));
        }

        // Cleared after every consume callback, so ids missing from consumeList can be consumed
        // again as well.
        purchasedIds.clear();

        //Next, attempt purchase
        if (!isNullOrEmpty(productIdToPurchase)) {
            startPurchase();
        }
    }

    /**
     * Consumes the given purchase token unless a consume for it is already pending
     * @param purchaseToken the token
     */
    private void consumePurchaseId(String purchaseToken) {
        // Blank tokens and tokens that already have a consume request out are dropped silently,
        // and no response is sent for them.
        if (!isNullOrEmpty(purchaseToken) && !purchasedIds.contains(purchaseToken)) {
            purchasedIds.add(purchaseToken);
            mIapHelper.consumePurchasedItems(purchaseToken, this);
        }
    }

    private Product[] toProductArray(ArrayList<ProductVo> items) {
        Product[] products = new Product[items.size()];
        for(int i = 0; i < items.size(); i++) {
            products[i] = toProduct(items.get(i));
        }

        return products;
    }

    private Product toProduct(ProductVo item) {
        return Product.ProductBuilder.aProduct().withDescription(item.getItemDesc())
                                                .withPrice(item.getItemPriceString())
                                                .withAmountInCents(fromDollarsToCents(item.getItemPrice()))
                                                .withPriceCurrencyCode(item.getCurrencyCode())
                                                .withProductId(item.getItemId())
                                                .withTitle(item.getItemName())
                                                .withType(item.getType())
                                                .build();
    }

    private long fromDollarsToCents(double dollars) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.99 becomes exactly 99
        // rather than drifting through binary rounding. longValue truncates, so 1.999 gives 199.
        return BigDecimal.valueOf(dollars).movePointRight(2).longValue();
    }

    private PurchaseTransaction toPurchaseTransaction(PurchaseVo item) {
        // The SDK purchase id becomes the purchase token. It is the same id that
        // onConsumePurchasedItems reads back through getPurchaseId.
        return PurchaseTransaction.PurchaseTransactionBuilder.aTransaction().withTransactionId(item.getPaymentId())
                                                                            .withProductId(item.getItemId())
                                                                            .withPurchaseTime(purchaseTimeStringToLong(item.getPurchaseDate()))
                                                                            .withPurchaseToken(item.getPurchaseId())
                                                                            .withOriginalJson(item.getJsonString())
                                                                            .build();
    }

    /**
     * Uses the same field mapping for products already owned.
     */
    private PurchaseTransaction toPurchaseTransaction(OwnedProductVo item) {
        return PurchaseTransaction.PurchaseTransactionBuilder.aTransaction().withTransactionId(item.getPaymentId())
                                                                            .withProductId(item.getItemId())
                                                                            .withPurchaseTime(purchaseTimeStringToLong(item.getPurchaseDate()))
                                                                            .withPurchaseToken(item.getPurchaseId())
                                                                            .withOriginalJson(item.getJsonString())
                                                                            .build();
    }

    // Maps a Samsung error code and the request kind (101-104) to the client's response code
    private int toIapResponseCode(ErrorVo error, int requestCode) {

        int errorCode = error.getErrorCode();

        // Traced cases: code 0 with 102 or 103 gives 0, and with 104 gives 9. Code 1 gives 5 for
        // any request. -1002 gives 11 for any request. An unlisted code such as -1003 gives 10 for
        // 103, 7 for 102 and 8 for 104.
        switch (errorCode) {
            case 0:
                switch (requestCode) {
                    case 101:
                        return 1;
                    case 104:
                        return 9;
                    default:
                        return 0;
                }
            case 1:
                return 5;

            case -1001:
            case -1007:
                return 3;

            case -1002:
            case -1004:
            case -1008:
            case -1009:
            case -1010:
            case -1011:
            case -1012:
            case -1013:
                return 11;

            default:
                switch (requestCode) {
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

    private InAppPurchaseResponse toProductListResponse(ErrorVo error, ArrayList<ProductVo> productList) {
        InAppPurchaseResponse iapResponse = toIapResponse(error, 103);

        // A null list leaves products unset instead of setting an empty array.
        if (productList != null) {
            iapResponse.setProducts(toProductArray(productList));
        }

        return iapResponse;
    }

    private InAppPurchaseResponse toConsumeResponse(ErrorVo error, String purchaseToken) {
        InAppPurchaseResponse iapResponse = toIapResponse(error, 104);

        // A null or blank token is left off the response, as in the overall-failure consume case.
        if (!isNullOrEmpty(purchaseToken)) {
            iapResponse.setPurchaseToken(purchaseToken);
        }

        return iapResponse;
    }


    private InAppPurchaseResponse toPurchaseResponse(ErrorVo error, PurchaseVo purchaseVo) {
        InAppPurchaseResponse iapResponse = toIapResponse(error, 102);

        if (purchaseVo != null) {
            iapResponse.setTransaction(toPurchaseTransaction(purchaseVo));
        }

        return iapResponse;
    }

    private InAppPurchaseResponse toPurchaseResponse(ErrorVo error, OwnedProductVo ownedProduct) {
        InAppPurchaseResponse iapResponse = toIapResponse(error, 102);

        if (ownedProduct != null) {
            iapResponse.setTransaction(toPurchaseTransaction(ownedProduct));
        }

        return iapResponse;
    }

    private InAppPurchaseResponse toIapResponse(ErrorVo error, int requestCode) {
        // The message always holds the raw Samsung code and text, whatever response code the
        // mapping picks.
        InAppPurchaseResponse iapResponse = new InAppPurchaseResponse(toIapResponseCode(error, requestCode),
                                                                      toCompleteResponseMessage(error));
        return iapResponse;
    }

    private void logResult(ErrorVo error, String location) {
        Log.i("pay-mobile", String.format("%s : %s", location, toCompleteResponseMessage(error)));
    }

    private String toCompleteResponseMessage(ErrorVo error) {
        // Code 1 with text "x" formats as "1 : x".
        return String.format("%d : %s", error.getErrorCode(), error.getErrorString());
    }

    private long purchaseTimeStringToLong (String dateString) {
        long purchaseTime;
        // A new formatter is built on each call and parses in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        //converts Date into a long value with removed millis
        try {
            Date date = formatter.parse(dateString);
            // Milliseconds are divided down to whole seconds, which truncates any sub-second part.
            purchaseTime = date.getTime() / 1000; // seconds of transaction
        } catch (Exception e) // possibly from incorrect format
        {
            Log.e("pay-mobile", String.format("Exception purchaseTimeStringToLong: %s", e.toString()));
            // Any exception, including one from a null or wrongly formatted string, falls back to
            // the current time in seconds. A bad date is therefore stamped as now.
            purchaseTime = System.currentTimeMillis() / 1000;
        }

        return purchaseTime;
    }

    private boolean isNullOrEmpty(String value) {
        // A whitespace-only string such as "  " also counts as empty.
        return value == null || value.trim().isEmpty();
    }
}
