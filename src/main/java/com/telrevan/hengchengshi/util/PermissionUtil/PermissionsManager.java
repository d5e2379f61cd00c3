/*
 * Asks at runtime for each permission the app's manifest declares that is not yet granted, and
 * hands the system's answers to waiting callbacks. requestAllManifestPermissionsIfNecessary
 * collects the missing permissions, registers them on the caller's PermissionsResultAction and
 * keeps that action in a shared pending list before it asks the system. The activity's
 * permission-result handling must then pass the returned arrays to notifyPermissionsChange. That
 * method feeds each result to every pending action and drops the actions that report they are
 * done. Both methods are synchronized on the one shared instance.
 */
package com.telrevan.hengchengshi.util.PermissionUtil;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动态权限管理：申请清单里声明的权限，系统结果经notifyPermissionsChange交给等待中的回调
 */
public class PermissionsManager {

    /**
     * Request code given to ActivityCompat.requestPermissions; notifyPermissionsChange does not
     * check it.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager sInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    /**
     * 申请清单中声明而尚未授予的所有权限；已全部授予时直接onGranted
     */
    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 读不到清单时没有要申请的权限
        }
        // When nothing is missing, including when the package info cannot be read, the action is
        // answered at once and nothing is registered.
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        String[] permissions = missing.toArray(new String[missing.size()]);
        // A null action still triggers the system request, but no result is reported back to
        // anyone.
        if (action != null) {
            action.registerPermissions(permissions);
            mPendingActions.add(action);
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * 把系统返回的申请结果交给等待中的回调
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Only index pairs present in both arrays are used; empty arrays do nothing.
        int size = Math.min(permissions.length, results.length);
        for (int i = 0; i < size; i++) {
            boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
            Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().onResult(permissions[i], granted)) {
                    // Removing through the iterator lets finished actions leave the list during
                    // the loop without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }
}
