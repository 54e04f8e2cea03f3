package com.welvitor.level1;

import android.os.Environment;

/**
 * Values shared by the app.
 */
public class Level1Bean {

    /**
     * The external storage root, ending with "/".
     */
    public static String SD_ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
}
