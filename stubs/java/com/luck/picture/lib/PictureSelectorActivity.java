/*
 * Stand-in for the gallery screen (PictureSelectorActivity) of the PictureSelector 2.x image
 * picker. Lists the pictures in the device's pictures folder (newest first) in a grid, lets the
 * user tick up to maxSelectNum of them, compresses the ticked ones into compressSavePath when
 * compress(true) was asked, and returns them for PictureSelector.obtainMultipleResult.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds pictures only by file extension, in the public Pictures folder and up to two levels of
 * subfolders, and leaves GIFs out unless isGif(true). Single mode caps the ticks at one, otherwise
 * at maxSelectNum (default 9). Each grid cell shows its tick order, and minSelectNum is checked
 * only when done is pressed. Compression skips GIFs and files under minimumCompressSize KB
 * (default 100). It halves the decode size until the longer side is at most 1280, so 4000×3000
 * decodes at 1000×750, then writes JPEG at quality 80. A picture that fails to decode or save is
 * returned without a compress path.
 */
public class PictureSelectorActivity extends Activity {
    static final String MIME_TYPE = "mimeType", MAX = "maxSelectNum", MIN = "minSelectNum",
            SPAN = "imageSpanCount", MODE = "selectionMode", COMPRESS = "compress", SYNC = "synOrAsy",
            SAVE_PATH = "compressSavePath", THUMB_W = "overrideWidth", THUMB_H = "overrideHeight",
            GIF = "isGif", MIN_COMPRESS_KB = "minimumCompressSize";
    private static final int MAX_SIDE = 1280;

    private final List<File> images = new ArrayList<>();
    private final List<File> ticked = new ArrayList<>();
    private int max, min, thumbW, thumbH;
    private TextView title, done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        max = in.getIntExtra(MODE, PictureConfig.MULTIPLE) == PictureConfig.MULTIPLE ? in.getIntExtra(MAX, 9) : 1;
        min = in.getIntExtra(MIN, 0);
        thumbW = in.getIntExtra(THUMB_W, 160);
        thumbH = in.getIntExtra(THUMB_H, 160);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                in.getBooleanExtra(GIF, false), 2);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#393A3E"));
        TextView cancel = barText("取消");
        cancel.setId(android.R.id.button2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = barText("");
        done = barText("完成");
        done.setId(android.R.id.button1);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(in.getIntExtra(SPAN, 4));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        grid.setEmptyView(empty);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, images.isEmpty() ? 1 : 0));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateTitle();
    }

    private TextView barText(String text) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTextSize(16);
        t.setPadding(30, 30, 30, 30);
        return t;
    }

    private void collect(File dir, boolean gif, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (depth > 0) {
                    collect(f, gif, depth - 1);
                }
            } else if (typeOf(f) != null && (gif || !typeOf(f).equals("image/gif"))) {
                images.add(f);
            }
        }
    }

    private static String typeOf(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".webp")) return "image/webp";
        if (name.endsWith(".gif")) return "image/gif";
        return null;
    }

    private void toggle(File f) {
        if (ticked.contains(f)) {
            ticked.remove(f);
        } else if (ticked.size() >= max) {
            Toast.makeText(this, "你最多可以选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ticked.add(f);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        title.setText("已选 " + ticked.size() + "/" + max);
        done.setEnabled(!ticked.isEmpty());
    }

    private void complete() {
        if (ticked.size() < min) {
            Toast.makeText(this, "最少选择" + min + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        final ArrayList<LocalMedia> result = new ArrayList<>();
        for (File f : ticked) {
            result.add(new LocalMedia(f.getAbsolutePath(), 0, PictureConfig.TYPE_IMAGE, typeOf(f)));
        }
        Intent in = getIntent();
        if (!in.getBooleanExtra(COMPRESS, false)) {
            deliver(result);
            return;
        }
        final String saveDir = in.getStringExtra(SAVE_PATH) != null ? in.getStringExtra(SAVE_PATH)
                : getExternalCacheDir() + "/luban_disk_cache/";
        final long minBytes = in.getIntExtra(MIN_COMPRESS_KB, 100) * 1024L;
        done.setEnabled(false);
        if (in.getBooleanExtra(SYNC, false)) {
            compressAll(result, saveDir, minBytes);
            deliver(result);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    compressAll(result, saveDir, minBytes);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deliver(result);
                        }
                    });
                }
            }).start();
        }
    }

    /** Scales each picture down to at most MAX_SIDE px and saves it as JPEG; GIFs and small files stay as they are. */
    private static void compressAll(List<LocalMedia> list, String saveDir, long minBytes) {
        File dir = new File(saveDir);
        dir.mkdirs();
        for (int i = 0; i < list.size(); i++) {
            LocalMedia media = list.get(i);
            File src = new File(media.getPath());
            if ("image/gif".equals(media.getPictureType()) || src.length() < minBytes) {
                continue;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getPath(), o);
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), o);
            if (bitmap == null) {
                continue;
            }
            File out = new File(dir, "IMG_CMP_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } finally {
                    fos.close();
                }
                media.setCompressPath(out.getAbsolutePath());
                media.setCompressed(true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
    }

    private void deliver(ArrayList<LocalMedia> result) {
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PictureSelectorActivity.this);
                ImageView image = new ImageView(PictureSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbH));
                TextView tick = new TextView(PictureSelectorActivity.this);
                tick.setGravity(Gravity.CENTER);
                tick.setTextColor(Color.WHITE);
                cell.addView(tick, new FrameLayout.LayoutParams(60, 60, Gravity.TOP | Gravity.RIGHT));
            }
            File f = images.get(position);
            Picasso.with(PictureSelectorActivity.this).load(f).resize(thumbW, thumbH).centerCrop()
                    .into((ImageView) cell.getChildAt(0));
            TextView tick = (TextView) cell.getChildAt(1);
            int order = ticked.indexOf(f);
            tick.setText(order < 0 ? "" : String.valueOf(order + 1));
            tick.setBackgroundColor(order < 0 ? Color.parseColor("#80000000") : Color.parseColor("#4CAF50"));
            return cell;
        }
    }
}
