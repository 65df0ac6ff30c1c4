/*
 * Bridges native code and a payments client picked at runtime by class name. The constructor
 * stores the native pointer, loads the named class by reflection and builds it with the Context;
 * the instance methods then forward calls to that client. Client results flow back through the
 * static updateNative, which reaches the native method only while a pointer is held. destroy
 * empties the pointer before tearing down the client, so results after that are dropped. The
 * pointer is static, so each new manager redirects the results of every client to its own pointer.
 */
package com.cysavia.payments.iap;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.OptionalLong;

public class InAppPurchaseManager {
    public static final String TAG = "pay-mobile";

    public interface IapResponseCode {
        int Success = 0;
        int Initialized = 1;
        int FailedToInitialize = 2;
        int GenericError = 3;
        int PermissionDenied = 4;
        int PurchaseCancelled = 5;
        int PurchaseInProgress = 6;
        int PurchaseFailed = 7;
        int PurchaseNotConsumed = 8;
        int PurchaseConsumed = 9;
        int ProductNotAvailable = 10;
        int Error = 11;
    }

    /**
     * Type values 101 to 105 do not overlap the response codes 0 to 11, so the two kinds of value
     * stay distinct.
     */
    public interface IapResponseType {
        int ClientInitialized = 101;
        int PurchasesUpdated = 102;
        int ProductsRequestResponse = 103;
        int ConsumeResponse = 104;
        int PendingTransactionRequestResponse = 105;
    }

    public synchronized static void updateNative(int updateEvent, InAppPurchaseResponse response) {
        // When the pointer is empty, for example after destroy, the response is silently
        // discarded.
        nativeInAppPurchasePtr.ifPresent(pointer -> updateNative(updateEvent, response, pointer));
    }

    public static native void updateNative(int updateEvent, InAppPurchaseResponse response, long ptr);
    private static OptionalLong nativeInAppPurchasePtr;
    private InAppPurchaseClient client;
    private String appPackageName;

    public InAppPurchaseManager(String className, Context context, long ptr) throws Exception {
        appPackageName = context.getPackageName();
        // Set before the name check and the reflection, so the failure report in the catch below
        // can still reach native code.
        nativeInAppPurchasePtr = OptionalLong.of(ptr);
        // An empty name throws out of the constructor, while a failure to load or build the class
        // is reported to native code instead.
        if (className.isEmpty()) {
            throw new Exception("InAppPurchaseManager: No Payments Client has been received.");
        }

        try {
            Class<?> clientClass = Class.forName(className);
            Constructor<?> ctor = clientClass.getConstructor(Context.class);
            // Needs a public constructor taking a Context; a missing class, a missing constructor
            // or a type that isn't an InAppPurchaseClient all land in the catch.
            client = (InAppPurchaseClient)ctor.newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "InAppPurchaseManager: Failed to instantiate payments client.", e);
            // On failure the client stays null and the constructor returns normally, so the
            // outcome arrives only as a ClientInitialized event carrying FailedToInitialize.
            updateNative(IapResponseType.ClientInitialized, new InAppPurchaseResponse(IapResponseCode.FailedToInitialize, e.getMessage()));
        }
    }

    public void consumeTransaction(String purchaseToken) {
        client.consume(purchaseToken);
    }

    public synchronized void destroy() {
        // Cleared first, so any callback fired while the client shuts down is not forwarded.
        nativeInAppPurchasePtr = OptionalLong.empty();
        client.destroy();
    }

    public String getPackageName() {
        return appPackageName;
    }

    public void init() {
        client.init();
    }

    public void purchase(String productId, String devIdentifier) {
        // The client takes the arguments in the opposite order to this method.
        client.purchase(devIdentifier, productId);
    }

    public void requestProducts(String[] productIds) {
        // Arrays.asList returns a fixed-size list backed by the given array, not a copy.
        client.requestProducts(Arrays.asList(productIds));
    }

    public void updateUserIdentifier(String userIdentifier) {
        client.setUserIdentifier(userIdentifier);
    }
}
