/*
 * Sends the next check for the same order through queryPayResult, so retryCount rises.
 */
package com.prirara.pay.core.launcher.qr;

class RetryRunnable implements Runnable{

    final QueryCallback owner;
    RetryRunnable(QueryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        QrPayManager.queryPayResult(owner.orderId);
    }
}
