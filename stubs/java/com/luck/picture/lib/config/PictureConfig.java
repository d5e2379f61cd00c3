/*
 * Stand-in for com.luck.picture.lib.config.PictureConfig of the PictureSelector 2.x image picker
 * (the served 2.x lacks members the app calls). Only the constants the app uses.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Request code the app starts the picker with. */
    public static final int CHOOSE_REQUEST = 188;
    /** Selection mode: several pictures, up to maxSelectNum. */
    public static final int MULTIPLE = 2;
    /** Media type: still images. */
    public static final int TYPE_IMAGE = 1;

    private PictureConfig() {
    }
}
