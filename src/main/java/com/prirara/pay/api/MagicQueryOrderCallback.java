/*
 * Host-side receiver of an order check: success, or failure with code and message.
 */
package com.prirara.pay.api;

import com.prirara.pay.api.model.PayInfo;

/**
 * 订单查询结果回调
 */
public interface MagicQueryOrderCallback {
    void onSuccess(PayInfo payInfo);

    void onFailed(PayInfo payInfo, int code, String msg);
}
