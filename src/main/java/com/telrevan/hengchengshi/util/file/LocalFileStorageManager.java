/*
 * Gives callers an image cache folder that exists, placed under the app's cache directory.
 */
package com.telrevan.hengchengshi.util.file;

import android.content.Context;

import java.io.File;

/**
 * 本地文件存储目录管理
 */
public class LocalFileStorageManager {

    private static final String CACHE_IMG_DIR = "img_cache";

    /**
     * 图片缓存目录（优先外部缓存目录，没有时用内部缓存目录），不存在时创建
     */
    public static String getCacheImgFilePath(Context context) {
        // getExternalCacheDir returns null when external storage is not available.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, CACHE_IMG_DIR);
        if (!dir.exists()) {
            // A failure to create the folder is not reported; the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
