/*
 * Passes error-level messages straight to Android's Log, keeping the caller's tag.
 */
package com.telrevan.hengchengshi.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
