// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): one purchase (payment id, item, date
// "yyyy.MM.dd HH:mm:ss", purchase id) with its JSON record.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String paymentId;
    private final String itemId;
    private final String purchaseDate;
    private final String purchaseId;
    private final String jsonString;

    public PurchaseVo(String paymentId, String itemId, String purchaseDate, String purchaseId, String jsonString) {
        this.paymentId = paymentId;
        this.itemId = itemId;
        this.purchaseDate = purchaseDate;
        this.purchaseId = purchaseId;
        this.jsonString = jsonString;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getJsonString() {
        return jsonString;
    }
}
