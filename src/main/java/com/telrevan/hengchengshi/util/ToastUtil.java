/*
 * Reuses a single Toast, so each new message replaces the text of one toast instead of queuing
 * another. getInstance must run before any showToast, because the toast is only created in the
 * private constructor, using the application context that getInstance stores. Until then, every
 * showToast call does nothing.
 */
package com.telrevan.hengchengshi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil mToastUtil;
    private static Toast toast = null;
    private static Context mContext;

    private ToastUtil() {
        // The toast is created once, so later getInstance calls with another context keep the
        // first toast.
        if (toast == null) {
            toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 处理context，传递application context
     */
    public static ToastUtil getInstance(Context mContext) {
        // Stores the application context rather than the caller's context, so the static toast is
        // not tied to one activity.
        ToastUtil.mContext = mContext.getApplicationContext();
        if (mToastUtil == null) {
            mToastUtil = new ToastUtil();
        }
        return mToastUtil;
    }

    public static void showToast(CharSequence msg) {
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 在应用中，默认使用此方法
     *
     * @param Resid
     */
    public static void showToast(int Resid) {
        if (toast != null) {
            toast.setText(Resid);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 特殊情况下会使用，自定义时长
     *
     * @param Resid
     * @param duration
     */
    public void showToast(int Resid, int duration) {
        if (toast != null) {
            toast.setText(Resid);
            toast.setDuration(duration);
            toast.show();
        }
    }

    /**
     * 取消Toast
     */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
