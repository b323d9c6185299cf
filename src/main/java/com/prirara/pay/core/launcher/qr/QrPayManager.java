/*
 * Runs the QR payment step and then confirms the outcome with the server. startQrPay stores the
 * callback and, on the main thread, opens MagicQRPayActivity with request code 10002; the
 * lifecycle hooks take a MagicPayActivity, and onPause or onStop mark a result as pending once the
 * QR page is up. onActivityResult then either fails at once or shows a loading dialog and checks
 * the order through PayOrderApi, with QueryCallback and its Runnables retrying and reporting. All
 * state is static and shared with those classes, so only one payment is tracked at a time and a
 * new start replaces the previous callback.
 */
package com.prirara.pay.core.launcher.qr;

import android.app.Activity;
import android.content.Intent;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.api.activity.MagicQRPayActivity;
import com.prirara.pay.util.Logger;
import com.prirara.pay.core.PayImpl;
import com.prirara.pay.core.launcher.PayCallback;
import com.prirara.pay.core.launcher.PayParams;
import com.prirara.pay.core.order.PayOrderApi;
import com.prirara.pay.exit.PayLoadingDialog;

public class QrPayManager {

    private static final String TAG = "com.prirara.pay.a.c.c.e";
    static PayCallback callback;
    private static boolean qrPaying;
    /**
     * Set when the host paused or stopped while the QR page was up; onActivityResult ignores every
     * result unless it is set.
     */
    static boolean resultPending;
    private static String pendingOrderId;
    /**
     * Number of checks sent in the current sequence; showLoadingAndCheck resets it and
     * queryPayResult raises it before each request.
     */
    static int retryCount;
    static PayLoadingDialog loadingDialog;

    private static void showLoadingAndCheck(Activity activity) {
        // Built once and reused until a success, failure or onDestroy clears it; the text is
        // looked up by resource name at runtime.
        if (loadingDialog == null) {
            String text = activity.getResources().getString(
                    activity.getResources().getIdentifier("magic_pay_result_check", "string", activity.getPackageName()));
            loadingDialog = new PayLoadingDialog(activity, text);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Resetting before the first query gives each sequence its full three attempts, since
        // queryPayResult raises the count to 1 first.
        retryCount = 0;
        queryPayResult(pendingOrderId);
    }

    /**
     * The same check with its loading dialog and retries, for a payment that another page took.
     */
    public static void checkPayResult(Activity activity, String orderId, PayCallback callback) {
        QrPayManager.callback = callback;
        pendingOrderId = orderId;
        showLoadingAndCheck(activity);
    }

    public static void startQrPay(Activity activity, PayParams params, String content, PayCallback callback) {
        QrPayManager.callback = callback;
        // Cleared here and set only once the runnable runs, so lifecycle calls before the QR page
        // opens don't mark a result pending.
        qrPaying = false;
        PayImpl.runOnMainThread(new StartQrPayRunnable(activity, params, content, callback));
    }

    public static void onDestroy(MagicPayActivity activity) {
        Logger.log(TAG, "[onDestroy] ");
        callback = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public static void onActivityResult(MagicPayActivity activity, int requestCode, int resultCode, Intent intent) {
        Logger.log(TAG, "[onActivityResult] " + "requestCode=" + requestCode + "," + "resultCode="
                + resultCode + "," + "intent=" + intent);
        // Example: the QR page was open and the host stopped, so resultPending is true; the page
        // returns RESULT_CANCELED with request 10002 and the order is checked.
        if (!resultPending || 10002 != requestCode) {
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            showLoadingAndCheck(activity);
        } else if (resultCode == Activity.RESULT_OK) {
            int resultId = -1;
            String message = null;
            if (null != intent) {
                resultId = intent.getIntExtra("QR_PAY_RESULT_CODE", -1);
                message = intent.getStringExtra("QR_PAY_RESULT_MSG");
                // these result codes end the payment without checking the order
                if (resultId == -100
                        || resultId == -101
                        || resultId == -102) {
                    if (callback != null) {
                        callback.onFailed(resultId, message);
                    }
                    return;
                }
            }
            // A null intent, or any result code not listed above, still leads to an order check.
            showLoadingAndCheck(activity);
        } else {
            if (callback != null) {
                callback.onFailed(-2, "[pay result unknown] ");
            }
        }
    }

    public static void onPause(MagicPayActivity activity) {
        Logger.log(TAG, "[onPause] ");
        if (qrPaying) {
            resultPending = true;
        }
    }

    public static void onResume(MagicPayActivity activity) {
        Logger.log(TAG, "[onResume] ");
    }

    static void queryPayResult(String orderId) {
        retryCount++;
        PayOrderApi.checkPayOrder(orderId, new QueryCallback(orderId));
    }

    public static void onStop(MagicPayActivity activity) {
        Logger.log(TAG, "[onStop] ");
        if (qrPaying) {
            resultPending = true;
        }
    }

    private static class StartQrPayRunnable implements Runnable {
        Activity activity;
        PayParams params;
        String content;
        PayCallback callback;

        StartQrPayRunnable(Activity activity, PayParams params, String content, PayCallback callback) {
            this.activity = activity;
            this.params = params;
            this.content = content;
            this.callback = callback;
        }
        @Override
        public void run() {
            qrPaying = true;
            resultPending = false;
            pendingOrderId = params.orderId;
            Intent intent = new Intent(activity, MagicQRPayActivity.class);
            intent.putExtra("extra_qr_pay_params", params);
            intent.putExtra("extra_qr_pay_content", content);
            activity.startActivityForResult(intent, 10002);
        }
    }
}
