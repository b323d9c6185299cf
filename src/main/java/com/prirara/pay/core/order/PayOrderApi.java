/*
 * Builds and sends three order requests: placing an order, loading pay platforms for an app key,
 * and checking an order. Each method takes its URL from PayRequest.getConfig under its own key,
 * falls back to PayRequest.buildUrl with a fixed path, and hands the response to a matching
 * response class together with the caller's callback.
 */
package com.prirara.pay.core.order;

import android.text.TextUtils;

import com.prirara.pay.core.callback.RequestCallback;
import com.prirara.pay.core.callback.PayPlatformCallback;
import com.prirara.pay.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayOrderApi {

    final static String TAG = "com.prirara.pay.a.b.g";

    //请求下单
    public static void requestPayOrder(String params, RequestCallback callback) {
        Logger.log(TAG, "[pay order params] " + params);
        String url = PayRequest.getConfig("chaos_pay_order");
        if (TextUtils.isEmpty(url)) {
            url = PayRequest.buildUrl("/yunsdk/chaos/client/paysdk/unifiedOrder");
        }
        // When neither source yields a URL, or the input is empty, the callback gets -10001 and no
        // request is sent; with a null callback this is a silent return.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
            if (callback != null) {
                callback.onFailed(-10001, "[pay order url or params is null] ");
            }
            return;
        }
        // Unlike the other two calls, the params go as a POST body, not in the query string.
        PayRequest.post(url, params, new PayOrderResponse(callback));
    }

    //加载支付渠道
    public static void loadPayPlatform(String appKey, PayPlatformCallback callback) {
        String url = PayRequest.getConfig("chaos_load_pay_platform");
        if (TextUtils.isEmpty(url)) {
            url = PayRequest.buildUrl("/yunsdk/chaos/client/paysdk/init");
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)) {
            if (callback != null) {
                callback.onFailed(-10001, "[load pay platform url or appKey is null] ");
            }
            return;
        }
        try {
            // The value is URL-encoded, so an appKey such as "a&b" is sent as "a%26b" and cannot
            // add parameters.
            url += ("?appKey=" + URLEncoder.encode(appKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PayRequest.get(url, new PayPlatformResponse(callback));
    }

    //检查支付结果
    public static void checkPayOrder(String orderId, RequestCallback callback) {
        Logger.log(TAG, "[check pay order id] " + orderId);
        String url = PayRequest.getConfig("chaos_check_pay");
        if (TextUtils.isEmpty(url)) {
            url = PayRequest.buildUrl("/yunsdk/chaos/client/paysdk/check");
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(orderId)) {
            if (callback != null) {
                callback.onFailed(-10001, "[check pay url or order id is null] ");
            }
            return;
        }
        // Encoding keeps spaces and '&' in the order id from breaking the query; for example, "a
        // b" is sent as "a+b".
        try {
            url += ("?orderId=" + URLEncoder.encode(orderId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PayRequest.get(url, new CheckPayResponse(callback));
    }
}
