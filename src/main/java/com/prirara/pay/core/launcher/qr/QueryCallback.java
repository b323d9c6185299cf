/*
 * Receives the answer to each order check: success posts SuccessRunnable and clears resultPending,
 * while failure either posts FailureRunnable once retryCount reaches 3 or schedules RetryRunnable
 * after a delay.
 */
package com.prirara.pay.core.launcher.qr;

import com.prirara.pay.core.PayImpl;
import com.prirara.pay.core.callback.RequestCallback;

final class QueryCallback implements RequestCallback {

        final String orderId;
        QueryCallback(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onSuccess(String content) {
            PayImpl.runOnMainThread(new SuccessRunnable(this));
            QrPayManager.resultPending = false;
        }

        @Override
        public void onFailed(final int code, final String message) {
            // after the third check the failure is reported, otherwise the check is retried later
            if (QrPayManager.retryCount >= 3) {
                PayImpl.runOnMainThread(new FailureRunnable(this, code, message));
                QrPayManager.resultPending = false;
                return;
            }

            // Example: the first check fails with retryCount 1 and waits 1000 ms, the second fails
            // with 2 and waits 2000 ms, and the third failure is reported.
            long delay = 1000;
            if (QrPayManager.retryCount == 1) {
                delay = 1000;
            } else if (QrPayManager.retryCount == 2) {
                delay = 2000;
            }

            PayImpl.postDelayed(new RetryRunnable(this), delay);
        }
    }
