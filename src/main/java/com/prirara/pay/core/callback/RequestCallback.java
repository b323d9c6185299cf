package com.prirara.pay.core.callback;

/**
 * A request that answers a string: the pay content, or the checked order.
 */
public interface RequestCallback extends ResultCallback<String> {
}
