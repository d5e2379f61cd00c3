/*
 * Process entry point. onCreate applies an optional server address before starting
 * InitializeService. The static fields hold the logged-in user, its appId and token, and a
 * foreground flag for the rest of the app. getOpenSDK hands out the EZOpenSDK instance pointed at
 * that same server.
 */
package com.telrevan.hengchengshi.global;

import android.app.Application;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.activity.LoginActivity;
import com.telrevan.hengchengshi.bean.User;
import com.telrevan.hengchengshi.service.InitializeService;
import com.videogo.openapi.EZOpenSDK;

/**
 * 应用入口：保存登录用户，读取服务器地址，启动初始化服务
 */
public class MyApplication extends Application {
    // 当前登录用户及其凭证
    public static User user;
    public static String appId;
    public static String token;
    // 应用是否在前台
    public static boolean mIsAppForeground;
    // 系统下载管理器中安装包下载的 id
    public long downId;

    @Override
    public void onCreate() {
        super.onCreate();
        // The address is read before InitializeService.start, so the service and later requests
        // use the override; when the property is absent, the built-in SERVICE_PATH stays.
        String server = LoginActivity.getProperties(this, "server");
        if (server != null) {
            C.Url.SERVICE_PATH = server;
        }
        InitializeService.start(this);
    }

    /**
     * 萤石SDK; its cloud requests go to the app's server
     */
    public static EZOpenSDK getOpenSDK() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        // The server URL is set on every call, so the SDK follows any later change to
        // SERVICE_PATH.
        sdk.setServerUrl(C.Url.SERVICE_PATH);
        return sdk;
    }
}
