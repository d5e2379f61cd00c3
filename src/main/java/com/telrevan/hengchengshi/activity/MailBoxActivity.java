/*
 * Lets the user write a message and post it to the mail endpoint together with the user's nick and
 * school id. A text watcher refreshes a character counter on every change. Empty content is
 * rejected before any request. A response status of 0 shows a toast and closes the screen, while
 * other statuses or a failed request show the message. The title bar's right view opens
 * HistoryMailActivity.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

/**
 * Description ${信箱}
 */
public class MailBoxActivity extends BaseActivity implements View.OnClickListener, TextWatcher {


    private BaseTitle mTitle;
    private EditText mMailContent;
    private TextView mCommentSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox);
    }

    @Override
    public void initViews() {
        mTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mTitle.mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HistoryMailActivity.class, null);
            }
        });

        mMailContent = (EditText) findViewById(R.id.et_mail_content);
        mCommentSize = (TextView) findViewById(R.id.comment_size);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        // The activity is its own watcher, and only onTextChanged does any work.
        mMailContent.addTextChangedListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_commit:

                CommitEmail();

                break;
        }
    }

    //提交邮箱
    private void CommitEmail() {
        String content = mMailContent.getText().toString();

        // TextUtils.isEmpty checks only for null or zero length, so content of just spaces is
        // sent.
        if(TextUtils.isEmpty(content)){
            mToast.showToast("提交内容不能为空");
            return;
        }

        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("content",content);
        params.put("nick",mApplication.user.getNick());
        // The numeric school id is sent as its decimal string.
        params.put("school_id",String.valueOf(mApplication.user.getSchoolId()));
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/mail/add"), getLocalClassName(), params, new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result opinionResult = GsonUtil.GsonToBean(result,Result.class);
                if(opinionResult.getStatus() == 0){
                    mToast.showToast("提交成功");
                    // Closes without setting a result.
                    finish();
                }else {
                    mToast.showToast(opinionResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the full length after the change, so typing "d" after "abc" gives "4/200字"; the
        // 200 is only displayed, and nothing here limits the length.
        mCommentSize.setText(s.toString().length()+"/200字");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
