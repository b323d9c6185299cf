package com.prirara.pay.util;

import android.util.Log;

/**
 * The SDK's one log helper.
 */
public class Logger {

    public static void log(String tag, String msg) {
        // Every message goes out at debug level.
        Log.d(tag, msg);
    }
}
