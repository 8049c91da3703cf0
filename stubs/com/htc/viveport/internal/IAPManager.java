// Stand-in for the store's in-app purchase manager, a billing service that can't be had. Nothing
// is ever paid here: each call answers its StatusCallback with NOT_PAID and a message that names
// the call.
package com.htc.viveport.internal;

import android.content.Context;

import com.htc.viveport.Api;

public class IAPManager {
    /** The result code of every answer: nothing is paid. */
    public static final int NOT_PAID = 1;

    private static void unpaid(Api.StatusCallback callback, String call) {
        if (callback != null) {
            callback.onResult(NOT_PAID, call + ": not paid");
        }
    }

    public static void isReady(Context context, Api.StatusCallback callback, String callbackReceiver) {
        unpaid(callback, "isReady");
    }

    public static void purchase(Context context, Api.StatusCallback callback, String productId) {
        unpaid(callback, "purchase " + productId);
    }

    public static void query(Context context, Api.StatusCallback callback, String callbackReceiver) {
        unpaid(callback, "query");
    }

    public static void query(Context context, Api.StatusCallback callback, String packageName, String productId, String productType) {
        unpaid(callback, "query " + productId);
    }

    public static void request(Context context, Api.StatusCallback callback, String productId) {
        unpaid(callback, "request " + productId);
    }

    public static void request(Context context, Api.StatusCallback callback, String packageName, String productId) {
        unpaid(callback, "request " + productId);
    }

    public static void getBalance(Context context, Api.StatusCallback callback) {
        unpaid(callback, "getBalance");
    }

    public static void subscribe(Context context, Api.StatusCallback callback, String callbackReceiver) {
        unpaid(callback, "subscribe");
    }

    public static void querySubscription(Context context, Api.StatusCallback callback, String callbackReceiver) {
        unpaid(callback, "querySubscription");
    }

    public static void requestSubscription(Context context, Api.StatusCallback callback, String packageName, String productId,
            int amount, String currencyCode, int periodCount, int periodType, String productType) {
        unpaid(callback, "requestSubscription " + productId);
    }

    public static void requestSubscriptionWithPlanId(Context context, Api.StatusCallback callback, String planId) {
        unpaid(callback, "requestSubscriptionWithPlanId " + planId);
    }

    public static void cancelSubscription(Context context, Api.StatusCallback callback, String callbackReceiver) {
        unpaid(callback, "cancelSubscription");
    }

    public static void testLaunchOverlay(Context context) {
    }

    public static void testOverlayMessage(Context context, Api.StatusCallback callback, String message) {
        unpaid(callback, "testOverlayMessage");
    }

    public static void sendPrepareOverlaySceneChange(Context context, Api.StatusCallback callback, String message) {
        unpaid(callback, "sendPrepareOverlaySceneChange");
    }

    public static void sendOverlayMessagePurchaseEnd(Context context, Api.StatusCallback callback, String message) {
        unpaid(callback, "sendOverlayMessagePurchaseEnd");
    }

    public static void sendOverlayMessagePurchaseItem(Context context, Api.StatusCallback callback, String message) {
        unpaid(callback, "sendOverlayMessagePurchaseItem");
    }

    public static void sendOverlayMessageLaunchNotify(Context context, Api.StatusCallback callback, String message) {
        unpaid(callback, "sendOverlayMessageLaunchNotify");
    }
}
