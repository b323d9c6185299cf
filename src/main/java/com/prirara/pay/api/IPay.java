package com.prirara.pay.api;

import android.app.Activity;
import android.content.Context;

import com.prirara.pay.api.model.PayInfo;

/**
 * 接入方使用的API
 */
public interface IPay {
    /**
     * 初始化
     *
     * @param applicationId 应用标识
     */
    void init(Context context, String applicationId);

    /**
     * 支付
     *
     * @param activity activity
     * @param payInfo  支付信息
     * @param callback 支付返回
     */
    void pay(Activity activity, PayInfo payInfo, MagicPayCallback callback);

    /**
     * 查询订单状态
     *
     * @param payInfo  支付信息
     * @param callback 查询返回
     */
    void queryOrderResult(PayInfo payInfo, MagicQueryOrderCallback callback);
}
