// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): consume answer.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo error, ArrayList<ConsumeVo> consumeList);
}
