/*
 * Shows one mail passed in the Intent under "mailInfo": its creation time, formatted by
 * DateUtils.stampToDate, and its content. Empty fields leave the layout text unchanged, and the
 * title's back control closes the screen.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Mail;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.view.BaseTitle;

/**
 * Description ${信箱详情}
 */
public class MailDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detail);
    }

    @Override
    public void initViews() {

        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                MailDetailActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        // Expects a Mail parcelable under "mailInfo", which every following line reads.
        Mail mail = getIntent().getParcelableExtra("mailInfo");

        // createtime is passed as a stamp string and shown with the year, month, day, hour and
        // minute pattern.
        if (!TextUtils.isEmpty(mail.getCreatetime())) {
            ((TextView) findViewById(R.id.time)).setText(DateUtils.stampToDate(mail.getCreatetime(), "yyyy年MM月dd日 HH:mm"));
        }

        if (!TextUtils.isEmpty(mail.getContent())) {
            ((TextView) findViewById(R.id.content)).setText(mail.getContent());
        }
    }
}
