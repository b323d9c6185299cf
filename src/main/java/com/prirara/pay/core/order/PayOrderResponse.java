package com.prirara.pay.core.order;

import com.prirara.pay.core.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a unified order: its data is the pay content.
 */
class PayOrderResponse extends PayResponse<String> {

    PayOrderResponse(RequestCallback callback) {
        super(callback);
    }

    @Override
    String read(JSONObject answer) throws JSONException {
        // With getString, an answer without data fails with -10003 instead of handing on an empty
        // content.
        return answer.getString("data");
    }
}
