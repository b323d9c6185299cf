package com.zeus.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the host game's SDK, which no registry serves: only the members this SDK calls,
 * each doing its work on the main Looper.
 */
public class ZeusSDK {

    private static final ZeusSDK INSTANCE = new ZeusSDK();

    public static ZeusSDK getInstance() {
        return INSTANCE;
    }

    private Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Posts the task to the main thread, even when called there: it never runs inside this call.
     */
    public void runOnMainThread(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public void post(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public void post(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }
}
