/*
 * Changes the signed-in user's nickname. The text is checked locally, then posted as a form to
 * /auth/nick together with the user's school id. A zero status updates the in-memory user, saves
 * it as JSON under "user_json" in shared preferences and closes the screen. Any other status shows
 * the server's message and leaves the screen open.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

public class ModifyNickActivity extends BaseActivity{
    private EditText et_nick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);
    }

    @Override
    public void initViews() {
        et_nick = (EditText) findViewById(R.id.et_nick);
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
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

    }


    private void modifyNick() {
        final String nick = et_nick.getText().toString();
        // The checks run in order: empty, then emoji, then longer than 10 characters. The first
        // check that fails shows its toast, refocuses the field and stops, so no request is sent.
        if(TextUtils.isEmpty(nick)){
            mToast.showToast("昵称不能为空");
            et_nick.requestFocus();
        }else if(RegexpUtils.containsEmoji(nick)){
            mToast.showToast("昵称不能包含表情");
            et_nick.requestFocus();
        }else if(nick.length()>10){
            mToast.showToast("昵称不能超过10个字");
            et_nick.requestFocus();
        }else {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("nick", nick);
            params.put("school_id", String.valueOf(mApplication.user.getSchoolId()));
            // The request runs asynchronously, and the outcome arrives only through the callback
            // methods below.
            mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/auth/nick"), getLocalClassName(), params, new IReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Result nickResult = GsonUtil.GsonToBean(result, Result.class);
                    // Status 0 is the only value treated as success; for anything else the
                    // server's msg text is shown as is.
                    if(nickResult.getStatus()==0) {
                        mToast.showToast("修改成功");
                        mApplication.user.setNick(nick);
                        // The whole user object is serialized again, so the stored copy matches
                        // the in-memory user with its new nick.
                        SharedPreferenceUtils.put(getApplication(), "user_json", GsonUtil.GsonString(mApplication.user));
                        finish();
                    }else {
                        mToast.showToast(nickResult.getMsg());
                    }
                }
                // Failures and completion are ignored, so a failed request gives no feedback and
                // the screen stays open.
                @Override
                public void onReqFailed(String errorMsg) {
                }
                @Override
                public void onFinish() {
                }
            });
        }
    }
}
