/*
 * Does one blocking HTTP exchange on the thread that PayRequest starts for it, then hands the
 * answer text to the PayResponse. Any status that yields a body, including 4xx and 5xx, goes to
 * onAnswer. Only an IOException ends in onFailed with -10002.
 */
package com.prirara.pay.core.order;

import com.prirara.pay.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the pay server: a GET, or a POST of a JSON body. A failed connection ends in
 * -10002; whatever the server answers goes to the response.
 */
final class RequestTask implements Runnable {

    private static final String TAG = "com.prirara.pay.core.order.RequestTask";
    final String url;
    final String body;
    final PayResponse<?> response;

    RequestTask(String url, String body, PayResponse<?> response) {
        this.url = url;
        this.body = body;
        this.response = response;
    }

    @Override
    public void run() {
        String answer;
        try {
            // A null url, which PayRequest.buildUrl gives while the host meta-data is unset, makes
            // new URL throw MalformedURLException, an IOException, so the result is -10002.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading; a timeout throws an IOException and
            // so also ends in -10002.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For codes 400 and up the body is on the error stream, because getInputStream throws
            // for them. Reading that body lets PayResponse report the server's own code and msg.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getErrorStream can be null when there is no body. The answer is then empty, new
            // JSONObject rejects it, and PayResponse reports -10003.
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            // Always decoded as UTF-8, whatever charset the response declares.
            answer = bytes.toString("UTF-8");
        } catch (IOException e) {
            Logger.log(TAG, "[request failed] " + url + " " + e);
            response.onFailed(-10002, "[pay request failed] " + e.getMessage());
            return;
        }
        Logger.log(TAG, "[answer] " + url + " " + answer);
        response.onAnswer(answer);
    }
}
