/*
 * Gives every screen the same setup. onCreate fetches the application object, the toast helper,
 * the request manager and AppManager, then passes itself to addActivity. The overridden
 * setContentView(int) then runs initViews and initData in that order. Subclasses therefore call it
 * after super.onCreate, when those fields are already set. onResume and onPause keep a static
 * foreground flag on MyApplication, and onDestroy clears pending handler messages before handing
 * the activity to finishActivity.
 */
package com.telrevan.hengchengshi.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.handler.IHandler;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.StatusBarUtil;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.RequestManager;

/**
 * Activity基类：布局设置后依次调用initViews、initData
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * getClass() gives the runtime subclass, so each screen logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected MyApplication mApplication;
    protected RequestManager mRequestManager;
    protected ToastUtil mToast;
    protected AppManager mAppManager;
    /**
     * A separate handler for each activity; its messages reach the screen only after the screen
     * calls setHandler.
     */
    protected BaseHandler mHandler = new BaseHandler();

    /**
     * 把消息转交给页面设置的IHandler
     */
    public static class BaseHandler extends Handler {
        private IHandler iHandler;

        public BaseHandler() {
            // The main looper is chosen explicitly, so handleMessage runs on the UI thread no
            // matter which thread builds the handler.
            super(Looper.getMainLooper());
        }

        public void setHandler(IHandler iHandler) {
            this.iHandler = iHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            // Until setHandler is called, or after it is set to null, messages are dropped
            // silently.
            if (iHandler != null) {
                iHandler.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MyApplication) getApplication();
        mToast = ToastUtil.getInstance(this);
        // setContext is called before getInstance on every creation, and is given the application
        // context rather than this activity.
        RequestManager.setContext(getApplicationContext());
        mRequestManager = RequestManager.getInstance();
        mAppManager = AppManager.getInstance();
        mAppManager.addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this layout-id overload triggers initViews and initData; setContentView(View) is
        // not overridden and does not call them.
        super.setContentView(layoutResID);
        initViews();
        initData();
    }

    public abstract void initViews();

    public abstract void initData();

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // With null extras the target is started with a bare intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared by all screens. Android pauses the old screen before
        // resuming the new one, so the flag ends up true while any of them is in front.
        MyApplication.mIsAppForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.mIsAppForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so none is delivered after the
        // screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mAppManager.finishActivity(this);
    }
}
