/*
 * Tests the app-payment path. A single-platform server means tapping pay uses that platform, the
 * SDK starts an ACTION_VIEW intent for the link from unifiedOrder, and the screen's restart
 * triggers the check whose answer becomes the callback. The server alone decides the result: a
 * markPaid call between stop and restart makes the check answer paid. A missing WeChat package
 * stops the flow before any order reaches the server.
 */
package com.prirara.pay.core.launcher;

import static com.prirara.pay.HostApp.nextStarted;
import static com.prirara.pay.HostApp.open;
import static com.prirara.pay.HostApp.view;
import static com.prirara.pay.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.prirara.pay.HostApp;
import com.prirara.pay.api.MagicSDK;
import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.stub.PayServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * WeChat and Alipay app payment: the pay app opens with the server's link, and the return to the
 * payment-method screen checks the order.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPayTest {

    private PayServerStub server;
    private final HostApp host = new HostApp();

    /**
     * With one offered platform, that row is the selected one, so the tap pays with it; the
     * controller is returned so callers can drive the screen's lifecycle.
     */
    private ActivityController<MagicPayActivity> tapPay(String platform) throws Exception {
        server = new PayServerStub("key-1", platform);
        HostApp.setMetaData("chaos_pay_host", server.start());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MagicSDK.init(game, "key-1");
        MagicSDK.pay(game, HostApp.payInfo("order-1"), host);
        ActivityController<MagicPayActivity> payScreen = open(MagicPayActivity.class, nextStarted(game));
        view(payScreen.get(), "magic_pay_now").performClick();
        return payScreen;
    }

    /**
     * The pay app opens; the page is left for it and comes back.
     */
    private void payInTheApp(ActivityController<MagicPayActivity> payScreen, String platform, boolean paid) {
        // The link has to equal what unifiedOrder answered for order-1 on this platform, which
        // shows the order was placed before the app was opened.
        Intent page = nextStarted(payScreen.get());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(PayServerStub.link(platform, "order-1")), page.getData());
        // Pausing and stopping mimics leaving for the pay app; any markPaid call happens while the
        // screen is away, before restart.
        payScreen.pause().stop();
        if (paid) {
            // markPaid answers true only because unifiedOrder already recorded order-1.
            assertTrue(server.markPaid("order-1"));
        }
        // Coming back to the screen is what starts the order check; its answer arrives off the
        // test thread, hence the wait.
        payScreen.restart().resume();
        waitFor(() -> !host.outcomes.isEmpty());
    }

    @After
    public void stopServer() {
        // Every test calls tapPay, so the server is always set here.
        server.stop();
    }

    @Test
    public void alipayUnpaidOnReturnFailsWithTheServersCode() throws Exception {
        payInTheApp(tapPay("ALIPAY"), "ALIPAY", false);
        // The check answers UNPAID with "order unpaid", and both are passed on to onFailed as they
        // are.
        assertEquals(Collections.singletonList("failed " + PayServerStub.UNPAID + " order unpaid"), host.outcomes);
    }

    @Test
    public void wechatInstalledAndPaidSucceeds() throws Exception {
        // Registering a package named com.tencent.mm makes the PackageManager report WeChat as
        // installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        payInTheApp(tapPay("WECHAT"), "WECHAT", true);
        assertEquals(Collections.singletonList("success order-1"), host.outcomes);
    }

    @Test
    public void wechatMissingShowsTheToastAndPlacesNoOrder() throws Exception {
        ActivityController<MagicPayActivity> payScreen = tapPay("WECHAT");
        // Without that package, tapping pay only shows this toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payScreen.get()).getNextStartedActivity());
        // markPaid answering false shows that no unifiedOrder for order-1 reached the server.
        assertFalse(server.markPaid("order-1"));
    }
}
