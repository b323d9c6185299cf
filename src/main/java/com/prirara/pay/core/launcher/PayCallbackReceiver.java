/*
 * Turns a payment-result broadcast into a call on the PayCallback given to setCallback: the
 * intent's event_type picks success, cancel or failure, and extras carry the order id or the error
 * code and message.
 */
package com.prirara.pay.core.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirara.pay.util.Logger;

public class PayCallbackReceiver extends BroadcastReceiver {

    private static final String TAG = "com.prirara.pay.a.c.a";
    private PayCallback callback;

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String eventType = intent.getStringExtra("event_type");
        Logger.log(TAG, "[pay callback receiver] " + action);
        Logger.log(TAG, "[pay callback receiver] " + eventType);

        if ("magic_pay_callback_action".equals(action)) {
            if ("pay_success".equals(eventType)) {
                String orderId = intent.getStringExtra("extra_content");
                if (callback != null) {
                    callback.onSuccess(orderId);
                }
            } else if ("pay_cancel".equals(eventType)) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if ("pay_failed".equals(eventType)) {
                // A missing extra_code gives -1.
                int code = intent.getIntExtra("extra_code", -1);
                String message = intent.getStringExtra("extra_msg");
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
            // Any broadcast with this action clears the callback, so one setCallback yields at
            // most one result, and later broadcasts reach nobody until setCallback runs again.
            callback = null;
        }
    }
}
