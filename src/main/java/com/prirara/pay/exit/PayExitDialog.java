/*
 * Exit confirmation dialog for the pay page, inflated from resources looked up by name in the host
 * package. The constructors fill in the default style, request a title-less transparent window,
 * set the layout and bind the title, confirm and cancel views; a Builder can replace their texts.
 * Taps go to ExitConfirmListener and ExitCancelListener, which dismiss the dialog and call the
 * listener set through setPayExitListener or setCancelListener.
 */
package com.prirara.pay.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 退出支付的对话框
 */
public class PayExitDialog extends Dialog {

    //region fields
    private Builder options;
    /**
     * Called by ExitConfirmListener; package-private so that class can read it.
     */
    OnPayExitListener payExitListener;
    OnCancelListener cancelListener;
    //endregion

    //region 构造函数
    public PayExitDialog(Context context) {
        // With no Builder, the layout's own texts stay.
        this(context, null);
    }

    public PayExitDialog(Context context, Builder builder) {
        // Resolves the style by name; getIdentifier returns 0 when the name is missing from the
        // host package.
        this(context, context.getResources().getIdentifier("magic_pay_exit_dialog_style", "style", context.getPackageName()), builder);
    }

    public PayExitDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        options = builder;
        // requestFeature has to come before setContentView, which is why the window is set up
        // first.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        int magicPayExitLayout = context.getResources().getIdentifier("magic_pay_exit_layout", "layout", context.getPackageName());
        setContentView(magicPayExitLayout);
        setCancelable(true);
        setTitle(null);
        setCanceledOnTouchOutside(true);
        // Views can only be found after setContentView has run, so binding comes last.
        bindViews(context);
    }
    //endregion

    //region private methods
    private void bindViews(Context context) {
        int magicPayExitTitleId = context.getResources().getIdentifier("magic_pay_exit_title", "id", context.getPackageName());
        TextView titleView = findViewById(magicPayExitTitleId);
        // Each text is replaced only when a Builder was given and its value is non-empty;
        // otherwise the layout's text stays.
        if (options != null && !TextUtils.isEmpty(options.title)) {
            titleView.setText(options.title);
        }
        int magicPayExitConfirmId = context.getResources().getIdentifier("magic_pay_exit_confirm", "id", context.getPackageName());
        TextView exitConfirmText = findViewById(magicPayExitConfirmId);
        if (options != null && !TextUtils.isEmpty(options.confirmText)) {
            exitConfirmText.setText(options.confirmText);
        }
        int magicPayExitCancelId = context.getResources().getIdentifier("magic_pay_exit_cancel", "id", context.getPackageName());
        TextView exitCancelText = findViewById(magicPayExitCancelId);
        if (options != null && !TextUtils.isEmpty(options.cancelText)) {
            exitCancelText.setText(options.cancelText);
        }
        exitConfirmText.setOnClickListener(new ExitConfirmListener(this));
        exitCancelText.setOnClickListener(new ExitCancelListener(this));
    }
    //endregion

    //region public methods
    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setPayExitListener(OnPayExitListener payListener) {
        this.payExitListener = payListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeats the constructor's cancel settings when the dialog is first created.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    //endregion

    //region 内部类
    public interface OnPayExitListener {
        void payExit(View v);
    }

    public interface OnCancelListener {
        void onCancel(View view);
    }

    /**
     * 对话框文字配置
     */
    public static class Builder {
        /**
         * Passed to PayExitDialog in build, so the dialog is created for the given Activity.
         */
        private Context context;
        private String title;
        private String confirmText;
        private String cancelText;

        public Builder(Activity activity) {
            context = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Each call builds a new dialog from the current texts.
         */
        public PayExitDialog build() {
            return new PayExitDialog(context, this);
        }
    }
    //endregion
}
