/*
 * Writes info lines under one tag; a null message is logged as "null".
 */
package com.gardanex.imageocr.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ImageOCR";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
