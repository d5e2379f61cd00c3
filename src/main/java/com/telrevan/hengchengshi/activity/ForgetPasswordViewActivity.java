/*
 * Runs the password-reset screen: the user enters a phone number, asks the server for a
 * verification code, then submits the number, the code and a new password. The code button sends
 * the phone to /auth/code, and the confirm button sends all three fields to /auth/pwd after local
 * checks. Both requests are asynchronous form posts whose callbacks show a toast from the returned
 * Result status. A successful code request starts a TimeCount that locks the code button for about
 * a minute. The timer is only created in initData, so it must have run before any code request can
 * succeed.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.util.http.RequestManager;
import com.telrevan.hengchengshi.view.BaseTitle;

/**
 * 忘记密码
 */
public class ForgetPasswordViewActivity extends BaseActivity implements View
        .OnClickListener {
    // 手机号
    private EditText et_account;
    // 密码
    private EditText et_newPassword;
    // 验证码
    private EditText et_code;
    // 发送验证码
    private Button btn_code;
    // 提交
    private Button btn_confirm;
    // 定时器
    private TimeCount mTimer;

    /**
     * 60,000 ms total with a 1,000 ms tick, so the code button stays locked for about 60 seconds
     * and its label is refreshed once a second.
     */
    private static final int DURATION = 1000 * 60;//60s
    private static final int INTERVAL = 1000;//1s

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void initViews() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_code = (EditText) findViewById(R.id.et_code);
        et_newPassword = (EditText) findViewById(R.id.et_newPassword);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        btn_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                ForgetPasswordViewActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        // Created once and reused for every successful send; openTimer dereferences mTimer, so
        // calling it before initData would throw a NullPointerException.
        mTimer = new TimeCount(DURATION, INTERVAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    // 开启计时器
    public void openTimer() {
        // The guard checks the button that TimeCount's callbacks write to, not the timer itself.
        if (btn_code != null) {
            mTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, set in initViews, and the EditText contents are read
        // at click time.
        switch (v.getId()) {
            case R.id.btn_code:
                sendVerificationCode(et_account.getText().toString());
                break;
            case R.id.btn_confirm:
                updatePassword(et_account.getText().toString(),
                        et_code.getText().toString(),
                        et_newPassword.getText().toString());
                break;
        }
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    public void sendVerificationCode(String phone) {
        // Checks run in order: an empty number gets its own toast before the format check, and
        // only a number passing both reaches the network.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("手机号不能为空");
        } else if (!RegexpUtils.isMobileNO(phone)) {
            ToastUtil.showToast(R.string.telephone_tip);
        } else {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("phone", phone);
            RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath
                            ("/auth/code"), getLocalClassName(),
                    params, new IReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            // Status 0 is the only success value; the countdown starts only then,
                            // so a rejected send leaves the button enabled for an immediate retry.
                            Result code = GsonUtil.GsonToBean(result,
                                    Result.class);
                            if (code.getStatus() == 0) {
                                ToastUtil.showToast("验证码发送成功");
                                openTimer();
                            } else {
                                ToastUtil.showToast("验证码发送失败");
                            }
                        }

                        // A transport failure shows nothing and does not start the timer, so the
                        // button stays usable.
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
     * 修改、忘记密码
     *
     * @param phone
     * @param code
     * @param newPassword
     */
    public void updatePassword(String phone, String code, String newPassword) {
        // Nothing is sent unless every local check passes; the server field for the new password
        // is "npwd".
        if (isAvalible(phone, code, newPassword)) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("npwd", newPassword);
            RequestManager.getInstance().requestPostByAsynWithForm(C.getCompletePath
                            ("/auth/pwd"), getLocalClassName(),
                    params, new IReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            Result update = GsonUtil.GsonToBean(result,
                                    Result.class);
                            // On success the login screen is opened and this one finished, so Back
                            // does not return to the reset form; otherwise the server's own
                            // message is shown.
                            if (update.getStatus() == 0) {
                                ToastUtil.showToast("修改成功");
                                startActivity(LoginActivity.class, null);
                                finish();
                            } else {
                                ToastUtil.showToast(update.getMsg());
                            }
                        }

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
     * Rules are tested one at a time in a fixed order, and only the first failing rule's toast
     * appears. For example, a phone "abc" with an empty code reports the missing code, not the bad
     * phone. The phone rule only counts 11 characters and does not check digits. Password length
     * is measured after trim, so "  12345 " counts as 5 and is rejected, but the untrimmed text is
     * what gets sent. It returns true only when no branch fails.
     */
    private boolean isAvalible(String username, String verificationCode,
                               String newPassword) {
        boolean isAvalible = true;
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(R.string.account_tip);
            isAvalible = false;
        } else if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.showToast(R.string.verification_null_tip);
            isAvalible = false;
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToast(R.string.password_null_tip);
            isAvalible = false;
        } else if (username.length() != 11) {
            ToastUtil.showToast("手机号应为11位");
            isAvalible = false;
        } else if (newPassword.trim().length() < 6 ||
                newPassword.trim().length() > 18) {
            ToastUtil.showToast("密码长度应为6-18位");
            isAvalible = false;
        }
        return isAvalible;
    }

    // 验证码倒计时类
    class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from
         *                          the call
         *                          to {@link #start()} until the countdown
         *                          is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick disables the button, swaps in the locked background and shows the whole
         * seconds left; for example, 42,300 ms left becomes 42 through integer division.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setBackgroundResource(R.drawable.button_normal_bg);
            btn_code.setEnabled(false);
            btn_code.setText(millisUntilFinished / 1000 + "s 后可重新获取");
        }

        /**
         * Undoes the tick state: new label, enabled again and the normal background restored.
         */
        @Override
        public void onFinish() {
            btn_code.setText("重新获取验证码");
            btn_code.setEnabled(true);
            btn_code.setBackgroundResource(R.drawable.button_bg);
        }
    }
}
