/*
 * Converts images to and from Base64 text. One method JPEG-compresses a bitmap and encodes the
 * bytes; the other decodes the text and rebuilds a bitmap, and the two share no state.
 */
package com.telrevan.hengchengshi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapToBase64Util {
    /* bitmap转base64 */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Stays null when the bitmap is null or when compression or encoding throws, so callers
        // must handle a null result.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // Quality 50 on the 0–100 JPEG scale is lossy, so a round trip through
                // base64ToBitmap does not give back identical pixels.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //base64转bitmap
    public static Bitmap base64ToBitmap(String string) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        // decodeByteArray returns null when the decoded bytes are not a readable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        return bitmap;
    }
}
