/*
 * Tests the QR payment path against a server that offers only WECHAT_NATIVE. The @Before method
 * drives pay up to an open MagicQRPayActivity and keeps the intent that started it.
 * returnToPayScreen then hands the QR screen's result to the stopped payment-method screen as the
 * framework would, after which that screen's order check produces the callback. The tests decode
 * the drawn code, try finishing before and after markPaid, race a polling round against the finish
 * check, and leave unpaid through the exit dialog.
 */
package com.prirara.pay.core.launcher;

import static com.prirara.pay.HostApp.nextStarted;
import static com.prirara.pay.HostApp.open;
import static com.prirara.pay.HostApp.text;
import static com.prirara.pay.HostApp.view;
import static com.prirara.pay.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prirara.pay.HostApp;
import com.prirara.pay.api.MagicSDK;
import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.api.activity.MagicQRPayActivity;
import com.prirara.pay.exit.PaySuccessDialog;
import com.prirara.pay.stub.PayServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TimerTask;

/**
 * WeChat QR payment from the payment-method screen to the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {

    /**
     * The only offered platform is WECHAT_NATIVE, so tapping pay leads straight to the QR screen.
     */
    private final PayServerStub server = new PayServerStub("key-1", "WECHAT_NATIVE");
    private final HostApp host = new HostApp();
    private ActivityController<MagicPayActivity> payScreen;
    private ActivityController<MagicQRPayActivity> qrScreen;
    /**
     * This is the request the payment-method screen started; receiveResult needs the same intent
     * to route the QR screen's result back.
     */
    private Intent qrIntent;

    /**
     * Pay, pick the only platform, tap pay, and open the QR screen that the SDK starts while the
     * payment-method screen is in the background.
     */
    @Before
    public void openQrScreen() throws Exception {
        HostApp.setMetaData("chaos_pay_host", server.start());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MagicSDK.init(game, "key-1");
        MagicSDK.pay(game, HostApp.payInfo("order-1"), host);
        payScreen = open(MagicPayActivity.class, nextStarted(game));
        view(payScreen.get(), "magic_pay_now").performClick();
        qrIntent = nextStarted(payScreen.get());
        // The payment-method screen is stopped before the QR screen opens, so it sits in the
        // background while the QR screen runs.
        payScreen.pause().stop();
        qrScreen = open(MagicQRPayActivity.class, qrIntent);
    }

    @After
    public void stopServer() {
        // The QR screen is taken through its teardown before the server stops.
        qrScreen.pause().stop().destroy();
        server.stop();
    }

    /**
     * Hands the QR screen's result back to the payment-method screen, which checks the order.
     */
    private void returnToPayScreen() {
        MagicQRPayActivity qr = qrScreen.get();
        // Only a finishing QR screen has set the result that is handed back here.
        assertTrue(qr.isFinishing());
        // Delivers the QR screen's result code and intent to the payment-method screen, which then
        // checks the order and calls the host.
        shadowOf(payScreen.get()).receiveResult(qrIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        waitFor(() -> !host.outcomes.isEmpty());
    }

    @Test
    public void qrScreenShowsTheCodeAndAPaidOrderReachesTheCaller() throws Exception {
        MagicQRPayActivity qr = qrScreen.get();
        // Reads back the bitmap shown in the code's ImageView so its pixels can be decoded.
        Bitmap code = ((BitmapDrawable) ((ImageView) view(qr, "magic_pay_qr_code")).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing decodes the ARGB pixels, and the text must equal the server's link for order-1.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(PayServerStub.link("WECHAT_NATIVE", "order-1"), content);
        assertEquals("60 金币", text(qr, "magic_pay_qr_product_name"));
        // 600 from HostApp.payInfo is shown as "6.0", the same as on the payment-method screen.
        assertEquals("6.0", text(qr, "magic_pay_qr_product_price"));
        assertEquals("请使用微信扫一扫完成支付", text(qr, "magic_pay_qr_desc"));

        // Before markPaid, the finish check answers unpaid, so a toast appears and the screen
        // stays open.
        view(qr, "magic_pay_qr_finish").performClick();
        waitFor(() -> "支付未完成，请先支付哦。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!qr.isFinishing());

        assertTrue(server.markPaid("order-1"));
        // After markPaid, the same tap leads to a PaySuccessDialog; the check answers
        // asynchronously, hence the wait.
        view(qr, "magic_pay_qr_finish").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // Closing the success dialog finishes the QR screen, which returnToPayScreen asserts.
        view(success, "magic_pay_success_close").performClick();
        returnToPayScreen();
        assertEquals(Collections.singletonList("success order-1"), host.outcomes);
    }

    @Test
    public void aRoundsLastReplyArrivingDuringTheFinishCheckLeavesThatCheckToEnd() throws Exception {
        MagicQRPayActivity qr = qrScreen.get();
        // Takes the running polling task by reflection and sets its retryCount field to 1, so that
        // running it below acts as the round's last query.
        Field current = MagicQRPayActivity.class.getDeclaredField("timerTask");
        current.setAccessible(true);
        TimerTask round = (TimerTask) current.get(qr);
        Field retries = round.getClass().getDeclaredField("retryCount");
        retries.setAccessible(true);
        retries.setInt(round, 1);
        // The finish check starts first, and the round's reply is then delivered while that check
        // is still running.
        view(qr, "magic_pay_qr_finish").performClick();
        // The round's last query, sent before the tap, answers unpaid while the finish check runs.
        round.run();
        waitFor(() -> "支付未完成，请先支付哦。".equals(ShadowToast.getTextOfLatestToast()));
        // The button is clickable again once the finish check has answered unpaid, so the round's
        // reply did not leave it disabled.
        assertTrue(view(qr, "magic_pay_qr_finish").isClickable());
    }

    @Test
    public void leavingUnpaidThroughTheExitDialogFailsWithTheServersCode() {
        // Back, then confirm in the exit dialog, leaves without paying; the returned result makes
        // the payment-method screen's check answer UNPAID.
        view(qrScreen.get(), "magic_pay_qr_back").performClick();
        view(ShadowDialog.getLatestDialog(), "magic_pay_exit_confirm").performClick();
        returnToPayScreen();
        assertEquals(Collections.singletonList("failed " + PayServerStub.UNPAID + " order unpaid"), host.outcomes);
    }
}
