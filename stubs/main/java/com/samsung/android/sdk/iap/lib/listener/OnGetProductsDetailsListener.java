// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): product-details answer.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public interface OnGetProductsDetailsListener {
    void onGetProducts(ErrorVo error, ArrayList<ProductVo> productList);
}
