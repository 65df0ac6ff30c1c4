/*
 * Holds one purchase as a payments client reports it, and can be built only through
 * PurchaseTransactionBuilder. The builder starts every string at "" and both longs at 0, so a
 * built transaction has no null fields unless a with... call passes null. The class has no
 * setters, so a transaction does not change once built.
 */
package com.cysavia.payments.iap;

public class PurchaseTransaction {
    /**
     * No member of this class changes these fields after build, so instances can be shared once
     * built.
     */
    private String transactionId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private String purchaseToken;
    private String signature;
    /**
     * Kept exactly as given, alongside signature; nothing in this class parses or checks either
     * value.
     */
    private String originalJson;
    private String developerPayload;
    /**
     * A long that defaults to 0 when the builder never sets it.
     */
    private long virtualAmount;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getVirtualAmount() {
        return virtualAmount;
    }

    @Override
    public String toString() {
        return "PurchaseTransaction{" +
                "transactionId='" + transactionId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signature='" + signature + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", virtualAmount='" + virtualAmount + '\'' +
                '}';
    }
    /**
     * Can be reused: each build copies the current values into a new transaction, and later
     * with... calls do not affect transactions already built.
     */
    public static final class PurchaseTransactionBuilder {
        /**
         * Empty-string defaults let readers of an unset field get "" rather than null, unlike
         * Product, whose builder leaves unset strings null.
         */
        private String transactionId = "";
        private String packageName = "";
        private String productId = "";
        private long purchaseTime = 0;
        private String purchaseToken = "";
        private String signature = "";
        private String originalJson = "";
        private String developerPayload = "";
        private long virtualAmount = 0;

        /**
         * Private, so instances come only from aTransaction.
         */
        private PurchaseTransactionBuilder() {
        }

        public static PurchaseTransactionBuilder aTransaction() {
            return new PurchaseTransactionBuilder();
        }

        /**
         * Copies all nine fields, e.g.
         * aTransaction().withProductId("p").withPurchaseTime(5).build() yields productId "p",
         * purchaseTime 5, the other six strings "", and virtualAmount 0.
         */
        public PurchaseTransaction build() {
            PurchaseTransaction transaction = new PurchaseTransaction();
            transaction.signature = this.signature;
            transaction.transactionId = this.transactionId;
            transaction.packageName = this.packageName;
            transaction.purchaseToken = this.purchaseToken;
            transaction.productId = this.productId;
            transaction.purchaseTime = this.purchaseTime;
            transaction.originalJson = this.originalJson;
            transaction.developerPayload = this.developerPayload;
            transaction.virtualAmount = this.virtualAmount;
            return transaction;
        }

        /**
         * Each with... method replaces its default and returns the same builder for chaining;
         * passing null here stores null in place of "".
         */
        public PurchaseTransactionBuilder withDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public PurchaseTransactionBuilder withOriginalJson(String originalJson) {
            this.originalJson = originalJson;
            return this;
        }

        public PurchaseTransactionBuilder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public PurchaseTransactionBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public PurchaseTransactionBuilder withPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public PurchaseTransactionBuilder withPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public PurchaseTransactionBuilder withSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public PurchaseTransactionBuilder withTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public PurchaseTransactionBuilder withVirtualAmount(long virtualAmount) {
            this.virtualAmount = virtualAmount;
            return this;
        }
    }
}
