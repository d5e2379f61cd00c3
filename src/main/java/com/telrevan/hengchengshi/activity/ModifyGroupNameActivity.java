/*
 * Renames a chat group by checking the new name locally and then sending it through the chat SDK's
 * group manager on a background thread. The outcome is reported to the UI thread through mHandler.
 * On success the name sent goes back to the caller as the "groupName" extra with RESULT_OK. The
 * caller must pass the group id as the "groupId" extra.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.base.handler.IHandler;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.hyphenate.chat.EMClient;

public class ModifyGroupNameActivity extends BaseActivity {


    private String mGroupId;
    private EditText et_nick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the nickname-editing layout; initViews replaces its hint and title with
        // group-name text.
        setContentView(R.layout.activity_modify_nick);
    }

    @Override
    public void initViews() {
        et_nick = (EditText) findViewById(R.id.et_nick);
        et_nick.setHint("请输入群组名称");
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setTitleText("修改群组名称");
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        baseTitle.mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNick();
            }
        });
    }

    @Override
    public void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        // Message 0 carries the name changeGroupName stored; message 1 tells that it threw.
        mHandler.setHandler(new IHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mToast.showToast("修改失败,请稍后重试");
                    return;
                }
                mToast.showToast("修改成功");
                String nick = (String) msg.obj;
                setResult(RESULT_OK,new Intent().putExtra("groupName",nick));
                finish();
            }
        });
    }


    private void modifyNick() {
        final String nick = et_nick.getText().toString();
        // The checks run in order and stop at the first failure: empty, contains emoji, longer
        // than 20 characters. For example, a 21-character name gets the length message and focus
        // returns to the field.
        if(TextUtils.isEmpty(nick)){
            mToast.showToast("群组名称不能为空");
            et_nick.requestFocus();
        }else if(RegexpUtils.containsEmoji(nick)){
            mToast.showToast("群组名称不能包含表情");
            et_nick.requestFocus();
        }else if(nick.length()>20){
            mToast.showToast("群组名称不能超过20个字");
            et_nick.requestFocus();
        }else {
            // The rename call blocks, so it runs off the UI thread, and all UI work waits for the
            // handler message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().changeGroupName(mGroupId, nick);
                        mHandler.obtainMessage(0, nick).sendToTarget();
                    } catch (Exception e) {
                        // On an exception the screen stays open with the name, for another try.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }
}
