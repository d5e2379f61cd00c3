/*
 * Stand-in for the EZVIZ (萤石) Open SDK's com.videogo.util.LogUtil: debug log to logcat.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
