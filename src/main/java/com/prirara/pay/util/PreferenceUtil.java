package com.prirara.pay.util;

import android.content.Context;

/**
 * The SDK's own settings, in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "magic_pay_preferences";

    public static String getString(Context context, String key) {
        // Null when the key was never stored.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a getString right after still sees the value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
