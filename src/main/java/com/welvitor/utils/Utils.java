/*
 * Static helpers that read the installed package's version name and the display width from a
 * Context.
 */
package com.welvitor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The versionName of the installed package, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * In pixels, not dp.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
