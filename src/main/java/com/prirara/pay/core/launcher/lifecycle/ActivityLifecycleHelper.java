package com.prirara.pay.core.launcher.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.prirara.pay.core.launcher.PayCallback;
import com.prirara.pay.core.launcher.qr.QrPayManager;
import com.prirara.pay.util.Logger;

/**
 * Follows the app payment that PayLauncher started: once the payment page has paused or stopped,
 * its return (the result for its request or onResume, whichever comes first, and once) checks the
 * order with QrPayManager's check and retries, which report to the callback.
 */
public class ActivityLifecycleHelper {

    private static final String TAG = "com.prirara.pay.core.launcher.lifecycle.ActivityLifecycleHelper";
    /**
     * Request code for the pay app's page. onActivityResult ignores every other code.
     */
    public static final int REQUEST_CODE = 10001;
    private static PayCallback callback;
    private static String orderId;
    private static boolean appPaying;
    /**
     * Set only by a pause or stop during an app payment, so a resume before the pay page ever
     * covered the screen checks nothing.
     */
    private static boolean resultPending;

    public static void startAppPay(String orderId, PayCallback callback) {
        ActivityLifecycleHelper.orderId = orderId;
        ActivityLifecycleHelper.callback = callback;
        // resultPending is reset so a flag left over from an earlier payment can't trigger the
        // check too early.
        appPaying = true;
        resultPending = false;
    }

    private static void checkOnReturn(Activity activity) {
        if (!resultPending) {
            return;
        }
        // Both flags are cleared before the check. Whichever of the result and onResume comes
        // later then finds nothing, so the order is checked once.
        resultPending = false;
        appPaying = false;
        QrPayManager.checkPayResult(activity, orderId, callback);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            checkOnReturn(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (appPaying) {
            resultPending = true;
        }
    }

    public static void onStop(Activity activity) {
        if (appPaying) {
            resultPending = true;
        }
    }

    public static void onResume(Activity activity) {
        checkOnReturn(activity);
    }

    /**
     * Drops the callback; the check's loading dialog is QrPayManager's, which its onDestroy closes.
     */
    public static void onDestroy(Activity activity) {
        Logger.log(TAG, "[onDestroy] ");
        // Any return after this checks nothing, because both flags are cleared.
        callback = null;
        appPaying = false;
        resultPending = false;
    }
}
