/*
 * Changes the account password. When the modify button is tapped, the three fields are read and
 * checked by isAvalible. If they pass, the old and new passwords are posted as a form to
 * /auth/cpwd. A zero status shows success and closes the screen, and any other status shows the
 * server's message. The confirmation field is only compared locally and is never sent.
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
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

public class ModifyPassActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_confrimPassword;
    private EditText et_newPassword;
    private EditText et_prePassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pass);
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
        et_prePassword = (EditText) findViewById(R.id.et_prePassword);
        et_newPassword = (EditText) findViewById(R.id.et_newPassword);
        et_confrimPassword = (EditText) findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_modify).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_modify:
                // Passes the current text of all three fields; isAvalible also moves focus to the
                // field views, so the arguments and the fields must refer to the same inputs.
                modifyPassword(et_prePassword.getText().toString(),et_newPassword.getText().toString(),et_confrimPassword.getText().toString());
                break;
        }
    }

    public void modifyPassword(String prePassword,String newPassword,String confirmPassword){
        // Nothing is sent unless every check in isAvalible passes.
        if(isAvalible(prePassword, newPassword, confirmPassword)){
            ArrayMap<String, String> params = new ArrayMap<>();
            // The form keys are "opwd" for the old password and "npwd" for the new one.
            params.put("opwd", prePassword);
            params.put("npwd", newPassword);
            mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/auth/cpwd"), getLocalClassName(), params, new IReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Result modifyResult = GsonUtil.GsonToBean(result, Result.class);
                    if(modifyResult.getStatus()==0) {
                        mToast.showToast("修改成功");
                        finish();
                    }else {
                        mToast.showToast(modifyResult.getMsg());
                    }
                }
                // Request failures are ignored, so the user sees no message and the screen stays
                // open.
                @Override
                public void onReqFailed(String errorMsg) {
                }
                @Override
                public void onFinish() {
                }
            });
        }
    }

    /**
     * Returns true only when every check passes. Otherwise it shows the toast for the first check
     * that fails and focuses the field that caused it.
     */
    public boolean isAvalible(String prePassword,String newPassword,String confirmPassword){
        boolean isValid = false;
        // The order is: old password empty, old shorter than 6, new empty, new shorter than 6,
        // confirmation differs. Example: old "abc123" and new "abc12" stops at the new-length
        // check, whatever the confirmation holds.
        if(TextUtils.isEmpty(prePassword)){
            mToast.showToast("原密码不能为空");
            et_prePassword.requestFocus();
        }else if(prePassword.length()<6){
            mToast.showToast("原密码不能少于6位");
            et_prePassword.requestFocus();
        }else if(TextUtils.isEmpty(newPassword)){
            mToast.showToast("新密码不能为空");
            et_newPassword.requestFocus();
        }else if(newPassword.length() < 6){
            mToast.showToast("新密码不能少于6位");
            et_newPassword.requestFocus();
        }else if(!TextUtils.equals(newPassword,confirmPassword)){
            mToast.showToast("两次输入的密码不一致");
            et_confrimPassword.requestFocus();
        }else {
            isValid = true;
        }
        return isValid;
    }

}
