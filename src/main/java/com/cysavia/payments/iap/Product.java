/*
 * Describes a product offered for sale. Its fields can be set only through ProductBuilder, which
 * gathers values through chained with... calls and copies them into a new Product in build.
 * Product has no setters, so a built instance does not change afterwards. Any field that was never
 * given stays null, or 0 for amountInCents.
 */
package com.cysavia.payments.iap;

public class Product {
    /**
     * The display string price and the numeric amountInCents are stored separately, and nothing
     * here checks that they agree.
     */
    private long amountInCents;
    private String description;
    private String price;
    private String priceCurrencyCode;
    private String productId;
    private String title;
    private String type;

    public long getAmountInCents() {
        return amountInCents;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Product{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", amountInCents=" + amountInCents +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Can be reused: each build call returns a separate Product holding the builder's current
     * values, and later with... calls do not touch products already built.
     */
    public static final class ProductBuilder {
        private long amountInCents;
        private String description;
        private String price;
        private String priceCurrencyCode;
        private String productId;
        private String title;
        private String type;

        /**
         * Private, so aProduct is the only way to get a builder.
         */
        private ProductBuilder() {
        }

        public static ProductBuilder aProduct() {
            return new ProductBuilder();
        }

        /**
         * Copies all seven fields, e.g.
         * aProduct().withProductId("x").withAmountInCents(199).build() yields productId "x",
         * amountInCents 199, and null for the other five.
         */
        public Product build() {
            Product product = new Product();
            product.amountInCents = this.amountInCents;
            product.description = this.description;
            product.productId = this.productId;
            product.priceCurrencyCode = this.priceCurrencyCode;
            product.title = this.title;
            product.price = this.price;
            product.type = this.type;
            return product;
        }

        /**
         * Each with... method overwrites its field and returns the same builder, which lets calls
         * chain; calling one twice keeps only the last value.
         */
        public ProductBuilder withAmountInCents(long amountInCents) {
            this.amountInCents = amountInCents;
            return this;
        }

        public ProductBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public ProductBuilder withPrice(String price) {
            this.price = price;
            return this;
        }

        public ProductBuilder withPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public ProductBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public ProductBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public ProductBuilder withType(String type) {
            this.type = type;
            return this;
        }
    }
}
