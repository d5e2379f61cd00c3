/*
 * Shows one leave request taken from the launching Intent under "leaveInfo", fills labelled text
 * views from its non-empty fields and turns its state code into a status label. Only while the
 * request is pending (state "0") does the user's teacher flag decide which actions are shown: the
 * revoke button when the flag is 0, the approve/refuse bar otherwise. Each action posts the leave
 * id as a form to a server endpoint. A response status of 0 shows a toast, sets RESULT_OK and
 * closes the screen, while any other status or a failed request only shows the message.
 */
package com.telrevan.hengchengshi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Leave;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;

/**
 * Description ${待请假详情}
 */
public class LeaveDetailActivity extends BaseActivity implements  View.OnClickListener {


    /**
     * The leave on display, set once in initData and read again by the click handlers for its id.
     */
    private Leave mLeave;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and initData find their views by id in this layout.
        setContentView(R.layout.activity_leave_detail);
    }

    @Override
    public void initViews() {
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                // Back closes without calling setResult, so the caller gets Android's default
                // RESULT_CANCELED.
                LeaveDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        // Expects the extras to hold a Leave parcelable under "leaveInfo", and every later line
        // reads it.
        mLeave = getIntent().getExtras().getParcelable("leaveInfo");
        // A field is written only when non-empty; otherwise the view keeps the layout's own text.
        if (!TextUtils.isEmpty(mLeave.getApplyName())) {
            ((TextView) findViewById(R.id.name)).setText(mLeave.getApplyName());
        }

        if (!TextUtils.isEmpty(mLeave.getCreatetime())) {
            ((TextView) findViewById(R.id.time)).setText(mLeave.getCreatetime());
        }

        // The applicant name fills a second view as well, here with a label prefix.
        if (!TextUtils.isEmpty(mLeave.getApplyName())) {
            ((TextView) findViewById(R.id.tv_name)).setText("学生姓名:"+mLeave.getApplyName());
        }

        if (!TextUtils.isEmpty(mLeave.getStarttime())) {
            ((TextView) findViewById(R.id.tv_start_time)).setText("开始时间:"+mLeave.getStarttime());
        }

        if (!TextUtils.isEmpty(mLeave.getEndtime())) {
            ((TextView) findViewById(R.id.tv_end_time)).setText("结束时间:"+mLeave.getEndtime());
        }

        // A state code other than the four below leaves the state view, and the buttons'
        // visibility, as the layout defines them.
        switch (mLeave.getState()){
            case "0":
                ((TextView) findViewById(R.id.state)).setText("审核中");
                // Only a pending request has its action buttons switched by role.
                isTeacher();
                break;
            case "1":
                ((TextView) findViewById(R.id.state)).setText("已通过");
                break;
            case "-1":
                ((TextView) findViewById(R.id.state)).setText("已拒绝");
                ((TextView) findViewById(R.id.state)).setTextColor(Color.RED);
                break;
            case "2":
                ((TextView) findViewById(R.id.state)).setText("已撤销");
                break;
        }

        if (!TextUtils.isEmpty(mLeave.getApplyReason())) {
            ((TextView) findViewById(R.id.tv_reason)).setText("请假事由:"+mLeave.getApplyReason());
        }

        // All three buttons get listeners whatever their visibility; a view set to GONE cannot be
        // clicked.
        findViewById(R.id.btn_revoke).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_refuse).setOnClickListener(this);

    }

    /**
     * Teacher flag 0 shows the revoke button and hides the teacher bar; any other value does the
     * reverse.
     */
    private void isTeacher() {
        if (mApplication.user.getIsteacher()==0){//家长
            findViewById(R.id.btn_revoke).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_teacher).setVisibility(View.GONE);
        }else {//老师
            findViewById(R.id.btn_revoke).setVisibility(View.GONE);
            findViewById(R.id.ll_teacher).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_revoke://撤销

                revokeApply(mLeave.getId());
                break;

            case R.id.btn_agree://同意
                // "1" approves and "-1" refuses; the same string later picks the success toast.
                leaveExamine(mLeave.getId(),"1");
                break;

            case R.id.btn_refuse://不同意
                leaveExamine(mLeave.getId(),"-1");
                break;
        }
    }

    //撤销请假
    private void revokeApply(final String leaveId){
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("leave_id",leaveId);
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/attence/cancel"),getLocalClassName(),params,new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result revokeResult = GsonUtil.GsonToBean(result,Result.class);
                // Status 0 means success; any other status shows the server's message and keeps
                // the screen open.
                if(revokeResult.getStatus() == 0){
                    mToast.showToast("撤销成功");
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    mToast.showToast(revokeResult.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A transport failure only shows the error text, and the screen stays open.
                mToast.showToast(errorMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
    //请假审核(同意和拒绝)
    private void leaveExamine(final String leaveId, final String type){
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("leave_id",leaveId);
        params.put("type",type);
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/attence/opera"),getLocalClassName(),params,new IReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Result revokeResult = GsonUtil.GsonToBean(result,Result.class);
                if(revokeResult.getStatus() == 0){
                    // Only "-1" gives the refused toast; any other type is reported as agreed.
                    if(TextUtils.equals("-1",type)){
                        mToast.showToast("申请已拒绝");
                    }else {
                        mToast.showToast("申请已同意");
                    }
                    setResult(RESULT_OK);
                    finish();
                }else {
                    mToast.showToast(revokeResult.getMsg());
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
}
