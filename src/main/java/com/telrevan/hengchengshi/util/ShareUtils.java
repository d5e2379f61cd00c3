/*
 * Shares a web page through ShareAction to one chosen platform, with a fixed title, description
 * and text and a thumbnail from a drawable resource. The share runs asynchronously. Its result and
 * error handlers each switch to the activity's UI thread through runOnUiThread before showing a
 * toast. Start and cancel events are ignored.
 */
package com.telrevan.hengchengshi.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {
    /**
     * 用友盟分享网页链接
     *
     * activity 发起分享的活动，
     * WebUrl 分享的网页地址，
     * imageID 缩略图资源，
     * platform  所要分享的平台（新浪、qq、QQ空间、微信 等）
     */
    public static void shareWeb(final Activity activity, String WebUrl, String imageUrl, int imageID, SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(WebUrl);
        web.setTitle("蜻蜓视界");//标题
        web.setThumb(new UMImage(activity, imageID));  //缩略图
        web.setDescription("智慧幼儿园");//描述
        ShareAction shareAction = new ShareAction(activity);
        shareAction.withText("蜻蜓视界").setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(final SHARE_MEDIA share_media) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The WEIXIN_FAVORITE target shows a saved-to-favourites message; every
                        // other platform shows the shared message.
                        if (share_media.name().equals("WEIXIN_FAVORITE")) {
                            Toast.makeText(activity, " 收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, " 分享成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, final Throwable throwable) {
                if (throwable != null) {
                    Log.d("throw", "throw:" + throwable.getMessage());
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error whose message contains the text "错误码：2008" gets a long toast
                        // asking the user to install the target app. Any other error, including a
                        // null throwable or a null message, gets a short failure toast. The null
                        // checks keep indexOf from throwing.
                        if(throwable != null && throwable.getMessage() != null
                                && throwable.getMessage().indexOf("错误码：2008") !=-1){
                            Toast.makeText(activity, "您暂时没有安装此应用，请先安装此应用", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(activity, " 分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        }).share();
    }
}
