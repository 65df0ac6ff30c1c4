// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib): result code and text of a request.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
