package com.prirara.pay.core.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.prirara.pay.core.callback.MainThreadCallback;
import com.prirara.pay.core.callback.RequestCallback;
import com.prirara.pay.core.launcher.lifecycle.ActivityLifecycleHelper;

/**
 * Places a WeChat or Alipay app payment: on the main thread the answered content opens in the pay
 * app, for a result, and ActivityLifecycleHelper follows the return; an order failure goes to the
 * callback as it came.
 */
final class AppPayCallback extends MainThreadCallback<String> implements RequestCallback {
    final Activity activity;
    final PayParams params;
    final PayCallback callback;
    /**
     * The failure code when no app can open the content.
     */
    final int notFoundCode;

    AppPayCallback(Activity activity, PayParams params, PayCallback callback, int notFoundCode) {
        this.activity = activity;
        this.params = params;
        this.callback = callback;
        this.notFoundCode = notFoundCode;
    }

    @Override
    protected void onMainSuccess(String content) {
        try {
            // REQUEST_CODE lets ActivityLifecycleHelper.onActivityResult pick out this return from
            // others.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(content)),
                    ActivityLifecycleHelper.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the content's URI, so no payment was started and nothing is
            // followed.
            callback.onFailed(notFoundCode, "[no app can open the pay content] ");
            return;
        }
        // Runs only once the pay app has opened. Following its return is what checks this order.
        ActivityLifecycleHelper.startAppPay(params.orderId, callback);
    }

    @Override
    protected void onMainFailed(int code, String msg) {
        // Passed on unchanged, code and message as the order request gave them.
        callback.onFailed(code, msg);
    }
}
