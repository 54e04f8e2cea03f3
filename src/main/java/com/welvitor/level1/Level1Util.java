package com.welvitor.level1;

import android.content.Context;

/**
 * Small helpers shared by the app: phone number check and screen sizes.
 */
public class Level1Util {

    /**
     * An 11-digit mainland mobile number: "1", then 3-9, then nine digits.
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * The display width in pixels.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
