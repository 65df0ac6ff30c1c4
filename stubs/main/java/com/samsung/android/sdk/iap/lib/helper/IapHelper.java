// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): the helper and the store
// behind it, kept in memory for the process. The catalog is whatever the driver of the store adds
// with addProduct (none is built in); owned items are the purchases the store has recorded. Every
// answer reaches its listener on the main looper. A payment answers IAP_PAYMENT_IS_CANCELED (unpaid)
// unless a test has called setPaid(true); the operation mode is kept but changes no answer; reset()
// empties the store.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class IapHelper {
    private static IapHelper instance;
    private static final Map<String, ProductVo> catalog = new LinkedHashMap<>();
    /** Owned purchases by purchase id. */
    private static final Map<String, PurchaseVo> owned = new LinkedHashMap<>();
    private static boolean paid;
    private static int paymentCount;

    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Puts a consumable ("item") product into the store's catalog (for whoever drives the store). */
    public static synchronized void addProduct(String itemId, String name, String description, double price,
                                               String priceString, String currencyCode) {
        catalog.put(itemId, new ProductVo(itemId, name, description, price, priceString, currencyCode, "item"));
    }

    /** Test hook: true makes payments succeed (purchase recorded as owned); false (default) cancels them. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Empties the catalog and owned items and sets the store back to unpaid. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        paid = false;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    public boolean getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (PurchaseVo purchase : owned.values()) {
                ProductVo product = catalog.get(purchase.getItemId());
                if ("all".equals(productType) || (product != null && product.getType().equals(productType))) {
                    list.add(new OwnedProductVo(purchase));
                }
            }
        }
        post(() -> listener.onGetOwnedProducts(error(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }

    /** An empty id list asks for the whole catalog. */
    public boolean getProductsDetails(String productIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            if (productIds == null || productIds.trim().isEmpty()) {
                list.addAll(catalog.values());
            } else {
                for (String id : productIds.split(",")) {
                    ProductVo product = catalog.get(id.trim());
                    if (product != null) {
                        list.add(product);
                    }
                }
            }
        }
        post(() -> listener.onGetProducts(error(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showErrorDialog,
                                final OnPaymentListener listener) {
        final ErrorVo error;
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            if (!catalog.containsKey(itemId)) {
                error = error(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "Product does not exist.");
            } else if (ownsItem(itemId)) {
                error = error(HelperDefine.IAP_ERROR_ALREADY_PURCHASED, "Already purchased.");
            } else if (!paid) {
                error = error(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment is cancelled.");
            } else {
                purchase = newPurchase(itemId, passThroughParam);
                owned.put(purchase.getPurchaseId(), purchase);
                error = error(HelperDefine.IAP_ERROR_NONE, "");
            }
        }
        final PurchaseVo answer = purchase;
        post(() -> listener.onPayment(error, answer));
        return true;
    }

    /** Consumes each of the comma-separated purchase ids; an id not owned gets status 1. */
    public boolean consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : purchaseIds.split(",")) {
                boolean consumed = owned.remove(id.trim()) != null;
                list.add(new ConsumeVo(id.trim(), consumed ? 0 : 1, consumed ? "success" : "Item is not owned."));
            }
        }
        post(() -> listener.onConsumePurchasedItems(error(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }

    private static boolean ownsItem(String itemId) {
        for (PurchaseVo purchase : owned.values()) {
            if (purchase.getItemId().equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    private static PurchaseVo newPurchase(String itemId, String passThroughParam) {
        String paymentId = "PAY" + (++paymentCount);
        String purchaseId = UUID.randomUUID().toString().replace("-", "");
        String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).format(new Date());
        try {
            String json = new JSONObject().put("mItemId", itemId).put("mPaymentId", paymentId)
                    .put("mPurchaseId", purchaseId).put("mPurchaseDate", date)
                    .put("mPassThroughParam", passThroughParam == null ? "" : passThroughParam).toString();
            return new PurchaseVo(paymentId, itemId, date, purchaseId, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ErrorVo error(int code, String text) {
        return new ErrorVo(code, text);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
