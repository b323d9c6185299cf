/*
 * Tests the SDK's HTTP requests against a local server whose base URL is written to chaos_pay_host
 * before MagicSDK.init. ask calls PayOrderApi.requestPayOrder directly and query calls
 * MagicSDK.queryOrderResult; both wait for the first answer while running the main Looper. The
 * failing cases change the meta-data or stop the server, and each failure must end in its own
 * code.
 */
package com.prirara.pay.core.order;

import static com.prirara.pay.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirara.pay.HostApp;
import com.prirara.pay.api.MagicSDK;
import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.callback.RequestCallback;
import com.prirara.pay.stub.PayServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Requests to the pay server through the host's meta-data setting, and MagicSDK.queryOrderResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PayServerRequestTest {

    private final PayServerStub server = new PayServerStub("key-1", "WECHAT");
    private final HostApp host = new HostApp();
    private String base;

    /**
     * Collects what a request answers, on whatever thread it comes.
     */
    private static final class Answers implements RequestCallback {
        /**
         * Synchronized because answers may be added on another thread while the test thread polls
         * the list.
         */
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSuccess(String data) {
            answers.add("success " + data);
        }

        @Override
        public void onFailed(int code, String msg) {
            // Only the code is recorded, so assertions compare codes alone.
            answers.add("failed " + code);
        }
    }

    @Before
    public void startServer() throws Exception {
        base = server.start();
        HostApp.setMetaData("chaos_pay_host", base);
        // The application context is enough for init, since no screen is opened here.
        MagicSDK.init(RuntimeEnvironment.getApplication(), "key-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns only the first answer; waitFor turns the main Looper until one has arrived.
     */
    private String ask(String orderJson) {
        Answers answers = new Answers();
        PayOrderApi.requestPayOrder(orderJson, answers);
        waitFor(() -> !answers.answers.isEmpty());
        return answers.answers.get(0);
    }

    private String query(PayInfo payInfo) {
        // Cleared first, so get(0) is this call's own outcome.
        host.outcomes.clear();
        MagicSDK.queryOrderResult(payInfo, host);
        waitFor(() -> !host.outcomes.isEmpty());
        return host.outcomes.get(0);
    }

    @Test
    public void queryOrderResultSucceedsOnlyForAPaidOrder() {
        // The order with amount 600 is recorded as order-1, and onSuccess receives the link as the
        // answer's data.
        assertEquals("success " + PayServerStub.link("ALIPAY", "order-1"),
                ask("{\"orderId\":\"order-1\",\"platform\":\"ALIPAY\",\"amount\":600}"));
        // Until markPaid runs, the check for order-1 answers UNPAID.
        assertEquals("failed " + PayServerStub.UNPAID + " order unpaid", query(HostApp.payInfo("order-1")));
        assertTrue(server.markPaid("order-1"));
        assertEquals("success order-1", query(HostApp.payInfo("order-1")));
    }

    @Test
    public void queryWithoutPayInfoOrOrderIdFailsOnTheMainThreadAfterTheCall() {
        PayInfo noOrderId = HostApp.payInfo("");
        MagicSDK.queryOrderResult(null, host);
        MagicSDK.queryOrderResult(noOrderId, host);
        // Neither rejection is delivered during the call itself; both are posted and only arrive
        // once the main Looper is idled.
        assertTrue(host.outcomes.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed -1 [PayInfo is null] ", "failed -1 [PayInfo.orderId is null] "),
                host.outcomes);
    }

    @Test
    public void failedRequestsEndInTheirOwnCodes() {
        // A path outside ROOT matches no context on the server, so it answers 404; that request
        // ends in -10003.
        HostApp.setMetaData("chaos_pay_order", base + "/not-the-pay-server");
        assertEquals("failed -10003", ask("{\"orderId\":\"order-1\"}"));
        // Null removes a key, so with both settings gone the request ends in -10001.
        HostApp.setMetaData("chaos_pay_order", null);
        HostApp.setMetaData("chaos_pay_host", null);
        assertEquals("failed -10001", ask("{\"orderId\":\"order-1\"}"));
        HostApp.setMetaData("chaos_pay_host", base);
        // With the server stopped, the connection fails and the request ends in -10002.
        server.stop();
        assertEquals("failed -10002", ask("{\"orderId\":\"order-1\"}"));
    }
}
