package com.prirara.pay.core;

import com.prirara.pay.api.MagicQueryOrderCallback;
import com.prirara.pay.api.model.PayInfo;

/**
 * Reports a query whose PayInfo has no order id, on the main thread.
 */
class QueryNoOrderIdTask extends QueryNullInfoTask {

    /**
     * Fails just as a null PayInfo does, with code -1. Only the message tells the two cases apart.
     */
    QueryNoOrderIdTask(PayImpl owner, MagicQueryOrderCallback callback, PayInfo payInfo) {
        super(owner, callback, payInfo, "[PayInfo.orderId is null] ");
    }
}
