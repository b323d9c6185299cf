package com.prirara.pay.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay server, which can't be had here (a billing service is not rebuilt): a small
 * HTTP server on the loopback address, started in-process by the tests and the example. It serves
 * the SDK's three requests from its own state, each answer {"code", "msg", "data"}: init lists the
 * platforms it was started with, for its one app key; unifiedOrder records the order and answers
 * a link built from the platform and the order id; check answers "unpaid" until a test's own
 * markPaid call pays that order. Nothing else pays an order.
 */
public class PayServerStub implements HttpHandler {

    public static final String ROOT = "/yunsdk/chaos/client/paysdk/";
    public static final int UNPAID = 1001;
    private static final int UNKNOWN_ORDER = 1002;
    private static final int INVALID_ORDER = 1003;
    public static final int UNKNOWN_APP_KEY = 1004;

    private final String appKey;
    private final List<String> platforms;
    /**
     * Order id to whether it is paid.
     */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private HttpServer server;

    public PayServerStub(String appKey, String... platforms) {
        this.appKey = appKey;
        this.platforms = Arrays.asList(platforms);
    }

    public static String link(String platform, String orderId) {
        try {
            return "magicpay://pay/" + platform + "/" + URLEncoder.encode(orderId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts on a free loopback port; answers the base URL for the host's "chaos_pay_host".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A test's own call: pays a recorded order; false when no such order was placed.
     */
    public boolean markPaid(String orderId) {
        return orders.replace(orderId, true) != null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(ROOT + "init")) {
                if (appKey.equals(query(exchange, "appKey"))) {
                    answer(exchange, 0, "ok", new JSONArray(platforms));
                } else {
                    answer(exchange, UNKNOWN_APP_KEY, "unknown appKey", null);
                }
            } else if (path.equals(ROOT + "unifiedOrder")) {
                JSONObject order = new JSONObject(body(exchange));
                String orderId = order.optString("orderId");
                String platform = order.optString("platform");
                if (orderId.isEmpty() || platform.isEmpty() || order.optInt("amount") <= 0) {
                    answer(exchange, INVALID_ORDER, "invalid order", null);
                } else {
                    orders.putIfAbsent(orderId, false);
                    answer(exchange, 0, "ok", link(platform, orderId));
                }
            } else if (path.equals(ROOT + "check")) {
                String orderId = query(exchange, "orderId");
                Boolean paid = orderId == null ? null : orders.get(orderId);
                if (paid == null) {
                    answer(exchange, UNKNOWN_ORDER, "order not found", null);
                } else if (paid) {
                    answer(exchange, 0, "paid", orderId);
                } else {
                    answer(exchange, UNPAID, "order unpaid", null);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            answer(exchange, INVALID_ORDER, "invalid order", null);
        } finally {
            exchange.close();
        }
    }

    private static String query(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return URLDecoder.decode(parts[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        byte[] bytes;
        try {
            bytes = new JSONObject().put("code", code).put("msg", msg).putOpt("data", data)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
