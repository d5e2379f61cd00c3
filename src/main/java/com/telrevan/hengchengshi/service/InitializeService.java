/*
 * Runs app start-up setup on the IntentService worker thread instead of the caller's thread. start
 * stores the caller's context in a static field and queues an intent with the init action, and
 * onHandleIntent runs performInit only for that action. performInit registers the push handler
 * service, sets up the chat SDK and its helper, configures the share platforms, and installs a
 * Picasso singleton backed by an OkHttp disk cache. initIM and setPicassoCachePaht read the stored
 * context, so start must run before the intent is handled.
 */
package com.telrevan.hengchengshi.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.file.LocalFileStorageManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class InitializeService extends IntentService {
	
	private static final String ACTION_INIT_WHEN_APP_CREATE = "com.intent.service.application.init";

    /**
     * This static field is shared with the worker thread. Each start call overwrites it, and
     * performInit reads it later.
     */
    private static Context mContext;
    
    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        mContext = context;
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT_WHEN_APP_CREATE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with a different action, or with no action, are ignored.
            if (ACTION_INIT_WHEN_APP_CREATE.equals(action)) {
                performInit();
            }
        }
    }

    private void performInit() {
        PushAgent.getInstance(this).setPushIntentServiceClass(MyPushIntentService.class);
    	initIM();
        initShare();
        setPicassoCachePaht();
    }
    
    private void initIM() {
    	EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        // 设置是否自动上传消息附件到服务器
        options.setAutoTransferMessageAttachments(true);
        //设置是否自动下载缩略图
        options.setAutoDownloadThumbnail(true);
        
        // The pid is matched against the running app processes to get this process's name. If no
        // process matches, the name is null and the chat SDK setup below is skipped.
        int pid = android.os.Process.myPid();  
        String processAppName = getAppName(pid);  
          
        // 只在以包名为名的主进程中初始化环信SDK，避免SDK被重复初始化
        if (processAppName == null || !processAppName.equalsIgnoreCase("com.telrevan.hengchengshi")) {  
        	// 不是主进程，直接返回  
            return;  
        }  
        
        // The options must be complete before init is called, because init receives them here.
        EMClient.getInstance().init(this, options);
        
        // The helper gets the context stored by start, not the service instance.
        ImHelper.getInstance().init(mContext);
    }
    
    /**
     * Returns the name of the first running process whose pid matches. Returns null when none
     * matches.
     */
    private String getAppName(int pID) {  
        String processName = null;  
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);  
        List processList = am.getRunningAppProcesses();  
        Iterator iterator = processList.iterator();  
        while (iterator.hasNext()) {  
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());  
            try {  
                if (info.pid == pID) {  
                    processName = info.processName;  
                    return processName;  
                }  
            } catch (Exception e) {  
            }  
        }  
        return processName;  
    }
    
    private void initShare() {
        // 微信绑定
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // QQ绑定
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // 微博绑定
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");

        Config.DEBUG = false;
        QueuedWork.isUseThreadPool = false;

        //初始化获取token单次操作
        UMShareAPI.get(this);
    }

    private void setPicassoCachePaht() {
        // 指定缓存路径,缓存大小为最大可用内存的1/8
        long cacheSize = Runtime.getRuntime().maxMemory() / 8;
        // 定义OkHttpClient对象
        OkHttpClient okHttpCilent = new OkHttpClient.Builder()
                .cache(new Cache(new File(LocalFileStorageManager.getCacheImgFilePath(mContext)), cacheSize))
                .build();
        // 构建带缓存的Picasso实例，设为全局实例（已有全局实例时沿用它）
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(mContext)
                    .downloader(new OkHttp3Downloader(okHttpCilent))
                    .build());
        } catch (IllegalStateException e) {
        }
    }
    
}
