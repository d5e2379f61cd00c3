/*
 * Tells whether the device maker string matches either of two brand names, ignoring case.
 */
package com.telrevan.hengchengshi.util.util;

import android.os.Build;

/**
 * 设备信息：判断手机厂商
 */
public class DeviceUtils {

    /**
     * 华为（含荣耀）手机
     */
    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        // Putting the constant first makes the check return false instead of throwing if
        // MANUFACTURER is null.
        return "huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer);
    }
}
