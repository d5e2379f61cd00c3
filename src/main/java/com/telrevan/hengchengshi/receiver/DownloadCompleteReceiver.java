/*
 * Handles DownloadManager's completion broadcast and opens the package installer, but only for the
 * download whose id equals MyApplication.downId.
 */
package com.telrevan.hengchengshi.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telrevan.hengchengshi.global.MyApplication;

/**
 * 系统下载完成广播：是本应用发起的安装包下载（MyApplication.downId）时打开安装界面
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        MyApplication application = (MyApplication) context.getApplicationContext();
        // -1 means the broadcast carried no id; any other id that differs from downId belongs to
        // some other download and is ignored.
        if (id == -1 || id != application.downId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = manager.getUriForDownloadedFile(id);
        // A null uri means the downloaded file is not available, for example after a failed
        // download, so nothing is opened.
        if (uri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because a receiver's context is not an activity; the read grant
            // lets the installer open the content uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
