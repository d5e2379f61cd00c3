/*
 * Signs a user in with an 11-digit phone number and a password, then stores the session and starts
 * the chat login. login validates the input and posts the phone with the MD5 hash of the password.
 * On status 0 it hands the first user in the response to saveData, which fills the shared
 * application fields and preferences, then opens HomeActivity. Tapping the logo feeds a tap
 * counter in backDoor that, after a long fast run of taps, opens a password dialog checked against
 * the "root" key of the assets config file. A match lets the user replace the static service base
 * path.
 */
package com.telrevan.hengchengshi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.User;
import com.telrevan.hengchengshi.bean.result.UserReult;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.MD5Util;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.StatusBarUtil;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.InputStream;
import java.util.Properties;

/**
 * 登录模块
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account;
    private EditText et_password;
    private Button btn_login;
    private TextView forgetton_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setStatusBarColor(this,R.color.white);
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    public void initViews() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        forgetton_password = (TextView) findViewById(R.id.forgetton_password);
        findViewById(R.id.login_logo).setOnClickListener(this);
        btn_login.setOnClickListener(this);
        forgetton_password.setOnClickListener(this);
    }

    @Override
    public void initData() {
           AppManager.clearOtherActivity(this.getClass());
    }

    public void showDialog() {
        DialogUtil.showLoadingDialog(this, "正在登录...");
    }

    public void hideDialog() {
        DialogUtil.hideLoadingDialog();
    }

    /**
     * appId and token are copied from the user to the application, and the user is kept as JSON
     * under "user_json" next to an is_login flag of true.
     */
    public void saveData(User user) {
        mApplication.user = user;
        mApplication.appId = mApplication.user.getAppId();
        mApplication.token = mApplication.user.getToken();
        SharedPreferenceUtils.put(getApplication(), "user_json", GsonUtil.GsonString(user));
        SharedPreferenceUtils.put(getApplication(), "is_login", true);
        //登录环信服务器
        ImHelper.getInstance().login(user.getPhone(), user.getPhone(), new EMCallBack() {
            @Override
            public void onSuccess() {

                // Runs only when the chat login succeeds, which uses the phone number as both
                // account and password. It loads groups and conversations, then sets the push
                // nickname, cached head image and name, and profile details from
                // mApplication.user.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d(TAG, "登录聊天服务器成功！");

                EMClient.getInstance().pushManager().updatePushNickname(mApplication.user.getPhone());
                SharedPreferenceUtils.put(getApplicationContext(), "user_head_img",mApplication.user.getImageurl());
                SharedPreferenceUtils.put(getApplicationContext(), "user_name",mApplication.user.getNick());
                ImHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(mApplication.user.getNick());
                ImHelper.getInstance().setCurrentUserName(mApplication.user.getPhone());
                ImHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                // A chat login failure is only logged; the app login still goes on to
                // HomeActivity.
                Log.d(TAG, "登录聊天服务器失败！");
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The raw field text is passed on, and isAvalible does all checking.
                login(et_account.getText().toString(), et_password.getText().toString());
                break;
            case R.id.forgetton_password:
                startActivity(ForgetPasswordViewActivity.class, null);
                break;
            case R.id.login_logo:
                backDoor();
                break;
        }
    }

    /**
     * Shared by backDoor across taps: count holds the run of fast taps and firstTime the time of
     * the last tap, with 0 meaning no tap yet.
     */
    private int count = 0; //点击次数
    private long firstTime; //第一次点击时间

    //登录
    public void login(String account, String password) {
        // Invalid input shows a toast and returns before any dialog or request.
        if (isAvalible(account, password)) {
            showDialog();
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("phone", account);
            // The password leaves the device only as its MD5 hash.
            params.put("password", MD5Util.getMD5(password));
            RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath("/auth/login"), getLocalClassName(), params, new IReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    UserReult userResult = GsonUtil.GsonToBean(result, UserReult.class);
                    if (userResult.getStatus() == 0 ) {
                        // Only the first element of the data list is used as the signed-in user.
                        saveData(userResult.getData().get(0));
                        showToast(userResult.getMsg());
                        LoginActivity.this.startActivity(HomeActivity.class, null);
                        // finish after starting HomeActivity so Back does not come back to the
                        // login screen.
                        finish();
                    } else {
                        showToast(userResult.getMsg());
                    }
                }

                // A failed request shows nothing here; the loading dialog is cleared in onFinish.
                @Override
                public void onReqFailed(String errorMsg) {

                }

                @Override
                public void onFinish() {
                    // This is the only place the dialog shown by showDialog is hidden.
                    hideDialog();
                }
            });
        }
    }

    /**
     * The checks run in order and the first to fail shows its toast and returns false. The account
     * must be non-empty, exactly 11 characters long and pass RegexpUtils.isNumber, so "1380013800"
     * (10 characters) gets the format toast; the password only has to be non-empty.
     */
    private boolean isAvalible(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(R.string.account_tip);
            return false;
        } else if (account.length() != 11 || !RegexpUtils.isNumber(account)) {
            ToastUtil.showToast("手机号格式不正确");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.password_tip);
            return false;
        }
        return true;
    }


    //开发者模式
    private void backDoor() {
        // firstTime is reset on every tap, so each gap is measured from the previous tap. Trace:
        // tap 1 only records the time; taps 2 to 201, each under 3000 ms after the last, raise
        // count to 200; tap 202 resets count to 0 and opens the dialog. A gap over 3000 ms
        // restarts count at 1. A gap of exactly 3000 ms matches no branch and changes nothing.
        if (firstTime != 0) {
            if (System.currentTimeMillis() - firstTime < 3000 && count >= 200) {
                count = 0;
                firstTime = System.currentTimeMillis();
                showRootView();
            } else if (System.currentTimeMillis() - firstTime < 3000 && count < 200) {
                count++;
                firstTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - firstTime > 3000) {
                count = 1;
                firstTime = System.currentTimeMillis();
            }
        } else {
            firstTime = System.currentTimeMillis();
        }
    }


    private void showRootView() {
        EditText etx = new EditText(LoginActivity.this);
        etx.setTextColor(getResources().getColor(R.color.white));
        etx.setBackgroundColor(getResources().getColor(R.color.white));
        final View tip_view = View.inflate(this, R.layout.dialog_back_door, null);
        // Not cancelable, so only the submit button closes this dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setView(tip_view)
                .setCancelable(false)
                .show();


        tip_view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text must equal the "root" value to open the server chooser; the
                // dialog is dismissed either way.
                String rpassword = getProperties(LoginActivity.this, "root");
                if (rpassword.equals(((EditText) tip_view.findViewById(R.id.password_ext)).getText().toString())) {
                    selectServer();
                }
                alertDialog.dismiss();
            }
        });


    }


    /**
     * 从资源文件中 获取相应key的value
     */
    public static String getProperties(Context context, String key) {
        // try-with-resources closes the asset stream. Any exception is printed and null returned,
        // and null also comes back when the key is absent.
        String url = null;
        Properties properties = new Properties();// 属性集合对象
        try (InputStream in = context.getAssets().open("config.properties")) {
            properties.load(in);// 将属性文件流装载到Properties对象中
            url = properties.getProperty(key);// 根据key取出相应的value值
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void selectServer() {
        // Picking item 0, 1 or 2 overwrites the static C.Url.SERVICE_PATH in memory; nothing here
        // saves the choice. The button has no listener and only closes the list.
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("请选择服务器")
                .setItems(
                        new String[]{"测试用户", "服务器", "外网地址"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        C.Url.SERVICE_PATH = "http://172.18.3.94:8080";
                                        break;
                                    case 1:
                                        C.Url.SERVICE_PATH = "http://172.18.3.79:8080";
                                        break;
                                    case 2:
                                        C.Url.SERVICE_PATH = "https://dev-server.example/";
                                        break;
                                }
                            }

                        })
                .setNegativeButton("确定", null).show();

    }
}
