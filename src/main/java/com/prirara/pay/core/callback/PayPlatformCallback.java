package com.prirara.pay.core.callback;

import java.util.ArrayList;

/**
 * Answers the pay platforms the server offers for an app key.
 */
public interface PayPlatformCallback extends ResultCallback<ArrayList<String>> {
}
