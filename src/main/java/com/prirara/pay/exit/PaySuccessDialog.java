/*
 * Success dialog that back presses and outside taps cannot cancel, and that closes itself after a
 * countdown. Showing it fires CountdownStartListener, which with countdownSeconds 5 shows 5 at
 * once. CountdownHandler then shows 4, 3, 2, 1 and 0 one second apart, and one second after 0
 * calls stopCountdown and the close listener, six seconds after showing. The close button, the
 * finish button and dismissal go to listeners attached in bindViews.
 */
package com.prirara.pay.exit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 支付成功对话框
 */
public class PaySuccessDialog extends Dialog {

    static final String TAG = "com.prirara.pay.a.e.l";

    /**
     * CountdownHandler created in the constructor; stopCountdown clears every message it has
     * pending.
     */
    private Handler handler;
    private Button finishButton;

    OnCloseListener closeListener;

    //region 构造函数
    public PaySuccessDialog(Context context) {
        this(context, context.getResources().getIdentifier("magic_pay_exit_dialog_style", "style", context.getPackageName()));
    }

    public PaySuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        int magicPaySuccessLayout = context.getResources().getIdentifier("magic_pay_success_layout", "layout", context.getPackageName());
        setContentView(magicPaySuccessLayout);
        setCancelable(false);
        setTitle(null);
        setCanceledOnTouchOutside(false);
        bindViews(context);
        handler = new CountdownHandler(this);
    }
    //endregion

    //region 定时器相关
    void startCountdown(int countdown) {
        // Each call posts a single what=1 message one second ahead; CountdownHandler reposts from
        // it, so the chain keeps itself going until stopped.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = countdown;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    private void bindViews(Context context) {
        setOnShowListener(new CountdownStartListener(this));
        setOnDismissListener(new DismissListener(this));
        int successCloseId = context.getResources().getIdentifier("magic_pay_success_close", "id", context.getPackageName());
        ImageView closeButton = findViewById(successCloseId);
        closeButton.setOnClickListener(new CloseButtonListener(this));
        int finishId = context.getResources().getIdentifier("magic_pay_finish", "id", context.getPackageName());
        finishButton = findViewById(finishId);
        // countdownSeconds, declared below, already holds 5 here because field initializers run
        // right after the Dialog constructor returns, before this body.
        finishButton.setText(String.format("去使用(%1$ss)", countdownSeconds));
        finishButton.setOnClickListener(new FinishButtonListener(this));
    }

    final void stopCountdown() {
        if (handler != null) {
            // Removing everything first keeps a queued tick from firing after the dialog has
            // closed.
            handler.removeCallbacksAndMessages(null);
        }
        if (isShowing()) {
            dismiss();
        }
    }

    final void updateButtonText(int countdown) {
        if (finishButton != null) {
            finishButton.setText(String.format("去使用(%1$ss)", countdown));
        }
    }
    //endregion

    //region public methods
    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Read by CountdownStartListener on each show; the initial button text uses the value it has
     * at construction.
     */
    int countdownSeconds = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    //endregion

    //region 内部类
    public interface OnCloseListener {
        void onClose();
    }
    //endregion
}
