// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): one owned purchase, as the owned list gives it.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(PurchaseVo purchase) {
        super(purchase.getPaymentId(), purchase.getItemId(), purchase.getPurchaseDate(),
                purchase.getPurchaseId(), purchase.getJsonString());
    }
}
