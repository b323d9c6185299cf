package com.prirara.pay.core.order;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Sends the SDK's requests to the pay server that the host app names in its manifest meta-data;
 * there is no built-in server address. Each request runs on a thread of its own and hands the
 * answer to its response there.
 */
public class PayRequest {

    private static Context context;

    public static void init(Context context) {
        // Keeps only the application context, so a passed Activity is not held.
        PayRequest.context = context.getApplicationContext();
    }

    /**
     * The host app's meta-data string under that key, or null.
     */
    static String getConfig(String key) {
        // Before init there is no context, so every URL is null.
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The host app's base URL ("chaos_pay_host") followed by the path, or null while it is unset.
     */
    static String buildUrl(String path) {
        String host = getConfig("chaos_pay_host");
        // An empty value counts as unset. Host and path are joined as they stand, with no slash
        // added or removed.
        return TextUtils.isEmpty(host) ? null : host + path;
    }

    static void get(String url, PayResponse<?> response) {
        // A new thread per request, so the answer is handled off the main thread. post works the
        // same way.
        new Thread(new RequestTask(url, null, response)).start();
    }

    static void post(String url, String body, PayResponse<?> response) {
        new Thread(new RequestTask(url, body, response)).start();
    }
}
