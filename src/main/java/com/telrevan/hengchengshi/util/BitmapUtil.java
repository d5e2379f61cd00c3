/*
 * Prepares images. getSmallBitmap decodes a file downsampled until its long side is at most 800
 * px. compressImage writes a bitmap as a JPEG temp file and can lower the quality until the file
 * is about 200 KB.
 */
package com.telrevan.hengchengshi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与压缩
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 800;
    private static final int MAX_KB = 200;

    /**
     * 按采样率读入图片，长边不超过 MAX_SIDE
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Doubling keeps the sample a power of two. For a 3000x2000 photo: 3000 > 800, then 1500 >
        // 800, then 750 fits, so the sample is 4 and the image decodes at about 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 把图片存成 jpg 临时文件（应用缓存目录），返回文件路径；compress 为 true 时降低质量直到不超过 MAX_KB
     */
    public static String compressImage(Bitmap image, boolean compress) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps through 100, 90, … 10, so there are at most nine re-encodes. size/1024 is
        // whole KB, so anything up to 205,823 bytes already passes, and at quality 10 the loop
        // stops whatever the size.
        while (compress && out.size() / 1024 > MAX_KB && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try {
            // Each call creates a new file, and its bytes are whatever the loop last wrote to out.
            File file = File.createTempFile("img_", ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            out.writeTo(fos);
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
