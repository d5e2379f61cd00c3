/*
 * Keeps a process-wide stack of activities that callers push with addActivity. It finishes them
 * one at a time, all except one class, or all at once. It also reads the app's version name and
 * the default display's metrics. The stack is static, so every instance and the static methods
 * share it.
 */
package com.telrevan.hengchengshi.global;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
    /**
     * Activities are not added automatically; only those passed to addActivity are tracked here.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // finish is skipped when the activity is already finishing, so it is not asked twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束除cls以外的所有Activity
     */
    public static void clearOtherActivity(Class<?> cls) {
        // The loop iterates over a copy, so removing from activityStack inside it does not throw
        // ConcurrentModificationException.
        for (Activity activity : new Stack<Activity>() {{ addAll(activityStack); }}) {
            // The class must match exactly, so subclasses of cls are finished too.
            if (!activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 退出应用
     */
    public void exit() {
        // Pops from the top, so the most recently added activity is finished first.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" when the package is not found.
            return "";
        }
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
