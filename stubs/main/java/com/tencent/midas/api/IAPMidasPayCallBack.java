// Stand-in for the Tencent Midas payment SDK (com.tencent.midas.api): answer of launchPay.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
