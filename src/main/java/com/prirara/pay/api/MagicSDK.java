/*
 * Static entry point that keeps one lazily created PayImpl and forwards payments and order queries
 * to it. init must run first; otherwise the callbacks receive code -1 instead.
 */
package com.prirara.pay.api;

import android.app.Activity;
import android.content.Context;

import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.PayImpl;

/**
 * sdk 入口
 */
public class MagicSDK {

    private static IPay sdk;

    /**
     * Creates the instance only once, but each call runs its init again with the new context and
     * key.
     */
    public static void init(Context context, String appKey) {
        if (sdk == null) {
            sdk = new PayImpl();
        }
        sdk.init(context, appKey);
    }

    public static void pay(Activity activity, PayInfo payInfo, MagicPayCallback callback) {
        if (sdk != null) {
            sdk.pay(activity, payInfo, callback);
        } else if (callback != null) {
            callback.onFailed(payInfo, -1, "Please MagicSDK.init");
        }
    }

    public static void queryOrderResult(PayInfo payInfo, MagicQueryOrderCallback callback) {
        if (sdk != null) {
            sdk.queryOrderResult(payInfo, callback);
        } else if (callback != null) {
            callback.onFailed(payInfo, -1, "Please MagicSDK.init");
        }
    }
}
