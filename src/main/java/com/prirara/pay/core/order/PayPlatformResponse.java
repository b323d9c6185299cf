/*
 * Turns a successful init answer's data array into a list of platform names, in the server's
 * order, for the PayPlatformCallback.
 */
package com.prirara.pay.core.order;

import com.prirara.pay.core.callback.PayPlatformCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The answer to init: its data is the array of pay platform names.
 */
class PayPlatformResponse extends PayResponse<ArrayList<String>> {

    PayPlatformResponse(PayPlatformCallback callback) {
        super(callback);
    }

    @Override
    ArrayList<String> read(JSONObject answer) throws JSONException {
        // A missing or non-array data makes getJSONArray throw JSONException, which
        // PayResponse.onAnswer turns into -10003. An empty array gives an empty list, not a
        // failure.
        JSONArray names = answer.getJSONArray("data");
        ArrayList<String> platforms = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            platforms.add(names.getString(i));
        }
        return platforms;
    }
}
