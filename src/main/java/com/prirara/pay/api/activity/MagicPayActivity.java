/*
 * Shows the product name and price, lets the user pick one of up to four pay platforms offered in
 * the intent, and starts payment through PayLauncher. onCreate parses the extras, inflates the
 * layout by resource name and wires the views. startPay hands the chosen platform to the launcher,
 * whose result arrives in payCallback; that callback forwards it through
 * PayLauncher.notifySuccess, notifyFailed or notifyCancel and finishes the page. Two platforms are
 * kept in preferences: the last launched one is preselected next time, and the last successful one
 * triggers an automatic start on the next open. Lifecycle events and activity results are
 * forwarded to ActivityLifecycleHelper and QrPayManager.
 */
package com.prirara.pay.api.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.pay.exit.PayExitDialog;
import com.prirara.pay.core.launcher.PayCallback;
import com.prirara.pay.core.launcher.PayLauncher;
import com.prirara.pay.core.launcher.PayParams;
import com.prirara.pay.core.launcher.lifecycle.ActivityLifecycleHelper;
import com.prirara.pay.core.launcher.qr.QrPayManager;
import com.prirara.pay.util.Logger;
import com.prirara.pay.util.PreferenceUtil;
import com.prirara.pay.util.WechatUtil;

import java.util.ArrayList;

/**
 * 支付方式选择页面
 */
public class MagicPayActivity extends Activity {

    private static final String TAG = MagicPayActivity.class.getName();

    /**
     * Read from extra_pay_params; startPay overwrites its platform with the selected id before
     * each launch.
     */
    private PayParams payParams;
    /**
     * Platform ids from extra_pay_platform; only WECHAT, ALIPAY, WECHAT_NATIVE and 111 have a
     * view, and other ids are ignored.
     */
    private ArrayList<String> platforms;
    private PayExitDialog exitDialog;
    private ImageView wechatIcon;
    private ImageView alipayIcon;
    private ImageView wechatQrIcon;
    private ImageView alipayQrIcon;
    private Button payButton;
    /**
     * Null until initViews or a tap sets it; both refreshPlatformSelection and startPay branch on
     * it.
     */
    private String selectedPlatform;
    /**
     * Set false when a launch starts, and set back to true by any callback, by onActivityResult,
     * or when WeChat is missing; onKeyDown shows the exit dialog only while it is true.
     */
    private boolean exitAllowed = true;

    //region private methods
    private boolean parseParams(Intent intent) {
        // Missing params report -10102, and a null or empty list reports -10101, through
        // PayLauncher.notifyFailed; both cases finish and return false so onCreate skips the
        // layout.
        if (intent != null) {
            payParams = intent.getParcelableExtra("extra_pay_params");
            // The caller must set extra_pay_params as a Parcelable and extra_pay_platform as a
            // string list under these keys.
            platforms = intent.getStringArrayListExtra("extra_pay_platform");
            if (payParams == null) {
                PayLauncher.notifyFailed(getApplicationContext(), -10102, "[pay params is null] ");
                finish();
                return false;
            }
            if (platforms == null || platforms.size() == 0) {
                PayLauncher.notifyFailed(getApplicationContext(), -10101, "[pay platform list is empty] ");
                finish();
                return false;
            }
        }
        return true;
    }

    private void initViews() {
        // The dialog's confirm button ends the page as a cancelled payment through payExit below.
        exitDialog = new PayExitDialog(MagicPayActivity.this);
        exitDialog.setPayExitListener(new PayExitDialog.OnPayExitListener() {
            @Override
            public void payExit(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                }
                // Reported as a cancel, the same way as payCallback.onCancel.
                PayLauncher.notifyCancel(getApplicationContext());
                finish();
            }
        });
        // Every view is looked up by resource name in the host package rather than through R, so
        // these names must exist in the host's layout.
        int magicPayBackId = getResources().getIdentifier("magic_pay_back", "id", getPackageName());
        View backButton = findViewById(magicPayBackId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a tap while the dialog is already up just shows it again.
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    exitDialog.show();
                }
            }
        });
        int magicPayProductNameId = getResources().getIdentifier("magic_pay_product_name", "id", getPackageName());
        TextView productNameText = findViewById(magicPayProductNameId);
        productNameText.setText(payParams.productName);
        int magicPayProductPriceId = getResources().getIdentifier("magic_pay_product_price", "id", getPackageName());
        TextView priceText = findViewById(magicPayProductPriceId);
        // amount is divided by 100 as a float, so 1990 gives "19.9" and 100 gives "1.0"; the same
        // text goes into the pay button.
        String priceVal = String.valueOf(payParams.amount / 100F);
        priceText.setText(priceVal);
        int magicPayItemWechatId = getResources().getIdentifier("magic_pay_item_wechat", "id", getPackageName());
        View wechatItem = findViewById(magicPayItemWechatId);
        // Each item starts hidden; the platform list below decides which ones become visible.
        wechatItem.setVisibility(View.GONE);
        wechatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an item only changes the selection; payment starts from the pay button.
                selectedPlatform = "WECHAT";
                refreshPlatformSelection();
            }
        });
        int magicPayRadioWechatId = getResources().getIdentifier("magic_pay_radio_wechat", "id", getPackageName());
        wechatIcon = findViewById(magicPayRadioWechatId);
        int magicPayItemAlipayId = getResources().getIdentifier("magic_pay_item_alipay", "id", getPackageName());
        View alipayItem = findViewById(magicPayItemAlipayId);
        alipayItem.setVisibility(View.GONE);
        alipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlatform = "ALIPAY";
                refreshPlatformSelection();
            }
        });
        int magicPayRadioAlipayId = getResources().getIdentifier("magic_pay_radio_alipay", "id", getPackageName());
        alipayIcon = findViewById(magicPayRadioAlipayId);
        int magicPayItemWechatQrId = getResources().getIdentifier("magic_pay_item_wechat_qr", "id", getPackageName());
        View wechatQrItem = findViewById(magicPayItemWechatQrId);
        wechatQrItem.setVisibility(View.GONE);
        wechatQrItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlatform = "WECHAT_NATIVE";
                refreshPlatformSelection();
            }
        });
        int magicPayRadioWechatQrId = getResources().getIdentifier("magic_pay_radio_wechat_qr", "id", getPackageName());
        wechatQrIcon = findViewById(magicPayRadioWechatQrId);
        int magicPayItemAlipayQrId = getResources().getIdentifier("magic_pay_item_alipay_qr", "id", getPackageName());
        View alipayQrItem = findViewById(magicPayItemAlipayQrId);
        alipayQrItem.setVisibility(View.GONE);
        alipayQrItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlatform = "111";
                refreshPlatformSelection();
            }
        });
        int magicPayRadioAlipayQrId = getResources().getIdentifier("magic_pay_radio_alipay_qr", "id", getPackageName());
        alipayQrIcon = findViewById(magicPayRadioAlipayQrId);
        int magicPayNowId = getResources().getIdentifier("magic_pay_now", "id", getPackageName());
        payButton = findViewById(magicPayNowId);
        // For an amount of 1990 this shows "支付 19.9 元".
        payButton.setText(String.format("支付 %1$s 元", priceVal));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });
        // With a single platform only its item is shown and it is preselected. An id outside the
        // four known ones leaves every item hidden and selectedPlatform null, so pressing pay
        // reaches the unknown platform branch of startPay.
        if (platforms.size() == 1) {
            String platform = platforms.get(0);
            if ("WECHAT".equals(platform)) {
                wechatItem.setVisibility(View.VISIBLE);
                alipayItem.setVisibility(View.GONE);
                wechatQrItem.setVisibility(View.GONE);
                alipayQrItem.setVisibility(View.GONE);
                selectedPlatform = "WECHAT";
                refreshPlatformSelection();
            } else if ("ALIPAY".equals(platform)) {
                wechatItem.setVisibility(View.GONE);
                alipayItem.setVisibility(View.VISIBLE);
                wechatQrItem.setVisibility(View.GONE);
                alipayQrItem.setVisibility(View.GONE);
                selectedPlatform = "ALIPAY";
                refreshPlatformSelection();
            } else if ("WECHAT_NATIVE".equals(platform)) {
                wechatItem.setVisibility(View.GONE);
                alipayItem.setVisibility(View.GONE);
                wechatQrItem.setVisibility(View.VISIBLE);
                alipayQrItem.setVisibility(View.GONE);
                selectedPlatform = "WECHAT_NATIVE";
                refreshPlatformSelection();
            } else if ("111".equals(platform)) {
                wechatItem.setVisibility(View.GONE);
                alipayItem.setVisibility(View.GONE);
                wechatQrItem.setVisibility(View.GONE);
                alipayQrItem.setVisibility(View.VISIBLE);
                selectedPlatform = "111";
                refreshPlatformSelection();
            }
        } else {
            // Shows one item per known id in the list; duplicates just set the same item visible
            // again.
            for (String platform : platforms) {
                if ("WECHAT".equals(platform)) {
                    wechatItem.setVisibility(View.VISIBLE);
                } else if ("ALIPAY".equals(platform)) {
                    alipayItem.setVisibility(View.VISIBLE);
                } else if ("WECHAT_NATIVE".equals(platform)) {
                    wechatQrItem.setVisibility(View.VISIBLE);
                } else if ("111".equals(platform)) {
                    alipayQrItem.setVisibility(View.VISIBLE);
                }
            }
            // With several platforms the last used one is preselected while it is offered, else
            // WECHAT when offered, else the first offered platform.
            String lastPayPlatform = PreferenceUtil.getString(this, "magic_pay_default_platform");
            if (!TextUtils.isEmpty(lastPayPlatform) && platforms.contains(lastPayPlatform)) {
                selectedPlatform = lastPayPlatform;
            } else {
                // For example, with list [ALIPAY, WECHAT_NATIVE] and stored WECHAT, the stored id
                // is not offered and WECHAT is absent, so ALIPAY, the first entry, is selected.
                selectedPlatform = platforms.contains("WECHAT") ? "WECHAT" : platforms.get(0);
            }
            refreshPlatformSelection();
        }
        // 上次支付成功的方式仍可用时，清除记录并直接发起支付
        String successPlatform = PreferenceUtil.getString(this, "magic_pay_success_platform");
        if (!TextUtils.isEmpty(successPlatform) && platforms.contains(successPlatform)) {
            // Cleared before the WeChat check, so a stored WECHAT is dropped even when WeChat is
            // missing and no automatic start happens; a stored id that is not in the list is kept.
            PreferenceUtil.putString(this, "magic_pay_success_platform", null);
            if (!"WECHAT".equals(successPlatform) || WechatUtil.isWechatInstalled(this)) {
                selectedPlatform = successPlatform;
                refreshPlatformSelection();
                // Runs after the preselection above, so a successful platform overrides the
                // default choice.
                startPay();
            }
        }
    }

    private void startPay() {
        // Blocks a second tap and the exit dialog while a launch is under way; the callbacks
        // restore both.
        payButton.setClickable(false);
        exitAllowed = false;
        payParams.platform = selectedPlatform;
        if ("WECHAT".equals(selectedPlatform)) {
            // Checked before launching, so a missing WeChat keeps this page open with a toast
            // instead of finishing.
            if (WechatUtil.isWechatInstalled(this)) {
                PayLauncher.payByWechat(this, payParams, payCallback);
            } else {
                // Restores what the top of startPay disabled, since no callback will come for this
                // attempt.
                payButton.setClickable(true);
                exitAllowed = true;
                Toast.makeText(this, "未安装微信", Toast.LENGTH_LONG).show();
                return;
            }
        } else if ("ALIPAY".equals(selectedPlatform)) {
            PayLauncher.payByAlipay(this, payParams, payCallback);
        } else if ("WECHAT_NATIVE".equals(selectedPlatform) || "111".equals(selectedPlatform)) {
            PayLauncher.payByWechatNative(this, payParams, payCallback);
        } else {
            // Reached when nothing valid was selected; fails the payment with -10101 and closes
            // the page.
            PayLauncher.notifyFailed(getApplicationContext(), -10101, "[unknown pay platform] ");
            finish();
            return;
        }
        // Saved only after a launcher call was made, and read by initViews to preselect next time.
        PreferenceUtil.putString(this, "magic_pay_default_platform", selectedPlatform);
    }

    private void refreshPlatformSelection() {
        // Exactly one of the four icons gets the checked drawable; a selection outside the four
        // ids leaves the icons unchanged.
        if ("WECHAT".equals(selectedPlatform)) {
            int magicPayShapeCheckedId = getResources().getIdentifier("magic_pay_shape_checked", "drawable", getPackageName());
            wechatIcon.setBackgroundResource(magicPayShapeCheckedId);
            int magicPayShapeUncheckedId = getResources().getIdentifier("magic_pay_shape_unchecked", "drawable", getPackageName());
            alipayIcon.setBackgroundResource(magicPayShapeUncheckedId);
            wechatQrIcon.setBackgroundResource(magicPayShapeUncheckedId);
            alipayQrIcon.setBackgroundResource(magicPayShapeUncheckedId);
        } else if ("ALIPAY".equals(selectedPlatform)) {
            int magicPayShapeUncheckedId = getResources().getIdentifier("magic_pay_shape_unchecked", "drawable", getPackageName());
            wechatIcon.setBackgroundResource(magicPayShapeUncheckedId);
            int magicPayShapeCheckedId = getResources().getIdentifier("magic_pay_shape_checked", "drawable", getPackageName());
            alipayIcon.setBackgroundResource(magicPayShapeCheckedId);
            wechatQrIcon.setBackgroundResource(magicPayShapeUncheckedId);
            alipayQrIcon.setBackgroundResource(magicPayShapeUncheckedId);
        } else if ("WECHAT_NATIVE".equals(selectedPlatform)) {
            int magicPayShapeUncheckedId = getResources().getIdentifier("magic_pay_shape_unchecked", "drawable", getPackageName());
            wechatIcon.setBackgroundResource(magicPayShapeUncheckedId);
            alipayIcon.setBackgroundResource(magicPayShapeUncheckedId);
            int magicPayShapeCheckedId = getResources().getIdentifier("magic_pay_shape_checked", "drawable", getPackageName());
            wechatQrIcon.setBackgroundResource(magicPayShapeCheckedId);
            alipayQrIcon.setBackgroundResource(magicPayShapeUncheckedId);
        } else if ("111".equals(selectedPlatform)) {
            int magicPayShapeUncheckedId = getResources().getIdentifier("magic_pay_shape_unchecked", "drawable", getPackageName());
            wechatIcon.setBackgroundResource(magicPayShapeUncheckedId);
            alipayIcon.setBackgroundResource(magicPayShapeUncheckedId);
            wechatQrIcon.setBackgroundResource(magicPayShapeUncheckedId);
            int magicPayShapeCheckedId = getResources().getIdentifier("magic_pay_shape_checked", "drawable", getPackageName());
            alipayQrIcon.setBackgroundResource(magicPayShapeCheckedId);
        }
    }
    //endregion

    private PayCallback payCallback = new PayCallback() {

        // Every outcome re-enables the button and back handling, forwards the result through
        // PayLauncher and finishes the page.
        @Override
        public void onSuccess(String orderId) {
            payButton.setClickable(true);
            exitAllowed = true;
            // Stores selectedPlatform, not the reported order id, for the next automatic start.
            PreferenceUtil.putString(MagicPayActivity.this, "magic_pay_success_platform", selectedPlatform);
            Logger.log(TAG, "[pay success] " + orderId);
            PayLauncher.notifySuccess(getApplicationContext(), orderId);
            finish();
        }

        @Override
        public void onFailed(int code, String msg) {
            payButton.setClickable(true);
            exitAllowed = true;
            // For code -10201 the same toast as in startPay is shown before the failure is
            // forwarded.
            if (code == -10201) {
                Toast.makeText(MagicPayActivity.this, "未安装微信", Toast.LENGTH_LONG).show();
            }
            Logger.log(TAG, "[pay failed] code=" + code + ",msg=" + msg);
            PayLauncher.notifyFailed(getApplicationContext(), code, msg);
            finish();
        }

        @Override
        public void onCancel() {
            payButton.setClickable(true);
            exitAllowed = true;
            Logger.log(TAG, "[pay cancel] ");
            // A cancel from the launcher ends the page the same way as confirming the exit dialog.
            PayLauncher.notifyCancel(getApplicationContext());
            finish();
        }
    };

    //region LifeCycle
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "[onActivityResult] requestCode=" + requestCode + ",resultCode=" + resultCode + ",intent=" + data);
        // The result goes to both helpers in turn; exitAllowed is then restored so back shows the
        // exit dialog again after an activity result.
        ActivityLifecycleHelper.onActivityResult(this, requestCode, resultCode, data);
        QrPayManager.onActivityResult(this, requestCode, resultCode, data);
        exitAllowed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When parsing fails the activity has already called finish, so no layout or views are set
        // up.
        if (parseParams(getIntent())) {
            int layoutId = getResources().getIdentifier("magic_pay_activity_layout", "layout", getPackageName());
            setContentView(layoutId);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the exit dialog along with the activity so its window does not outlive it.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        ActivityLifecycleHelper.onDestroy(this);
        QrPayManager.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown here; it only opens the exit dialog, and only while
        // exitAllowed is true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitAllowed) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    exitDialog.show();
                }
                return false;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and stop are each forwarded to both helpers after the framework call.
        ActivityLifecycleHelper.onPause(this);
        QrPayManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHelper.onResume(this);
        QrPayManager.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onStop(this);
        QrPayManager.onStop(this);
    }
    //endregion
}
