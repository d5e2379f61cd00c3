/*
 * Stand-in for com.luck.picture.lib.PictureSelectionModel of the PictureSelector 2.x image picker:
 * collects the options into the Intent of PictureSelectorActivity. previewImage, isZoomAnim and
 * enableCrop are kept only for the chain: the stand-in has no preview, animation or crop screen,
 * and isCamera(true) is not offered either.
 */
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.MIME_TYPE, mimeType);
    }

    private PictureSelectionModel put(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    private PictureSelectionModel put(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        return put(PictureSelectorActivity.MAX, max);
    }

    public PictureSelectionModel minSelectNum(int min) {
        return put(PictureSelectorActivity.MIN, min);
    }

    public PictureSelectionModel imageSpanCount(int span) {
        return put(PictureSelectorActivity.SPAN, span);
    }

    public PictureSelectionModel selectionMode(int mode) {
        return put(PictureSelectorActivity.MODE, mode);
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return put("preview", preview);
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return put("camera", camera);
    }

    public PictureSelectionModel isZoomAnim(boolean zoom) {
        return put("zoom", zoom);
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return put("crop", crop);
    }

    public PictureSelectionModel compress(boolean compress) {
        return put(PictureSelectorActivity.COMPRESS, compress);
    }

    /** true compresses on the main thread before returning, false on a worker thread. */
    public PictureSelectionModel synOrAsy(boolean sync) {
        return put(PictureSelectorActivity.SYNC, sync);
    }

    public PictureSelectionModel compressSavePath(String path) {
        intent.putExtra(PictureSelectorActivity.SAVE_PATH, path);
        return this;
    }

    /** Size in pixels the grid's thumbnails are decoded at. */
    public PictureSelectionModel glideOverride(int width, int height) {
        put(PictureSelectorActivity.THUMB_W, width);
        return put(PictureSelectorActivity.THUMB_H, height);
    }

    public PictureSelectionModel isGif(boolean gif) {
        return put(PictureSelectorActivity.GIF, gif);
    }

    /** Pictures smaller than this many KB are returned uncompressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        return put(PictureSelectorActivity.MIN_COMPRESS_KB, kb);
    }

    public void forResult(int requestCode) {
        if (!intent.hasExtra(PictureSelectorActivity.MODE)) {
            intent.putExtra(PictureSelectorActivity.MODE, PictureConfig.MULTIPLE);
        }
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
