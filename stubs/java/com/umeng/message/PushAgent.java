// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): keeps the push switch, the
// aliases and the registered message service in process, and hands a message body to that
// service as the push process would (deliver).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent sInstance;

    private Context mContext;
    private boolean mEnabled = true;
    private int mAppStarts;
    private Class<? extends UmengMessageService> mServiceClass;
    /** alias type -> alias */
    private final Map<String, String> mAliases = new HashMap<>();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        } else {
            // the latest application context (a process has one; a test run makes a new one per test)
            sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return sInstance;
    }

    /** Counts the app starts (the SDK's launch statistics). */
    public void onAppStart() {
        mAppStarts++;
    }

    public void enable(IUmengCallback callback) {
        mEnabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable(IUmengCallback callback) {
        mEnabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> clazz) {
        mServiceClass = clazz;
    }

    public Class<? extends UmengMessageService> getPushIntentServiceClass() {
        return mServiceClass;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean ok = alias != null && alias.length() > 0;
        if (ok) {
            mAliases.put(aliasType, alias);
        }
        if (callBack != null) {
            callBack.onMessage(ok, ok ? "alias added" : "alias is empty");
        }
    }

    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean ok = alias != null && alias.equals(mAliases.get(aliasType));
        if (ok) {
            mAliases.remove(aliasType);
        }
        if (callBack != null) {
            callBack.onMessage(ok, ok ? "alias removed" : "alias not set");
        }
    }

    public String getAlias(String aliasType) {
        return mAliases.get(aliasType);
    }

    /**
     * Hands a message body (the push JSON) to the registered service, as the push process does.
     * Returns the intent sent, or null when push is disabled or no service is registered.
     */
    public Intent deliver(String body) {
        if (!mEnabled || mServiceClass == null) {
            return null;
        }
        Intent intent = new Intent(mContext, mServiceClass);
        intent.putExtra("body", body);
        mContext.startService(intent);
        return intent;
    }
}
