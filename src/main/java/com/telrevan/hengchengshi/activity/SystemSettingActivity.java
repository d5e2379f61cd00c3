/*
 * Builds the settings screen: a push toggle seeded from stored preferences, read-only rows showing
 * the app version and cache size, and actions for clearing the cache, changing the password and
 * logging out. initViews wires every view and listener, and initData then fills the version and
 * cache rows, so initData depends on initViews having already set those fields. Both confirmation
 * flows go through DialogUtil and do their work only inside the positive-button callback. Logging
 * out wipes stored preferences, removes the push alias for the user's phone, logs out of the IM
 * service asynchronously and restarts at the login screen.
 */
package com.telrevan.hengchengshi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.global.AppManager;
import com.telrevan.hengchengshi.util.CacheUtil;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.ImHelper;
import com.telrevan.hengchengshi.util.PushUtil;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.SettingItem;
import com.hyphenate.EMCallBack;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
    private Switch mPushSwitch;
    private SettingItem mCurrentVersion;
    private SettingItem mClearCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
    }

    @Override
    public void initViews() {
        BaseTitle mTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });

        mPushSwitch = (Switch) findViewById(R.id.push_switch);
        // The stored "is_push" flag defaults to true, so a fresh install shows push as on; setting
        // it before the listener is attached keeps this initial value from calling openPush or
        // closePush.
        mPushSwitch.setChecked((Boolean) SharedPreferenceUtils.get(getApplicationContext(), "is_push", true));

        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle calls PushUtil right away with the new state, opening push when
                // checked and closing it otherwise.
                if (isChecked) {
                    PushUtil.openPush(getApplicationContext());
                } else {
                    PushUtil.closePush(getApplicationContext());
                }
            }
        });

        mCurrentVersion = (SettingItem) findViewById(R.id.current_version);
        mClearCache = (SettingItem) findViewById(R.id.clear_cache);

        mClearCache.setOnClickListener(this);
        findViewById(R.id.modify_password).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mCurrentVersion.setDescription(AppManager.getCurrentVersionName(getApplicationContext()));
        // Any failure while sizing the cache only prints a stack trace, leaving the row's
        // description unchanged.
        try {
            mClearCache.setDescription(CacheUtil.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                DialogUtil.showDialog(this, "确定要退出吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Preferences are cleared before the alias call, but the phone is
                                // read from the in-memory user object, so it is still available
                                // here.
                                SharedPreferenceUtils.clear(getApplicationContext());
                                PushUtil.removeAlias(getApplicationContext(), mApplication.user.getPhone());
                                // Logout runs asynchronously and its callbacks only log; the login
                                // screen is started right away without waiting for the result.
                                ImHelper.getInstance().logout(true, new EMCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e(TAG, "注销成功");
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        Log.e(TAG, "注销失败");
                                    }

                                    @Override
                                    public void onProgress(int i, String s) {
                                    }
                                });
                                Intent intent = new Intent(SystemSettingActivity.this, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // current task, this one included, so Back from the login screen
                                // cannot return to the signed-in screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                break;
            case R.id.modify_password:
                startActivity(ModifyPassActivity.class, null);
                break;
            case R.id.clear_cache:
                DialogUtil.showDialog(this, "确定要清除缓存?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Both the file cache and all IM conversations are cleared, then
                                // "0 KB" is shown directly instead of measuring the cache again.
                                CacheUtil.clearAllCache(getApplicationContext());
                                ImHelper.getInstance().deleteAllConversationList();
                                mToast.showToast("清除缓存成功");
                                mClearCache.setDescription("0 KB");
                            }
                        });
                break;
        }
    }
}
