/*
 * Splash screen that asks for storage write permission, then sends the user to HomeActivity or
 * LoginActivity based on a saved login flag. The permission callback calls checkLogin, which posts
 * the string "enter" or "login" on the default EventBus. The post reaches onMessage on a
 * background thread, because initData registers this activity before it starts the permission
 * request. onMessage pads the time since onCreate to at least two seconds before it starts the
 * next screen, so the splash always stays visible that long.
 */
package com.telrevan.hengchengshi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.bean.User;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.umeng.message.PushAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Taken at the very start of onCreate; onMessage measures the splash duration from it.
     */
    private long startTime;
    /**
     * Extras from the launching intent, passed on to HomeActivity so any incoming payload survives
     * the splash.
     */
    private Bundle mBundle;
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Only request code 300, the storage request from checkPermission, is acted on.
            if (requestCode == 300) {
                checkLogin();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 300) {
                // A permanently denied permission opens the system settings dialog with code 301;
                // checkLogin follows its Cancel or the return from settings (onActivityResult). A
                // one-time denial goes straight on to checkLogin.
                if (AndPermission.hasAlwaysDeniedPermission(LauncherActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(LauncherActivity.this, 301)
                            .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkLogin();
                                }
                            }).show();
                } else {
                    checkLogin();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        AppManager.getInstance().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        initData();
        //注册IMHelper的Handler
        ImHelper.getInstance().initHandler(getMainLooper());
    }

    public void initViews() {

    }

    /**
     * Runs on a background thread, so the Thread.sleep below holds up EventBus delivery and not
     * the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessage(String msg) {
        try {
            long endTime = System.currentTimeMillis();
            // Example: if the message arrives 500 ms after onCreate, the thread sleeps 1500 ms, so
            // the next screen appears no earlier than two seconds in.
            if ((endTime - startTime) < 2000) {
                Thread.sleep(2000 - (endTime - startTime));
            }
            switch (msg) {
                case "enter":
                    if (mBundle != null) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    }
                    finish();
                    break;
                // "update" only shows a toast; the splash stays open and nothing else is posted.
                case "update":
                    ToastUtil.showToast("检测到有最新版本");
                    break;
                case "login":
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        //注册EventBus
        EventBus.getDefault().register(this);
        // Read before checkPermission starts the flow that can end in the "enter" case, which
        // forwards these extras.
        mBundle = getIntent().getExtras();
        RequestManager.setContext(getApplicationContext());
        checkPermission();
    }

    /**
     * 初始化权限
     */
    private void checkPermission() {
        // Request code 300 links this request to the check in listener.
        String permissions[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        AndPermission.with(this).requestCode(300).permission(permissions).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // Allow resumes the system permission prompt and Deny cancels it; each result then
                // reaches listener through the chain's callback.
                new AlertDialog.Builder(LauncherActivity.this)
                        .setTitle("\"蜻蜓视界\"需要使用推送的权限,您是否允许?")
                        .setMessage("提示:禁止将无法使用推送功能。")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.resume();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).show();
            }
        }).callback(listener).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301) {
            checkLogin();
        }
    }


    /**
     * 检测用户登录
     */
    public void checkLogin() {
        //如果已经登录过程,跳转到首页
        boolean isLogin = (Boolean) SharedPreferenceUtils.get(getApplication(), "is_login", false);
        // The flag is read with a default of false, so a missing key counts as logged out.
        if (isLogin) {
            //加载用户信息
            getUserInfo();
            // getUserInfo runs first, so MyApplication already holds the user when HomeActivity
            // starts.
            EventBus.getDefault().post("enter");
        } else {
            //未登录
            EventBus.getDefault().post("login");
        }
    }

    public void getUserInfo() {
        // Rebuilds the user from the JSON saved under "user_json"; the default is an empty string.
        // If parsing yields null, MyApplication.user, appId and token keep their earlier values.
        User user = GsonUtil.GsonToBean(SharedPreferenceUtils.get(getApplication(), "user_json", "").toString(), User.class);
        if (user != null) {
            //加载用户信息
            MyApplication.user = user;
            MyApplication.appId = MyApplication.user.getAppId();
            MyApplication.token = MyApplication.user.getToken();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering to this destroyed activity.
        AppManager.getInstance().finishActivity(this);
        //销毁
        EventBus.getDefault().unregister(this);
    }

}
