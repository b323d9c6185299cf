package com.prirara.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the PackageManager about the WeChat app (declared in the manifest's queries).
 */
public class WechatUtil {

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isWechatInstalled(Context context) {
        try {
            // Flags 0 because only presence matters; a package hidden by package visibility also
            // counts as not installed.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
