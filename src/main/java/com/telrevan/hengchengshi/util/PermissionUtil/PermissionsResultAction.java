/*
 * Tracks the permissions that one request is still waiting on, and turns the per-permission
 * results from PermissionsManager into one final callback.
 */
package com.telrevan.hengchengshi.util.PermissionUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 权限申请结果回调：所申请的权限全部授予时onGranted，任一被拒时onDenied（只回调一次）
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] permissions) {
        for (String permission : permissions) {
            mPermissions.add(permission);
        }
    }

    /**
     * 收到一个权限的结果，返回true表示本次申请已结束
     */
    synchronized boolean onResult(String permission, boolean granted) {
        // Results for permissions this action never registered, or has already handled, are
        // ignored.
        if (!mPermissions.remove(permission)) {
            return false;
        }
        if (!granted) {
            // Clearing makes later results for the same request fail the check above.
            mPermissions.clear();
            onDenied(permission);
            return true;
        }
        // Only the last outstanding grant ends the request: for {A, B}, granting A returns false,
        // and granting B then calls onGranted.
        if (mPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
