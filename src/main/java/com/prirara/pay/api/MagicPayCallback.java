/*
 * Host-side receiver of a payment's outcome; each method gets back the caller's PayInfo.
 */
package com.prirara.pay.api;

import com.prirara.pay.api.model.PayInfo;

/**
 * 支付结果回调
 */
public interface MagicPayCallback {
    void onSuccess(PayInfo payInfo);

    void onFailed(PayInfo payInfo, int code, String msg);

    void onCancel(PayInfo payInfo);
}
