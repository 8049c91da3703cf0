/*
 * Static entry point for in-app purchases, subscriptions and purchase-overlay messages; each
 * method passes its arguments unchanged to the IAPManager method of the same purpose and returns
 * nothing. No arguments are checked and no state is kept here, so results and errors reach the
 * caller only through the Api.StatusCallback handed on to IAPManager. The paired query and request
 * overloads differ in whether a package name and product details are passed explicitly.
 */
package com.htc.viveport;

import android.content.Context;

import com.htc.viveport.internal.IAPManager;

public class IAPurchase {

    /**
     * The callbackReceiver string is handed over as is; what it names and how it is used is
     * decided by IAPManager.
     */
    public static void isReady(Context context, Api.StatusCallback callback, String callbackReceiver) {
        IAPManager.isReady(context, callback, callbackReceiver);
    }

    /**
     * The public name makePurchase maps onto IAPManager.purchase; only the product id identifies
     * what is bought.
     */
    public static void makePurchase(Context context, Api.StatusCallback callback, String productId) {
        IAPManager.purchase(context, callback, productId);
    }

    public static void query(Context context, Api.StatusCallback callback, String callbackReceiver) {
        IAPManager.query(context, callback, callbackReceiver);
    }
    
    /**
     * Unlike the three-argument query, this overload takes the package name, product id and
     * product type directly instead of a callback receiver.
     */
    public static void query(Context context, Api.StatusCallback callback, String packageName, String productId, String productType) {
        IAPManager.query(context, callback, packageName, productId, productType);
    }

    public static void request(Context context, Api.StatusCallback callback, String productId) {
        IAPManager.request(context, callback, productId);
    }

    /**
     * Adds an explicit package name to the plain request overload above it.
     */
    public static void request(Context context, Api.StatusCallback callback, String packageName, String productId) {
        IAPManager.request(context, callback, packageName, productId);
    }

    public static void getBalance(Context context, Api.StatusCallback callback) {
        IAPManager.getBalance(context, callback);
    }

    public static void subscribe(Context context, Api.StatusCallback callback, String callbackReceiver) {
        IAPManager.subscribe(context, callback, callbackReceiver);
    }

    public static void querySubscription(Context context, Api.StatusCallback callback, String callbackReceiver) {
        IAPManager.querySubscription(context, callback, callbackReceiver);
    }

    /**
     * All nine arguments, including amount, currency code and the period count and type, reach
     * IAPManager in the same order, so callers must match that order exactly.
     */
    public static void requestSubscription(
        Context context, Api.StatusCallback callback, String packageName, String productId, int amount, String currencyCode,
        int periodCount, int periodType, String productType) {
        
        IAPManager.requestSubscription(
            context, callback, packageName, productId, amount, currencyCode, periodCount, periodType, productType);
    }

    /**
     * Identifies the subscription by a plan id alone, instead of the separate product, price and
     * period fields of requestSubscription.
     */
    public static void requestSubscriptionWithPlanId(Context context, Api.StatusCallback callback, String planId) {
        IAPManager.requestSubscriptionWithPlanId(context, callback, planId);
    }

    public static void cancelSubscription(Context context, Api.StatusCallback callback, String callbackReceiver) {
        IAPManager.cancelSubscription(context, callback, callbackReceiver);
    }

    /**
     * The only method here without a callback, so nothing reports its outcome to the caller.
     */
    public static void testLaunchOverlay(Context context) {
        IAPManager.testLaunchOverlay(context);
    }

    public static void testOverlayMessage(Context context, Api.StatusCallback callback, String message) {
        IAPManager.testOverlayMessage(context, callback, message);
    }

    public static void sendPrepareOverlaySceneChange(Context context, Api.StatusCallback callback, String message) {
        IAPManager.sendPrepareOverlaySceneChange(context, callback, message);
    }

    public static void sendOverlayMessagePurchaseEnd(Context context, Api.StatusCallback callback, String message) {
        IAPManager.sendOverlayMessagePurchaseEnd(context, callback, message);
    }

    public static void sendOverlayMessagePurchaseItem(Context context, Api.StatusCallback callback, String message) {
        IAPManager.sendOverlayMessagePurchaseItem(context, callback, message);
    }

    public static void sendOverlayMessageLaunchNotify(Context context, Api.StatusCallback callback, String message) {
        IAPManager.sendOverlayMessageLaunchNotify(context, callback, message);
    }
}
