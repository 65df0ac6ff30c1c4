// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): operation modes and result codes.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;
    public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;

    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
