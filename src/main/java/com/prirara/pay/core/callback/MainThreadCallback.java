/*
 * Stores a request's result in fields on the calling thread, then posts itself through
 * PayImpl.runOnMainThread. Its run then calls onMainSuccess or onMainFailed, the only two methods
 * a subclass supplies. The entry points are final, so every subclass keeps the thread hop.
 */
package com.prirara.pay.core.callback;

import com.prirara.pay.core.PayImpl;

/**
 * Takes a request's outcome off the network thread and hands it on from the main thread.
 */
public abstract class MainThreadCallback<T> implements ResultCallback<T>, Runnable {
    private boolean succeeded;
    private T data;
    private int code;
    private String message;

    protected abstract void onMainSuccess(T data);

    protected abstract void onMainFailed(int code, String msg);

    @Override
    public final void onSuccess(T data) {
        this.succeeded = true;
        this.data = data;
        PayImpl.runOnMainThread(this);
    }

    @Override
    public final void onFailed(int code, String msg) {
        this.code = code;
        this.message = msg;
        PayImpl.runOnMainThread(this);
    }

    @Override
    public final void run() {
        // succeeded starts false and only onSuccess sets it, so a failure needs no flag of its
        // own.
        if (succeeded) {
            onMainSuccess(data);
        } else {
            onMainFailed(code, message);
        }
    }
}
