package com.prirara.pay.core.launcher;

/**
 * One payment's outcome inside the SDK.
 */
public interface PayCallback {
    /**
     * orderId is the payment's own. PayTask ignores it and reports its PayInfo instead.
     */
    void onSuccess(String orderId);

    void onFailed(int code, String msg);

    void onCancel();
}
