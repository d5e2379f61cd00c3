// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction): checks the platform is
// configured and its app installed, then hands the share over and reports to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    /** Request code of a platform's answer. */
    public static final int REQUEST_CODE = 32973;

    private final Activity mActivity;
    private String mText;
    private SHARE_MEDIA mPlatform;
    private UMWeb mMedia;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        String error = null;
        if (mPlatform == null || PlatformConfig.getConfig(mPlatform) == null) {
            error = "错误码：2003 错误信息：平台未配置";
        } else if (!installed(mPlatform.getAppPackage())) {
            error = "错误码：2008 错误信息：没有安装应用";
        }
        if (error != null) {
            if (mListener != null) {
                mListener.onError(mPlatform, new Throwable(error));
            }
            return;
        }
        // The platform app takes the share and answers at once, through UMShareAPI.onActivityResult
        // as a platform activity's result does.
        final UMShareAPI api = UMShareAPI.get(mActivity);
        api.setPending(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                api.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
            }
        });
    }

    void finish(boolean ok) {
        if (mListener == null) {
            return;
        }
        if (ok) {
            mListener.onResult(mPlatform);
        } else {
            mListener.onCancel(mPlatform);
        }
    }

    private boolean installed(String pkg) {
        try {
            mActivity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
