/*
 * Stand-in for com.luck.picture.lib.config.PictureMimeType of the PictureSelector 2.x image picker.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    /** The gallery shows still images (and GIFs when isGif is on). */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    private PictureMimeType() {
    }
}
