/*
 * Downloads a URL on OkHttp's background threads and writes the response body to a file. download
 * starts an asynchronous GET. onResponse copies the stream in 4 KB chunks and, when the length is
 * known, posts a percentage after each chunk, then posts the saved path. Every outcome reaches the
 * listener on the main thread through one shared Handler, and one client serves all downloads.
 */
package com.telrevan.hengchengshi.util.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（新版本安装包）：存到 saveDir 下，文件名取 url 的最后一段；回调在主线程
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply is closed without being read, and no file is created.
                if (!response.isSuccessful()) {
                    response.close();
                    failed(listener);
                    return;
                }
                // The name is everything after the last slash, so .../app.apk saves as app.apk; a
                // query string stays part of the name, a url without a slash is used whole, and an
                // existing file is overwritten.
                File file = new File(saveDir, url.substring(url.lastIndexOf("/") + 1));
                byte[] buf = new byte[4096];
                try {
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    // contentLength is -1 when the length is unknown, and the total > 0 test below
                    // then skips progress.
                    long total = response.body().contentLength();
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Percent of bytes so far: 3 MB of 12 MB gives 25. The product sum *
                            // 100 is computed in long, so large files do not overflow it.
                            final int progress = (int) (sum * 100 / total);
                            // Each chunk posts its own Runnable with the value captured at that
                            // moment, so many posts can queue up, one per chunk read.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    // The file is closed before success is posted, so the listener receives a path
                    // to a complete file.
                    fos.close();
                    response.close();
                    final String path = file.getAbsolutePath();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(path);
                        }
                    });
                } catch (IOException e) {
                    // Any read or write error, including a saveDir that does not exist, reports
                    // failure; a partly written file stays on disk.
                    response.close();
                    failed(listener);
                }
            }
        });
    }

    /**
     * Both failure paths share this method, so onDownloadFailed runs on the main thread.
     */
    private void failed(final OnDownloadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    /**
     * onDownloading receives a percentage, and only when the server sends a length.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
