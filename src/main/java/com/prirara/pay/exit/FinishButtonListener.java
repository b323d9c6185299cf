/*
 * Adds nothing, so a tap runs CloseButtonListener's stop-then-notify steps.
 */
package com.prirara.pay.exit;

/**
 * "去使用"按钮：与关闭按钮相同
 */
class FinishButtonListener extends CloseButtonListener {

    FinishButtonListener(PaySuccessDialog dialog) {
        super(dialog);
    }
}
