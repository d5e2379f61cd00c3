/*
 * Starts an app update download by handing a request to the system DownloadManager. The returned
 * download id is stored in the application's downId field.
 */
package com.telrevan.hengchengshi.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.file.FileUtil;

public class UpdataUtil {

    private static final String TAG = "UpdataUtil";

    /**
     * 应用的更新
     */
    public static void updateApp(String url, Activity context) {
        Uri nurl;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // The argument is appended to SERVICE_PATH, so it must be a path relative to that
            // base. A null url throws on trim and ends here with a toast.
            nurl = Uri.parse(C.Url.SERVICE_PATH + url.trim());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "未知地址apk", Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadManager.Request down = new DownloadManager.Request(nurl);

        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        down.setShowRunningNotification(true);
        down.setVisibleInDownloadsUi(true);
        // The file is saved as csx.apk in the public directory named by FileUtil.getSDPath, over
        // either mobile data or Wi-Fi.
        down.setDestinationInExternalPublicDir(FileUtil.getSDPath(context), "csx.apk");
        ((MyApplication) context.getApplication()).downId = manager.enqueue(down);
    }
}
