/*
 * Routes in-app purchases through the Midas payment SDK. init configures the SDK. purchase and
 * requestProducts build a request from the stored MSDK login record and launch the payment UI on
 * the main thread. A single shared callback turns each Midas result into an InAppPurchaseResponse
 * and reports it to InAppPurchaseManager under code 102. The screen-type step in init and both
 * launch paths need mContext to be an Activity; with any other context they log an error and
 * return without launching.
 */
package com.cysavia.payments.iap.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cysavia.payments.iap.InAppPurchaseClient;
import com.cysavia.payments.iap.InAppPurchaseManager;
import com.cysavia.payments.iap.InAppPurchaseResponse;
import com.cysavia.payments.iap.PurchaseTransaction;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.util.List;

public class MidasClient extends InAppPurchaseClient {

    public MidasClient(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        Log.i("pay-mobile", "Initializing payment with MIDAS");
        APMidasPayAPI.setEnv("test");
        APMidasPayAPI.setLogEnable(true);
        // Setting the screen type needs an Activity, so with any other context init stops here,
        // after the environment and logging have already been set.
        if (!(mContext instanceof Activity)) {
            Log.e("pay-mobile", "Purchases are not supported from non-Activity contexts");
            return;
        }
        Activity activity = (Activity) mContext;
        APMidasPayAPI.setScreenType(activity, 1);
    }

    @Override
    public void purchase(String devIdentifier, String saveValue) {
        Log.i("pay-mobile", "Purchase initiated with MIDAS:" + saveValue);
        // The request is built before the Activity check, so the login record is read even when
        // the purchase is then abandoned.
        final APMidasGameRequest request = getApMidasGameRequest(saveValue);
        if (!(mContext instanceof Activity)) {
            Log.e("pay-mobile", "Purchases are not supported from non-Activity contexts");
            return;
        }
        final Activity activity = (Activity) mContext;
        // launchPay is posted to the main looper so it runs on the UI thread whichever thread
        // calls purchase; purchase returns before the payment UI starts, and the outcome arrives
        // only through midasPayCallBack.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APMidasPayAPI.launchPay(activity, request, midasPayCallBack);
            }
        });
    }

    @Override
    public void consume(String transactionId) {
        //no op
    }

    public InAppPurchaseResponse getPendingTransactions() {
        return null;
    }

    /**
     * Shared by purchase and requestProducts. Each result is sent once to the native side with
     * code 102 and a status chosen from the Midas result code.
     */
    private IAPMidasPayCallBack midasPayCallBack = new IAPMidasPayCallBack() {
        public void MidasPayCallBack(APMidasResponse response) {
            Log.i("pay-mobile", "IAPMidasPayCallBack, received callback with code: [" + response.getResultCode() + "]");
            // Result -1 maps to status 7, 2 to status 5, 0 to status 0 with a transaction, and
            // anything else to status 3. For example, result code 1 falls to default and yields
            // status 3 carrying the SDK message.
            switch (response.resultCode) {
                case -1:
                    Log.i("pay-mobile", "IAPMidasPayCallBack: APMidasResponse.PAYRESULT_ERROR");
                    InAppPurchaseManager.updateNative(102, new InAppPurchaseResponse(7, response.resultMsg));
                    break;
                case 2:
                    Log.i("pay-mobile", "IAPMidasPayCallBack: APMidasResponse.PAYRESULT_CANCEL");
                    InAppPurchaseManager.updateNative(102,
                            new InAppPurchaseResponse(5, response.resultMsg));
                    break;
                case 0:
                    Log.i("pay-mobile", "IAPMidasPayCallBack: APMidasResponse.PAYRESULT_SUCC");
                    // The product id is the decimal string of the real save number, so a saved
                    // amount of 60 gives product id "60" and virtual amount 60.
                    final PurchaseTransaction transaction = PurchaseTransaction.PurchaseTransactionBuilder.aTransaction()
                            .withProductId(String.valueOf(response.getRealSaveNum()))
                            .withVirtualAmount(response.getRealSaveNum())
                            .build();
                    InAppPurchaseResponse response1 = new InAppPurchaseResponse(0,
                            response.resultMsg);
                    response1.setTransaction(transaction);
                    InAppPurchaseManager.updateNative(102, response1);
                    break;
                default:
                    Log.i("pay-mobile", "IAPMidasPayCallBack:default callback:" + response.resultCode + ":" + response
                            .resultMsg);
                    InAppPurchaseManager.updateNative(102, new InAppPurchaseResponse
                            (3, response.resultMsg));
            }
        }

        @Override
        public void MidasPayNeedLogin() {
            Log.d("pay-mobile", "login token expired; please login again");
            // Reported with the same status 7 as a payment error, so the native side can tell the
            // two apart only by the message.
            InAppPurchaseManager.updateNative(102,
                    new InAppPurchaseResponse(7, "Login required!"));
        }
    };


    private APMidasGameRequest getApMidasGameRequest(String saveValue) {
        APMidasGameRequest request = new APMidasGameRequest();
        // WGGetLoginRecord fills this empty LoginRet with the current login's open id, platform
        // and tokens.
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        request.offerId = "1450019373";
        request.openId = ret.open_id;
        // Only the QQ and WeChat platforms set openKey, sessionType and sessionId; for any other
        // platform those fields keep the values a new APMidasGameRequest starts with.
        if (ret.platform == WeGame.QQPLATID) {
            request.openKey = ret.getTokenByType(2);
            request.sessionType = "kp_actoken";
            request.sessionId = "openid";
        } else if (ret.platform == WeGame.WXPLATID) {
            request.openKey = ret.getTokenByType(3);
            request.sessionType = "wc_actoken";
            request.sessionId = "hy_gameid";
        }
        request.zoneId = "1";
        request.pf = WGPlatform.WGGetPf("");
        request.pfKey = WGPlatform.WGGetPfKey();
        request.acctType = "common";
        request.saveValue = saveValue;
        return request;
    }

    @Override
    public void requestProducts(List<String> productIds) {
        // Builds the request with an empty saveValue and launches the same payment flow, so its
        // result arrives under code 102 just like a purchase.
        final APMidasGameRequest request = getApMidasGameRequest("");
        if (!(mContext instanceof Activity)) {
            Log.e("pay-mobile", "Purchases are not supported from non-Activity contexts");
            return;
        }
        final Activity activity = (Activity) mContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APMidasPayAPI.launchPay(activity, request, midasPayCallBack);
            }
        });
    }

    @Override
    public void destroy() {
        //no op
    }
}
