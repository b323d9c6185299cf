package com.prirara.pay.core.order;

import com.prirara.pay.core.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pay server's answer, {"code": int, "msg": string, "data": ...}: code 0 hands the data
 * on, any other code fails with the answer's msg, and an answer that is not that JSON fails with
 * -10003. The callback runs on the thread that calls onAnswer.
 */
abstract class PayResponse<T> {
    final ResultCallback<T> callback;

    PayResponse(ResultCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * The data of a successful answer.
     */
    abstract T read(JSONObject answer) throws JSONException;

    final void onAnswer(String answer) {
        T data;
        try {
            JSONObject json = new JSONObject(answer);
            // getInt: a missing or non-numeric code makes the answer invalid, -10003.
            int code = json.getInt("code");
            if (code != 0) {
                // A server failure code is passed with its msg, which is empty when absent.
                onFailed(code, json.optString("msg"));
                return;
            }
            // read runs only for code 0. Its JSONException also ends in -10003.
            data = read(json);
        } catch (JSONException e) {
            onFailed(-10003, "[pay response is invalid] ");
            return;
        }
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * RequestTask also calls this for a request that got no answer.
     */
    final void onFailed(int code, String msg) {
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
