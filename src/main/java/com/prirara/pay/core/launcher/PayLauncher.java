package com.prirara.pay.core.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.core.PayImpl;
import com.prirara.pay.core.PayTask;
import com.prirara.pay.core.order.PayOrderApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Starts a payment: loads the platforms, opens the payment-method screen, places each platform's
 * order, and carries the screen's outcome back to the task by a broadcast within the app.
 */
public class PayLauncher {

    /**
     * The action shared by the notify methods and the receiver. callbackIntent also sets the
     * package, so the broadcast stays in this app.
     */
    static final String ACTION = "magic_pay_callback_action";
    private static PayCallbackReceiver receiver;
    private static Context receiverContext;

    public static void launch(PayTask task) {
        // The platforms load before the screen opens and reach it in extra_pay_platform.
        PayOrderApi.loadPayPlatform(PayImpl.getAppKey(), new PlatformLoadCallback(task));
    }

    /**
     * On the main thread: the one receiver, registered once on the application context, takes the
     * task as its callback, then the payment-method screen opens.
     */
    static void startPayActivity(PayTask task, ArrayList<String> platforms) {
        Activity activity = task.getActivity();
        Context context = activity.getApplicationContext();
        // This is a reference compare. The receiver registers only when the application context
        // changes, so one receiver serves every payment.
        if (receiverContext != context) {
            receiverContext = context;
            receiver = new PayCallbackReceiver();
            IntentFilter filter = new IntentFilter(ACTION);
            // Android 13 (API 33) added the export flag. RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps away from the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        // One task at a time: a new payment replaces the callback of the previous one.
        receiver.setCallback(task);
        Intent intent = new Intent(activity, MagicPayActivity.class);
        // platform is still null here. The payment-method screen fills it in.
        intent.putExtra("extra_pay_params", new PayParams(task.getPayInfo()));
        intent.putStringArrayListExtra("extra_pay_platform", platforms);
        activity.startActivity(intent);
    }

    /**
     * Places the order and opens the QR screen with its content, for WECHAT_NATIVE and 111 alike.
     */
    public static void payByWechatNative(Activity activity, PayParams params, PayCallback callback) {
        PayOrderApi.requestPayOrder(orderJson(params), new PayChainCallback(activity, params, callback));
    }

    public static void payByWechat(Activity activity, PayParams params, PayCallback callback) {
        // -10201 is the code MagicPayActivity answers with its "WeChat not installed" toast.
        PayOrderApi.requestPayOrder(orderJson(params), new AppPayCallback(activity, params, callback, -10201));
    }

    public static void payByAlipay(Activity activity, PayParams params, PayCallback callback) {
        // -10202 is the failure code when no app can open the Alipay content.
        PayOrderApi.requestPayOrder(orderJson(params), new AppPayCallback(activity, params, callback, -10202));
    }

    public static void notifySuccess(Context context, String orderId) {
        Intent intent = callbackIntent(context, "pay_success");
        intent.putExtra("extra_content", orderId);
        context.sendBroadcast(intent);
    }

    public static void notifyFailed(Context context, int code, String msg) {
        Intent intent = callbackIntent(context, "pay_failed");
        intent.putExtra("extra_code", code);
        intent.putExtra("extra_msg", msg);
        context.sendBroadcast(intent);
    }

    public static void notifyCancel(Context context) {
        context.sendBroadcast(callbackIntent(context, "pay_cancel"));
    }

    private static Intent callbackIntent(Context context, String eventType) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        // event_type is pay_success, pay_failed or pay_cancel. Only these three values are sent
        // from here.
        intent.putExtra("event_type", eventType);
        return intent;
    }

    /**
     * The order as the pay server takes it; null, and so refused by requestPayOrder, if it can't be
     * written.
     */
    private static String orderJson(PayParams params) {
        try {
            // amount goes in as fen. JSONObject.put with a null value leaves that key out.
            return new JSONObject()
                    .put("appKey", params.appKey)
                    .put("channel", params.channel)
                    .put("orderId", params.orderId)
                    .put("productId", params.productId)
                    .put("productName", params.productName)
                    .put("productDesc", params.productDesc)
                    .put("notifyUrl", params.notifyUrl)
                    .put("amount", params.amount)
                    .put("platform", params.platform)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
