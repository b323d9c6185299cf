/*
 * Drives MagicSDK.pay end to end under Robolectric against a PayServerStub on the loopback
 * address, whose init answer decides which payment rows the screen shows. Each test builds a fresh
 * game activity, and openPayScreen keeps a fixed order of steps: start the server, write its URL
 * to the chaos_pay_host meta-data, init with the server's key, pay, then open the activity the SDK
 * started. Callback outcomes are collected as strings in HostApp.outcomes and compared as a whole
 * list, so an extra or missing callback fails the test.
 */
package com.prirara.pay.api;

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
import android.os.Looper;
import android.view.View;

import com.prirara.pay.HostApp;
import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.api.activity.MagicQRPayActivity;
import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.launcher.PayLauncher;
import com.prirara.pay.stub.PayServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/**
 * MagicSDK.pay as a host app calls it: the payment-method screen, its exit dialog, and the
 * failures that end a payment before that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

    private PayServerStub server;
    private final HostApp host = new HostApp();
    /**
     * JUnit makes a new instance for each test, so every test gets its own game activity to start
     * the SDK's screens from.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The platform names become the server's init answer; nextStarted waits until pay has started
     * the payment-method screen, and that intent is then opened as a real activity.
     */
    private MagicPayActivity openPayScreen(String... platforms) throws Exception {
        server = new PayServerStub("key-1", platforms);
        HostApp.setMetaData("chaos_pay_host", server.start());
        MagicSDK.init(game, "key-1");
        MagicSDK.pay(game, HostApp.payInfo("order-1"), host);
        return open(MagicPayActivity.class, nextStarted(game)).get();
    }

    @After
    public void stopServer() {
        // Stays null in tests that fail before a server is started, and in the test that never
        // starts one.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void payShowsProductAndPlatformsAndExitCancelsOnce() throws Exception {
        MagicPayActivity screen = openPayScreen("WECHAT", "ALIPAY", "WECHAT_NATIVE");
        assertEquals("60 金币", text(screen, "magic_pay_product_name"));
        // The price of 600 from HostApp.payInfo appears as "6.0", and the pay button's label is
        // built from that same value.
        assertEquals("6.0", text(screen, "magic_pay_product_price"));
        assertEquals("支付 6.0 元", text(screen, "magic_pay_now"));
        assertEquals(View.VISIBLE, view(screen, "magic_pay_item_wechat").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "magic_pay_item_alipay").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "magic_pay_item_wechat_qr").getVisibility());
        // No ALIPAY_QR-style entry was offered, so its row stays gone while the three rows for the
        // offered names are visible.
        assertEquals(View.GONE, view(screen, "magic_pay_item_alipay_qr").getVisibility());

        view(screen, "magic_pay_back").performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        view(exit, "magic_pay_exit_confirm").performClick();
        // Runs the main-thread work posted by the confirm tap, so that the screen is already
        // finishing when the next assertion checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The test calls notifyCancel itself after the confirm tap; the singleton list below
        // checks that exactly one cancel reaches the host across both steps.
        PayLauncher.notifyCancel(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("cancel order-1"), host.outcomes);
    }

    @Test
    public void onePlatformShowsOnlyItsRowSelected() throws Exception {
        MagicPayActivity screen = openPayScreen("ALIPAY");
        assertEquals(View.GONE, view(screen, "magic_pay_item_wechat").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "magic_pay_item_alipay").getVisibility());
        assertEquals(View.GONE, view(screen, "magic_pay_item_wechat_qr").getVisibility());
        // This is the resource id of the checked drawable, compared with the drawable each radio's
        // background was created from.
        int checked = screen.getResources().getIdentifier("magic_pay_shape_checked", "drawable", screen.getPackageName());
        assertEquals(checked, shadowOf(view(screen, "magic_pay_radio_alipay").getBackground()).getCreatedFromResId());
        // The wechat radio's background is some other drawable, so only the one offered row reads
        // as selected.
        assertTrue(checked != shadowOf(view(screen, "magic_pay_radio_wechat").getBackground()).getCreatedFromResId());
    }

    @Test
    public void severalPlatformsWithoutWechatSelectAnOfferedOneAndAlipayQrOpensTheQrScreen() throws Exception {
        // Two platforms are offered, neither of them WECHAT, and the assertion below expects
        // alipay to be the preselected row.
        MagicPayActivity screen = openPayScreen("ALIPAY", "111");
        int checked = screen.getResources().getIdentifier("magic_pay_shape_checked", "drawable", screen.getPackageName());
        assertEquals(checked, shadowOf(view(screen, "magic_pay_radio_alipay").getBackground()).getCreatedFromResId());

        // Picking the Alipay QR row before paying makes the pay tap start MagicQRPayActivity, and
        // its description names Alipay.
        view(screen, "magic_pay_item_alipay_qr").performClick();
        view(screen, "magic_pay_now").performClick();
        ActivityController<MagicQRPayActivity> qr = open(MagicQRPayActivity.class, nextStarted(screen));
        assertEquals("请使用支付宝扫一扫完成支付", text(qr.get(), "magic_pay_qr_desc"));
        // Takes the QR screen through its teardown before the test ends.
        qr.pause().stop().destroy();
    }

    @Test
    public void payBeforeInitOrWithAnEmptyFieldFailsWithMinusOne() throws Exception {
        // Clears MagicSDK's static sdk field by reflection, so the next pay call sees an
        // uninitialised SDK.
        Field sdk = MagicSDK.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        sdk.set(null, null);
        MagicSDK.pay(game, HostApp.payInfo("order-1"), host);
        MagicSDK.init(game, "key-1");
        PayInfo noDesc = HostApp.payInfo("order-2");
        // An empty string is rejected the same way as null, and the message names the field.
        noDesc.productDesc = "";
        MagicSDK.pay(game, noDesc, host);
        // Both failures carry code -1 and arrive in call order.
        assertEquals(Arrays.asList("failed -1 Please MagicSDK.init", "failed -1 [PayInfo.productDesc is null] "),
                host.outcomes);
        // Neither rejected call started any activity.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void platformsThatFailToLoadEndInTheServersCode() throws Exception {
        // The server knows only key-1 while init uses another-key, so the init request answers
        // UNKNOWN_APP_KEY and pay reports that code and message unchanged.
        server = new PayServerStub("key-1", "WECHAT");
        HostApp.setMetaData("chaos_pay_host", server.start());
        MagicSDK.init(game, "another-key");
        MagicSDK.pay(game, HostApp.payInfo("order-1"), host);
        // The server's answer arrives asynchronously, so the test waits until a callback has
        // landed.
        waitFor(() -> !host.outcomes.isEmpty());
        assertEquals(Collections.singletonList("failed " + PayServerStub.UNKNOWN_APP_KEY + " unknown appKey"),
                host.outcomes);
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
