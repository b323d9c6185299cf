/*
 * Adapts the launcher's PayCallback to the host's MagicPayCallback for one payment. Each outcome
 * is forwarded with the task's own PayInfo, and a null host callback drops it silently.
 * PayLauncher reads getActivity and getPayInfo to open the payment-method screen and build the
 * order.
 */
package com.prirara.pay.core;

import android.app.Activity;

import com.prirara.pay.api.MagicPayCallback;
import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.launcher.PayCallback;

/**
 * One payment request: hands the launcher's outcome to the caller's callback with its own PayInfo.
 */
public class PayTask implements PayCallback {
    final PayImpl owner;
    private final Activity activity;
    private final PayInfo payInfo;
    private final MagicPayCallback callback;

    PayTask(PayImpl owner, Activity activity, PayInfo payInfo, MagicPayCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.payInfo = payInfo;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * The launcher's orderId argument is ignored; the host gets back the PayInfo it passed in,
     * which already holds its order id.
     */
    @Override
    public void onSuccess(String orderId) {
        if (callback != null) {
            callback.onSuccess(payInfo);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        if (callback != null) {
            callback.onFailed(payInfo, code, msg);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel(payInfo);
        }
    }
}
