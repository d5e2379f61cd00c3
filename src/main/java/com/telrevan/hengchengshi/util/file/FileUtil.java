/*
 * Returns a writable per-app directory, preferring external app storage over internal storage, and
 * creates it if needed.
 */
package com.telrevan.hengchengshi.util.file;

import android.content.Context;

import java.io.File;

/**
 * 文件目录工具
 */
public class FileUtil {

    /**
     * 应用在存储卡上的目录（拍照临时文件、下载的安装包）；存储卡不可用时退回内部目录
     */
    public static String getSDPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // mkdirs returns false when the directory already exists, and its result is ignored.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
