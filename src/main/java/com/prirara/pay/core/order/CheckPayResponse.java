package com.prirara.pay.core.order;

import com.prirara.pay.core.callback.RequestCallback;

import org.json.JSONObject;

/**
 * The answer to an order check: code 0 alone means paid, whatever the data.
 */
class CheckPayResponse extends PayResponse<String> {

    CheckPayResponse(RequestCallback callback) {
        super(callback);
    }

    @Override
    String read(JSONObject answer) {
        // With optString, a missing data still counts as paid and gives an empty string.
        return answer.optString("data");
    }
}
