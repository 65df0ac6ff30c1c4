// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): one product of the store's catalog.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Every field comes straight from the constructor here, while the library builds its product
 * object by parsing the store's JSON answer.
 */
public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final double itemPrice;
    private final String itemPriceString;
    private final String currencyCode;
    private final String type;

    public ProductVo(String itemId, String itemName, String itemDesc, double itemPrice,
                     String itemPriceString, String currencyCode, String type) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.itemPriceString = itemPriceString;
        this.currencyCode = currencyCode;
        this.type = type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getType() {
        return type;
    }
}
