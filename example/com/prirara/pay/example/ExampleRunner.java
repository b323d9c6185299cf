package com.prirara.pay.example;

import static com.prirara.pay.HostApp.nextStarted;
import static com.prirara.pay.HostApp.open;
import static com.prirara.pay.HostApp.text;
import static com.prirara.pay.HostApp.view;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prirara.pay.HostApp;
import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.api.activity.MagicQRPayActivity;
import com.prirara.pay.stub.PayServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example host app on Robolectric, which stands in for the device, against the pay server
 * stand-in: it opens each screen that the SDK starts, prints what it shows, picks WeChat QR and
 * pays, then leaves through the exit dialog. The stand-in answers unpaid, so the host prints the
 * failure that the SDK reports. Not a test: it asserts nothing, and runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        // Built with the same APP_KEY the host passes to the SDK, and with the platform names the
        // screen is expected to show.
        PayServerStub server = new PayServerStub(GameActivity.APP_KEY, "WECHAT", "ALIPAY", "WECHAT_NATIVE");
        String base = server.start();
        // PayRequest reads the server address from this meta-data key, so it is set before the
        // game starts the SDK. Until it is set, every request URL is null.
        HostApp.setMetaData("chaos_pay_host", base);
        System.out.println("[runner] pay server stand-in at " + base);
        // setup() runs onCreate, which calls MagicSDK.pay. Because the platforms load on another
        // thread, the pay screen's intent is waited for by nextStarted.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Robolectric opens no started activity by itself, so each started intent is taken and
        // opened here.
        ActivityController<MagicPayActivity> payScreen = open(MagicPayActivity.class, nextStarted(game));
        MagicPayActivity pay = payScreen.get();
        System.out.println("[pay screen] product: " + text(pay, "magic_pay_product_name"));
        System.out.println("[pay screen] price: " + text(pay, "magic_pay_product_price") + " 元");
        for (String row : new String[]{"wechat", "alipay", "wechat_qr", "alipay_qr"}) {
            if (view(pay, "magic_pay_item_" + row).getVisibility() == View.VISIBLE) {
                System.out.println("[pay screen] platform row: " + row);
            }
        }
        view(pay, "magic_pay_item_wechat_qr").performClick();
        System.out.println("[runner] picked wechat_qr, tapping \"" + text(pay, "magic_pay_now") + "\"");
        view(pay, "magic_pay_now").performClick();

        // The pay screen is paused and stopped before the QR screen opens, as it would be when
        // covered on a device.
        Intent qrIntent = nextStarted(pay);
        payScreen.pause().stop();
        ActivityController<MagicQRPayActivity> qrScreen = open(MagicQRPayActivity.class, qrIntent);
        MagicQRPayActivity qr = qrScreen.get();
        System.out.println("[QR screen] content: " + qrIntent.getStringExtra("extra_qr_pay_content"));
        System.out.println("[QR screen] " + text(qr, "magic_pay_qr_product_name") + ", "
                + text(qr, "magic_pay_qr_product_price") + " 元, " + text(qr, "magic_pay_qr_desc"));

        view(qr, "magic_pay_qr_back").performClick();
        System.out.println("[runner] leaving through the exit dialog: " + ((TextView) view(
                ShadowDialog.getLatestDialog(), "magic_pay_exit_title")).getText());
        view(ShadowDialog.getLatestDialog(), "magic_pay_exit_confirm").performClick();
        qrScreen.pause().stop().destroy();
        // Robolectric does not deliver results between activities, so the QR screen's result goes
        // back to the pay screen here.
        shadowOf(pay).receiveResult(qrIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        // The outcome travels through a broadcast and the main thread, so the runner waits until
        // the host's callback has set it.
        HostApp.waitFor(() -> game.outcome != null);
        server.stop();
    }
}
