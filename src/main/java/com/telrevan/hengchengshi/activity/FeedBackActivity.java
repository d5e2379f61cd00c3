/*
 * Collects a feedback text, shows a live character count below it, and posts the text with the
 * user's nickname to the server, closing the screen once the server reports status 0. The activity
 * is both the click listener for the submit button and the text watcher for the input field, and
 * both are attached in initViews.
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
 *类名：意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    private EditText mOpinion;
    private TextView mCommentSize;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

    }
    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                FeedBackActivity.this.finish();
            }
        });
        mOpinion=(EditText) findViewById(R.id.et_opinion);
        mCommentSize = (TextView) findViewById(R.id.comment_size);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mOpinion.addTextChangedListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.btn_commit:
               String opinion = mOpinion.getText().toString();
               CommitFeedBack(opinion);

           break;
       }

    }

    private void CommitFeedBack(String opinion) {
        // Empty input is rejected with a toast and no request is sent; text made only of spaces is
        // not empty and is sent as typed.
        if(TextUtils.isEmpty(opinion)){
            mToast.showToast("提交内容不能为空");
        }else {
            ArrayMap<String,String> params  =new ArrayMap<>();
            params.put("content", opinion);
            // The nickname of the signed-in user is sent along with the text.
            params.put("nick", mApplication.user.getNick());
            mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/feedback/add"), getLocalClassName(),params, new IReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Result opinionResult=GsonUtil.GsonToBean(result,Result.class);
                    // Status 0 shows a success toast and closes the screen; any other status shows
                    // the server message and keeps the typed text for another try.
                    if (opinionResult.getStatus()==0){
                        mToast.showToast("提交成功");
                        FeedBackActivity.this.finish();
                    }else {
                        mToast.showToast(opinionResult.getMsg());
                    }

                }

                // A failed request shows the error and leaves the screen open.
                @Override
                public void onReqFailed(String errorMsg) {
                    mToast.showToast(errorMsg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Redrawn on every edit from the full text length; for example 12 typed characters show
        // "12/200字". The 200 is fixed display text.
        mCommentSize.setText(s.toString().length()+"/200字");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
