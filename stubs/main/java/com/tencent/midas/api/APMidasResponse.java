// Stand-in for the Tencent Midas payment SDK (com.tencent.midas.api): result of a pay request.
package com.tencent.midas.api;

public class APMidasResponse {
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_CANCEL = 2;

    public int resultCode;
    public String resultMsg = "";
    public int realSaveNum;

    public int getResultCode() {
        return resultCode;
    }

    public int getRealSaveNum() {
        return realSaveNum;
    }
}
