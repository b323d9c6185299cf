/*
 * Shows a payment QR code built from the launching intent and polls the order's payment state
 * until the payment succeeds, then reports back through setResult and finishes. onCreate loads and
 * checks the intent extras, then initViews builds the dialogs, fills the screen and starts
 * background polling. Polling runs in rounds: schedulePayCheck cancels any running round and
 * starts a CheckPayTimerTask on a new Timer. The timer and timerTask fields, guarded by the
 * activity's lock, mark the one live round. The finish button swaps background polling for a quick
 * check, and back or the back view opens an exit dialog that either finishes or restarts polling.
 */
package com.prirara.pay.api.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.pay.core.PayImpl;
import com.prirara.pay.core.callback.RequestCallback;
import com.prirara.pay.core.callback.ResultCallback;
import com.prirara.pay.exit.PayExitDialog;
import com.prirara.pay.exit.PayLoadingDialog;
import com.prirara.pay.exit.PaySuccessDialog;
import com.prirara.pay.core.launcher.PayParams;
import com.prirara.pay.core.order.PayOrderApi;
import com.prirara.pay.core.qrcode.QrEncoder;
import com.prirara.pay.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class MagicQRPayActivity extends Activity {

    private static final String LOG_TAG = MagicQRPayActivity.class.getName();

    /**
     * Set from the intent in loadParams; orderId, productName, amount and platform are read from
     * it.
     */
    private PayParams payParams;

    private Bitmap qrBitmap;

    /**
     * Together with timerTask this is the live polling round; both are replaced or nulled only
     * under the activity's lock, and a task that no longer equals timerTask drops its results.
     */
    private Timer timer;

    private TimerTask timerTask;

    private PayExitDialog exitDialog;

    private PayLoadingDialog checkDialog;

    private PaySuccessDialog successDialog;

    private Button finishButton;

    /**
     * Cleared while the finish-button check runs so back cannot open the exit dialog; set again
     * when that check ends either way.
     */
    private boolean backEnabled = true;

    /**
     * Result extras for whoever started this activity: an int code (0 for success, a distinct
     * negative value for each failure kind here) and a message.
     */
    private Intent buildResultIntent(int code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("QR_PAY_RESULT_CODE", code);
        intent.putExtra("QR_PAY_RESULT_MSG", msg);
        return intent;
    }

    /**
     * Starts one polling round: a query after delay ms and then every period ms, up to retryCount
     * queries, with checkPayResult told of the outcome. cancelTimers runs first and leaves both
     * fields null, so each call builds a fresh Timer and task and the previous round's pending
     * replies are dropped. It is synchronized on the activity, the same lock the task's callbacks
     * hold, so calling it from inside a callback re-enters that lock.
     */
    private synchronized void schedulePayCheck(final String orderId, final int retryCount, long delay,
                                               long period, final CheckPayResult checkPayResult) {
        cancelTimers();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new CheckPayTimerTask(orderId, retryCount, checkPayResult);
        }
        timer.schedule(timerTask, delay, period);
    }

    /**
     * Returns false after finishing with a result when the intent has no params (-100), has empty
     * content (-101), or QrEncoder yields no bitmap (-102); onCreate then skips the layout. A null
     * intent skips all checks and returns true.
     */
    private boolean loadParams(Intent intent) {
        if (intent != null) {
            payParams = intent.getParcelableExtra("extra_qr_pay_params");
            if (payParams == null) {
                setResult(Activity.RESULT_OK,
                        buildResultIntent(-100, "[qr code pay params is null] "));
                finish();
                return false;
            }
            String content = intent.getStringExtra("extra_qr_pay_content");
            if (TextUtils.isEmpty(content)) {
                setResult(Activity.RESULT_OK,
                        buildResultIntent(-101, "[qr code pay content is null] "));
                finish();
                return false;
            }
            qrBitmap = QrEncoder.encode(content, 720, 720, "UTF-8", "L",
                    "1", Color.BLACK, Color.WHITE);
            if (qrBitmap == null) {
                setResult(Activity.RESULT_OK,
                        buildResultIntent(-102, "[pay qr code is null] "));
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Stops both the Timer and the task and nulls them, and can be called when nothing is
     * scheduled. Afterwards no task equals timerTask, so a running task's late replies report
     * nothing.
     */
    private synchronized void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    // Polls the order state in three rounds with growing intervals; gives up silently after the third.
    private void startPayCheck() {
        Logger.log(LOG_TAG, "start new check");
        // Round one makes its first query after 3 s and then one every 5 s, so five queries at 3,
        // 8, 13, 18 and 23 s. A failure after the fifth query, or the tick at 28 s, starts round
        // two with 10 s spacing, and that round's failure starts round three with 30 s spacing.
        schedulePayCheck(payParams.orderId, 5, 3000, 5000, new CheckPayResult() {
            @Override
            public void onFailed(int code, String msg) {
                Logger.log(LOG_TAG, "first check failed,code=" + code + ",msg=" + msg);
                schedulePayCheck(payParams.orderId, 5, 3000, 10000, new CheckPayResult() {
                    @Override
                    public void onFailed(int code, String msg) {
                        Logger.log(LOG_TAG, "second check failed,code=" + code + ",msg=" + msg);
                        schedulePayCheck(payParams.orderId, 5, 3000, 30000, new CheckPayResult() {
                            @Override
                            public void onFailed(int code, String msg) {
                                Logger.log(LOG_TAG, "third check failed,code=" + code + ",msg=" + msg);
                            }

                            @Override
                            public void onSuccess(String data) {
                                // Callbacks run on the timer or request thread, so the result and
                                // finish are posted to the main thread; every success path here
                                // sends the same code-0 intent.
                                PayImpl.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = buildResultIntent(0, "[qr code pay success] ");
                                        setResult(Activity.RESULT_CANCELED, intent);
                                        finish();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String data) {
                        PayImpl.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = buildResultIntent(0, "[qr code pay success] ");
                                setResult(Activity.RESULT_CANCELED, intent);
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                PayImpl.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = buildResultIntent(0, "[qr code pay success] ");
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                });
            }
        });
    }

    // Runs a short, immediate check when the user says the payment is done.
    private void confirmPayment() {
        // Shows the non-cancelable loading dialog and disables the finish button and back until
        // this check ends.
        if (checkDialog != null && !checkDialog.isShowing()) {
            checkDialog.show();
        }
        finishButton.setClickable(false);
        backEnabled = false;
        // Replaces any background round with three queries at 0, 2 and 4 s; a failure after the
        // third query, or the tick at 6 s with -111, ends the check.
        schedulePayCheck(payParams.orderId, 3, 0, 2000, new CheckPayResult() {
            @Override
            public void onFailed(int code, String msg) {
                PayImpl.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        finishButton.setClickable(true);
                        backEnabled = true;
                        if (checkDialog != null && checkDialog.isShowing()) {
                            checkDialog.dismiss();
                        }
                        Toast.makeText(MagicQRPayActivity.this, "支付未完成，请先支付哦。", Toast.LENGTH_LONG).show();
                        // Polling resumes from round one, since this check replaced the background
                        // round.
                        startPayCheck();
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                PayImpl.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkDialog != null && checkDialog.isShowing()) {
                            checkDialog.dismiss();
                        }
                        // The user leaves through the success dialog's close listener set in
                        // initViews, which finishes with code 0.
                        if (successDialog != null && !successDialog.isShowing()) {
                            successDialog.show();
                        }
                        finishButton.setClickable(true);
                        backEnabled = true;
                    }
                });
            }
        });
    }

    /**
     * Builds the three dialogs and their listeners, wires the back view, and fills name, price,
     * description and QR image. The price is amount divided by 100, so 1990 shows as 19.9. It then
     * starts background polling before wiring the finish button.
     */
    private void initViews() {
        // Resources are looked up by name in the host package at runtime, so the layout, ids and
        // strings must exist under these names.
        String checkStr = getResources().getString(getResources().getIdentifier("magic_pay_qr_result_check",
                "string", getPackageName()));
        checkDialog = new PayLoadingDialog(this, checkStr);
        // Not cancelable, so the checking dialog stays up until the check's callback dismisses it.
        checkDialog.setCancelable(false);
        successDialog = new PaySuccessDialog(this);
        successDialog.setCancelable(false);
        successDialog.setOnCloseListener(new PaySuccessDialog.OnCloseListener() {
            @Override
            public void onClose() {
                Intent intent = buildResultIntent(0, "[qr code pay success] ");
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
        exitDialog = new PayExitDialog.Builder(this)
                .setTitle(getResources().getString(getResources().getIdentifier("magic_pay_qr_tips", "string", getPackageName())))
                .setConfirmText(getResources().getString(getResources().getIdentifier("magic_pay_qr_exit", "string", getPackageName())))
                .setCancelText(getResources().getString(getResources().getIdentifier("magic_pay_qr_cancel", "string", getPackageName())))
                .build();
        exitDialog.setPayExitListener(new PayExitDialog.OnPayExitListener() {
            @Override
            public void payExit(View v) {
                if (null != exitDialog) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                }
                // Exit finishes with code -103; the timers are stopped later in onDestroy.
                Intent intent = buildResultIntent(-103, "[qr code pay exit] ");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        exitDialog.setCancelListener(new PayExitDialog.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                // Declining exit restarts polling from round one, replacing whatever round was
                // running.
                startPayCheck();
            }
        });
        findViewById(getResources().getIdentifier("magic_pay_qr_back", "id", getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                            exitDialog.show();
                        }
                    }
                });
        ((TextView) findViewById(getResources().getIdentifier("magic_pay_qr_product_name", "id", getPackageName())))
                .setText(payParams.productName);
        ((TextView) findViewById(getResources().getIdentifier("magic_pay_qr_product_price", "id", getPackageName())))
                .setText(String.valueOf(payParams.amount / 100f));
        TextView descTv = findViewById(getResources().getIdentifier("magic_pay_qr_desc", "id", getPackageName()));
        // Only these two platform values set a description; any other value leaves the layout's
        // text as it is.
        if ("WECHAT_NATIVE".equals(payParams.platform)) {
            descTv.setText(getResources().getIdentifier("magic_pay_qr_wechat_desc", "string", getPackageName()));
        } else if ("111".equals(payParams.platform)) {
            descTv.setText(getResources().getIdentifier("magic_pay_qr_alipay_desc", "string", getPackageName()));
        }
        ((ImageView) findViewById(getResources().getIdentifier("magic_pay_qr_code", "id", getPackageName())))
                .setImageBitmap(qrBitmap);
        // Polling starts before finishButton is assigned; the background round's callbacks never
        // touch the button.
        startPayCheck();
        finishButton = findViewById(getResources().getIdentifier("magic_pay_qr_finish",
                "id", getPackageName()));
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPayment();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When loadParams fails it has already called finish, so no layout is set and no polling
        // starts.
        if (loadParams(getIntent())) {
            setContentView(getResources().getIdentifier("magic_pay_qr_activity_layout", "layout", getPackageName()));
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (checkDialog != null) {
            checkDialog.dismiss();
            checkDialog.cancel();
        }
        if (successDialog != null) {
            successDialog.dismiss();
            successDialog.cancel();
        }
        // After cancelTimers, timerTask is null, so a query reply still in flight matches no task
        // and is dropped instead of finishing a destroyed activity.
        cancelTimers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown, so it does not close the activity; it opens the exit
        // dialog, or does nothing while backEnabled is false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backEnabled && exitDialog != null) {
                exitDialog.dismiss();
                exitDialog.show();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not loaded; the current order stays on screen.
        super.onNewIntent(intent);
    }

    // Queries the order state once per tick until it succeeds or the retries run out.
    private class CheckPayTimerTask extends TimerTask {

        private String orderId;

        private int retryCount;

        private CheckPayResult callback;

        /**
         * retryCount is this task's own counter, so each round starts with the count it was given.
         */
        CheckPayTimerTask(String orderId, int retryCount, CheckPayResult callback) {
            this.orderId = orderId;
            this.retryCount = retryCount;
            this.callback = callback;
        }

        /**
         * retryCount is decremented before the asynchronous query. A query failure is reported
         * only when it leaves the count at 0, and a later tick reports -111 when the count is
         * already 0. Only the activity's current task stops the timers and reports, under the
         * activity's lock, so a reply or tick of a replaced or cancelled task is dropped.
         */
        @Override
        public void run() {
            if (retryCount <= 0) {
                synchronized (MagicQRPayActivity.this) {
                    if (timerTask == this) {
                        cancelTimers();
                        if (callback != null) {
                            callback.onFailed(-111, "[check qr code pay failed] ");
                        }
                    }
                }
                return;
            }
            Logger.log(LOG_TAG, "[timer] " + retryCount);
            retryCount--;
            PayOrderApi.checkPayOrder(orderId, new RequestCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    synchronized (MagicQRPayActivity.this) {
                        if (retryCount <= 0 && timerTask == CheckPayTimerTask.this) {
                            cancelTimers();
                            if (callback != null) {
                                callback.onFailed(code, msg);
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(String data) {
                    // The first success stops the timer; a response still in flight then finds
                    // the task replaced and is dropped.
                    synchronized (MagicQRPayActivity.this) {
                        if (timerTask == CheckPayTimerTask.this) {
                            cancelTimers();
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Outcome of one polling round: onSuccess with the query data, or onFailed with the query's
     * code or -111.
     */
    private interface CheckPayResult extends ResultCallback<String> {

    }
}
