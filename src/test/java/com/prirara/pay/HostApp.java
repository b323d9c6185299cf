package com.prirara.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirara.pay.api.MagicPayCallback;
import com.prirara.pay.api.MagicQueryOrderCallback;
import com.prirara.pay.api.model.PayInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host app's part for the tests and the example: its manifest meta-data, its PayInfo,
 * its callbacks, and the wait for the SDK's threads and the main Looper.
 */
public final class HostApp implements MagicPayCallback, MagicQueryOrderCallback {

    /**
     * Synchronized because callbacks may come on other threads while the test thread polls this
     * list in waitFor.
     */
    public final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onSuccess(PayInfo payInfo) {
        outcomes.add("success " + payInfo.orderId);
    }

    @Override
    public void onFailed(PayInfo payInfo, int code, String msg) {
        outcomes.add("failed " + code + " " + msg);
    }

    @Override
    public void onCancel(PayInfo payInfo) {
        outcomes.add("cancel " + payInfo.orderId);
    }

    /**
     * The host's manifest meta-data, as the SDK reads it; a null value removes the key.
     */
    public static void setMetaData(String key, String value) {
        // Edits the package record Robolectric keeps, so later reads of the app's meta-data see
        // the change.
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info =
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Meta-data is null when the manifest declares none.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    public static PayInfo payInfo(String orderId) {
        PayInfo info = new PayInfo();
        info.appKey = "app-key";
        info.channel = "demo";
        info.orderId = orderId;
        info.productId = "coins-60";
        info.productName = "60 金币";
        info.productDesc = "60 枚游戏金币";
        info.notifyUrl = "https://game.example/notify";
        // Smallest currency unit: 600 shows as 6.0 on the pay screens.
        info.price = 600;
        return info;
    }

    /**
     * Runs the main Looper, 100 ms of its clock a turn, until the condition holds; fails after
     * about 30 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 1501 turns of at least 20 ms sleep is about 30 s of real time, while the Looper clock
        // moves about 150 s.
        for (int turn = 0; !condition.getAsBoolean(); turn++) {
            if (turn > 1500) {
                throw new AssertionError("timed out");
            }
            // Runs main-thread work whose time has come, so results posted from background threads
            // reach the callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives the SDK's threads and the HTTP server time; idling only
                // moves the Looper's clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next activity that the given one starts, once it has.
     */
    public static Intent nextStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first non-null read has to be kept
        // here.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the screen is ready for
        // clicks.
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    public static View view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /**
     * 0 when no id of that name exists in the app's package.
     */
    public static int id(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
