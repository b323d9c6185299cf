package com.prirara.pay.core.launcher;

import com.prirara.pay.core.PayTask;
import com.prirara.pay.core.callback.MainThreadCallback;
import com.prirara.pay.core.callback.PayPlatformCallback;

import java.util.ArrayList;

/**
 * On the main thread, opens the payment-method screen with the loaded platforms, or hands the
 * failure to the task.
 */
final class PlatformLoadCallback extends MainThreadCallback<ArrayList<String>> implements PayPlatformCallback {
    final PayTask task;

    PlatformLoadCallback(PayTask task) {
        this.task = task;
    }

    @Override
    protected void onMainSuccess(ArrayList<String> platforms) {
        // Runs on the main thread, where startPayActivity registers the receiver and starts the
        // screen.
        PayLauncher.startPayActivity(task, platforms);
    }

    @Override
    protected void onMainFailed(int code, String msg) {
        // The failure goes straight to the task, and no screen opens.
        task.onFailed(code, msg);
    }
}
