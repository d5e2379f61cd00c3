// Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareAPI): keeps the shares made in
// this process and the pending share whose result a platform activity may hand back.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    /** Shares delivered to a platform, in order. */
    public final List<ShareAction> shared = new ArrayList<>();
    private ShareAction mPending;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    void setPending(ShareAction action) {
        mPending = action;
    }

    /** A platform's answer comes here: RESULT_OK completes the pending share, anything else cancels it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareAction action = mPending;
        if (action == null || requestCode != ShareAction.REQUEST_CODE) {
            return;
        }
        mPending = null;
        if (resultCode == android.app.Activity.RESULT_OK) {
            shared.add(action);
            action.finish(true);
        } else {
            action.finish(false);
        }
    }

    /** Drops the pending share (the activity that started it is going away); its answer is lost. */
    public void release() {
        mPending = null;
    }
}
