/*
 * Builds an untitled loading dialog with a transparent window background that shows the given
 * text. Its style, layout and text view are looked up by name at run time, so they are resolved
 * from the resources of the running package.
 */
package com.prirara.pay.exit;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * 查询支付结果时的加载对话框
 */
public class PayLoadingDialog extends Dialog {

    public PayLoadingDialog(Context context, String text) {
        super(context, context.getResources().getIdentifier("magic_pay_exit_dialog_style", "style", context.getPackageName()));
        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView installs the window's content; the
            // window rejects a feature request made after that.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(context.getResources().getIdentifier("magic_pay_loading_layout", "layout", context.getPackageName()));
        setTitle(null);
        // A touch outside does not dismiss the dialog, but the back key still can, because
        // cancelable keeps its default.
        setCanceledOnTouchOutside(false);
        TextView textView = findViewById(context.getResources().getIdentifier("magic_pay_loading_text", "id", context.getPackageName()));
        textView.setText(text);
    }
}
