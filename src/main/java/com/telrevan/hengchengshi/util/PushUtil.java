/*
 * Wraps PushAgent to bind or unbind a device alias of type "phone" and to switch push delivery on
 * or off. Every call is asynchronous, and the results arrive in callbacks. The alias callbacks
 * only log. The enable and disable callbacks also write the new state under the "is_push"
 * preference key, and only on success, so a failed toggle leaves the stored flag unchanged.
 */
package com.telrevan.hengchengshi.util;

import android.content.Context;

import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class PushUtil {

    /**
     * The alias type has to match the "phone" type used in addAlias for the same alias to be
     * removed.
     */
    public static void removeAlias(final Context context, String aliasName) {
        PushAgent.getInstance(context).removeAlias(aliasName, "phone", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                LogUtil.e("push", "移除别名结果:" + isSuccess + " " + message);
            }
        });
    }

    public static void addAlias(final Context context, String phoneNum) {
        PushAgent.getInstance(context).addAlias(phoneNum, "phone", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                LogUtil.e("push", "设置别名结果:" + isSuccess + " " + message);
            }
        });
    }

    public static void closePush(final Context context) {
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("push", "关闭推送成功");
                SharedPreferenceUtils.put(context, "is_push", false);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Only a fixed text is logged; the two failure strings passed in are not recorded.
                LogUtil.e("push", "关闭推送失败");

            }
        });
    }

    public static void openPush(final Context context) {
        PushAgent.getInstance(context).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("push", "打开推送成功");
                SharedPreferenceUtils.put(context, "is_push", true);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e("push", "打开推送失败");
            }
        });
    }
}
