/*
 * Front door of the payment module: init keeps the context and app key and initialises PayRequest,
 * pay rejects bad input through the callback before handing a PayTask to PayLauncher, and
 * queryOrderResult asks PayOrderApi for an order's state. The app key lives in a static field, so
 * init must run before pay, or every pay call fails with the appKey message. The static helpers
 * hand Runnables to ZeusSDK.getInstance(), so other classes in the module can schedule work
 * without holding a PayImpl.
 */
package com.prirara.pay.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prirara.pay.core.launcher.PayLauncher;
import com.prirara.pay.api.IPay;
import com.prirara.pay.api.MagicPayCallback;
import com.prirara.pay.api.MagicQueryOrderCallback;
import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.order.PayOrderApi;
import com.prirara.pay.core.order.PayRequest;
import com.zeus.core.ZeusSDK;

/**
 * 支付实现类
 */
public class PayImpl implements IPay {
    static final String TAG = "com.prirara.pay.a.h";

    /**
     * Static so that getAppKey works without an instance; only init writes it, and it stays null
     * until then.
     */
    private static String appKey;
    private Context context;

    public static void runOnMainThread(Runnable runnable) {
        ZeusSDK.getInstance().runOnMainThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayedMillis) {
        ZeusSDK.getInstance().post(runnable, delayedMillis);
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void post(Runnable runnable) {
        ZeusSDK.getInstance().post(runnable);
    }

    @Override
    public void init(Context context, String appKey) {
        // The context is kept per instance but the key statically, so a second init replaces the
        // key that every getAppKey caller sees.
        this.context = context;
        PayImpl.appKey = appKey;
        PayRequest.init(context);
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, MagicPayCallback callback) {
        // Checks run in a fixed order and the first failure wins: each one reports code -1 with a
        // bracketed message and returns, and with a null callback the call returns with nothing
        // reported.
        if (TextUtils.isEmpty(appKey)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[appKey is null] ");
            }
            return;
        }
        if (activity == null || activity.isDestroyed()) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[activity is null or is destroyed] ");
            }
            return;
        }
        if (payInfo == null) {
            if (callback != null) {
                callback.onFailed(null, -1, "[PayInfo is null] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.appKey)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.appKey is null] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.channel)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.channel is null] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.orderId)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.orderId is null] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.productId)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.productId is null] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.productName)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.productName is null] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.productDesc)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.productDesc is null] ");
            }
            return;
        } else if (payInfo.price <= 0) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.price must > 0] ");
            }
            return;
        } else if (TextUtils.isEmpty(payInfo.notifyUrl)) {
            if (callback != null) {
                callback.onFailed(payInfo, -1, "[PayInfo.notifyUrl is null] ");
            }
            return;
        }

        // Reached only when every check above has passed.
        PayLauncher.launch(new PayTask(this, activity, payInfo, callback));
    }

    @Override
    public void queryOrderResult(PayInfo payInfo, MagicQueryOrderCallback callback) {
        // Both invalid-input cases go to tasks run through runOnMainThread instead of calling the
        // callback directly, and neither sends a request.
        if (payInfo == null) {
            runOnMainThread(new QueryNullInfoTask(this, callback, payInfo));
            return;
        }
        if (TextUtils.isEmpty(payInfo.orderId)) {
            runOnMainThread(new QueryNoOrderIdTask(this, callback, payInfo));
            return;
        }
        PayOrderApi.checkPayOrder(payInfo.orderId, new QueryResultCallback(this, callback, payInfo));
    }
}
