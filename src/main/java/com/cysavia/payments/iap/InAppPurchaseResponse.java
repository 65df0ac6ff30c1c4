/*
 * Carries one result to native code. The code and message are fixed at construction, while the
 * payload fields are set afterwards as the event needs: a single transaction, pending
 * transactions, products or a purchase token. Any field left unset stays null.
 */
package com.cysavia.payments.iap;

import java.util.Arrays;

public class InAppPurchaseResponse {
    /**
     * Holds one of the IapResponseCode values, such as FailedToInitialize (2).
     */
    private final int responseCode;
    private final String responseMessage;
    private PurchaseTransaction transaction;
    private PurchaseTransaction[] pendingTransactions;
    private Product[] products;
    private String purchaseToken;

    public InAppPurchaseResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /**
     * Getters hand back the stored arrays themselves, so changes made through them show in this
     * response.
     */
    public PurchaseTransaction[] getPendingTransactions() {
        return pendingTransactions;
    }

    public Product[] getProducts() {
        return products;
    }

    public String getPurchaseToken() { return purchaseToken; }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public PurchaseTransaction getTransaction() {
        return transaction;
    }

    /**
     * Stores the caller's array reference as given; later edits to that array change this
     * response.
     */
    public void setPendingTransactions(PurchaseTransaction[] pendingTransactions) {
        this.pendingTransactions = pendingTransactions;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }

    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public void setTransaction(PurchaseTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array rather than throwing, so this is safe
        // to call on a partly filled response.
        return "InAppPurchaseResponse{" +
                "responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", transaction=" + transaction +
                ", pendingTransactions=" + Arrays.toString(pendingTransactions) +
                ", products=" + Arrays.toString(products) +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}';
    }
}
