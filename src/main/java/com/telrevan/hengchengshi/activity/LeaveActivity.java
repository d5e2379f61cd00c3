/*
 * Leave-request form: the user picks a start and an end time with a date-time picker and writes a
 * reason. The child comes from the "childInfo" extra. commitLeave checks the inputs in a fixed
 * order and shows a toast for the first failure. Only when all checks pass does it post the form
 * to "/attence/apply", and it closes the screen when the server reports status 0. Both picker
 * listeners write text as "yyyy-MM-dd HH:mm", which is the pattern commitLeave parses back.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Children;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.SettingItem;
import com.telrevan.hengchengshi.view.pickTime.DatePickDialog;
import com.telrevan.hengchengshi.view.pickTime.OnSureLisener;
import com.telrevan.hengchengshi.view.pickTime.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 请假申请
 */
public class LeaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the single store of the chosen times, holding the formatted text from StartSure and
     * EndSure.
     */
    private TextView mStartTime, mEndTime;
    private EditText mLeaveReason;
    /**
     * Child the leave is for; it supplies the name, class id and card number sent with the
     * request.
     */
    private Children mChildInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
    }

    @Override
    public void initViews() {
        BaseTitle mTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                LeaveActivity.this.finish();
            }
        });
        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mLeaveReason = (EditText) findViewById(R.id.leave_reason);
        findViewById(R.id.rl_start_time).setOnClickListener(this);
        findViewById(R.id.rl_end_time).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mChildInfo = getIntent().getParcelableExtra("childInfo");
        // An empty nick leaves the "leave_master" row with a blank description.
        if (!TextUtils.isEmpty(mChildInfo.getNick())) {
            ((SettingItem) findViewById(R.id.leave_master)).setDescription(mChildInfo.getNick());
        } else {
            ((SettingItem) findViewById(R.id.leave_master)).setDescription("");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start_time:
                // The second argument picks the listener: 1 fills the start time and 2 the end
                // time.
                showDatePickDialog(DateType.TYPE_YMDHM, 1);
                break;
            case R.id.rl_end_time:
                showDatePickDialog(DateType.TYPE_YMDHM, 2);
                break;
            case R.id.btn_commit:
                //提交申请
                commitLeave();
                break;
        }
    }

    /**
     * 提交请假申请
     */
    private void commitLeave() {
        // Each branch below ends the method after one toast, so the user sees only the first
        // failing check.
        String start = mStartTime.getText().toString();
        String end = mEndTime.getText().toString();
        String reason = mLeaveReason.getText().toString();
        if (TextUtils.isEmpty(start)) {
            mToast.showToast("开始时间不能为空");
        } else if (!DateUtils.dateIsBefore(start + ":00", DateUtils.todayYyyyMmDdHhMmSs(), DateUtils.YYYYMMDDHHMMSS_FORMAT)) {
            mToast.showToast("开始时间不能晚于当前时间");
        } else if (TextUtils.isEmpty(end)) {
            mToast.showToast("结束时间不能为空");
        } else if (DateUtils.dateIsBefore(start, end, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))) {
            mToast.showToast("结束时间不能早于开始时间");
        } else if (TextUtils.isEmpty(reason)) {
            mToast.showToast("请假理由不能为空");
        } else {
            //提交请假
            ArrayMap<String, String> params = new ArrayMap<>();
            //请假手机号和请假人姓名
            params.put("applyPhone", mApplication.user.getPhone());
            // applyName is sent only when the child has a non-empty nick; otherwise the field is
            // left out.
            if (mChildInfo != null && !TextUtils.isEmpty(mChildInfo.getNick())) {
                params.put("applyName", mChildInfo.getNick());
            }
            //学校ID
            params.put("schoolId", String.valueOf(mApplication.user.getSchoolId()));
            //班级ID
            params.put("classId", mChildInfo.getClassid());
            //卡号
            params.put("cardno", mChildInfo.getCard());
            // Times are sent as the displayed "yyyy-MM-dd HH:mm" text, without seconds.
            params.put("starttime", start);
            params.put("endtime", end);
            params.put("applyReason", reason);
            mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/attence/apply"), getLocalClassName(), params, new IReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Result leaveResult = GsonUtil.GsonToBean(result, Result.class);
                    // Status 0 means accepted, and the activity closes; any other status shows the
                    // server's message and keeps the form filled.
                    if (leaveResult.getStatus() == 0) {
                        mToast.showToast("申请成功");
                        LeaveActivity.this.finish();
                    } else {
                        mToast.showToast(leaveResult.getMsg());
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

    /**
     * select 1 attaches StartSure and any other value attaches EndSure; the picker shows year to
     * minute with a year limit of 5.
     */
    private void showDatePickDialog(DateType type, int select) {
        DatePickDialog dialog = new DatePickDialog(this);
        dialog.setYearLimt(5);
        dialog.setType(type);
        dialog.setOnChangeLisener(null);
        if (select == 1) {
            dialog.setOnSureLisener(new StartSure());
        } else {
            dialog.setOnSureLisener(new EndSure());
        }
        dialog.show();
    }

    /**
     * Writes the picked start in the format commitLeave compares and sends.
     */
    class StartSure implements OnSureLisener {
        @Override
        public void onSure(Date date) {
            mStartTime.setText(DateUtils.formatDateTime(date, "yyyy-MM-dd HH:mm"));
        }
    }

    class EndSure implements OnSureLisener {
        @Override
        public void onSure(Date date) {
            mEndTime.setText(DateUtils.formatDateTime(date, "yyyy-MM-dd HH:mm"));
        }
    }
}
