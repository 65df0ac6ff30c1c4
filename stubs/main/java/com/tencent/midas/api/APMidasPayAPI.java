// Stand-in for the Tencent Midas payment SDK (com.tencent.midas.api): settings are kept, and a pay
// request is answered on the main looper through its callback. A request without an open id and
// open key (no signed-in user) gets MidasPayNeedLogin; otherwise the user cancels (unpaid) unless a
// test has called setPaid(true), which pays the request's saveValue (a positive whole number; an
// empty or other value is a PAYRESULT_ERROR, since the stand-in has no amount-choosing screen).
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasGameRequest;

public class APMidasPayAPI {
    private static String env = "release";
    private static boolean logEnable;
    private static int screenType;
    private static boolean paid;

    public static synchronized void setEnv(String newEnv) {
        env = newEnv;
    }

    public static synchronized void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static synchronized void setScreenType(Activity activity, int type) {
        screenType = type;
    }

    /** Test hook: true makes pay requests succeed; false (default) has the user cancel them. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void launchPay(Activity activity, APMidasGameRequest request, final IAPMidasPayCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        if (isEmpty(request.openId) || isEmpty(request.openKey)) {
            main.post(callBack::MidasPayNeedLogin);
            return;
        }
        final APMidasResponse response = new APMidasResponse();
        synchronized (APMidasPayAPI.class) {
            if (!paid) {
                response.resultCode = APMidasResponse.PAYRESULT_CANCEL;
                response.resultMsg = "User cancelled the payment.";
            } else if (request.saveValue != null && request.saveValue.matches("[1-9][0-9]{0,8}")) {
                response.resultCode = APMidasResponse.PAYRESULT_SUCC;
                response.realSaveNum = Integer.parseInt(request.saveValue);
            } else {
                response.resultCode = APMidasResponse.PAYRESULT_ERROR;
                response.resultMsg = "Invalid saveValue: " + request.saveValue;
            }
        }
        main.post(() -> callBack.MidasPayCallBack(response));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
