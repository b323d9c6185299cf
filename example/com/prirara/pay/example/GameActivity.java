/*
 * Example host screen that starts the SDK with its app key and at once asks it to pay for a
 * 100-gem product priced 1200 fen. init comes before pay, and each step is logged. The three
 * MagicPayCallback methods all go through report, which logs and prints the outcome and stores it
 * in outcome, the field that ExampleRunner polls until it is non-null.
 */
package com.prirara.pay.example;

import android.app.Activity;
import android.os.Bundle;

import com.pritaren.SurfersRun.Debug;
import com.prirara.pay.api.MagicPayCallback;
import com.prirara.pay.api.MagicSDK;
import com.prirara.pay.api.model.PayInfo;

/**
 * The example host app's screen: it starts the SDK and buys a product, logging through the game's
 * Debug helper, and prints the outcome that its callback gets.
 */
public class GameActivity extends Activity implements MagicPayCallback {

    static final String APP_KEY = "demo-app-key";
    /**
     * Volatile so that a thread polling it sees the write made by report; it stays null until a
     * callback fires.
     */
    volatile String outcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.Log("MagicSDK.init");
        MagicSDK.init(this, APP_KEY);
        PayInfo payInfo = new PayInfo();
        payInfo.appKey = APP_KEY;
        payInfo.channel = "example";
        payInfo.orderId = "example-order-1";
        payInfo.productId = "gems-100";
        payInfo.productName = "100 钻石";
        payInfo.productDesc = "100 颗游戏钻石";
        payInfo.notifyUrl = "https://game.example/notify";
        // In fen, so 1200 is 12.00 yuan; PayParams carries it on unchanged as amount.
        payInfo.price = 1200;
        Debug.Log("MagicSDK.pay " + payInfo.orderId);
        MagicSDK.pay(this, payInfo, this);
    }

    private void report(String outcome) {
        Debug.Log(outcome);
        System.out.println("[host] " + outcome);
        this.outcome = outcome;
    }

    @Override
    public void onSuccess(PayInfo payInfo) {
        report("pay success: " + payInfo.orderId);
    }

    @Override
    public void onFailed(PayInfo payInfo, int code, String msg) {
        report("pay failed: code=" + code + ", msg=" + msg);
    }

    @Override
    public void onCancel(PayInfo payInfo) {
        report("pay cancelled: " + payInfo.orderId);
    }
}
