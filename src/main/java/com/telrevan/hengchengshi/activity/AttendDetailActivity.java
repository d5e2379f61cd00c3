/*
 * Displays one attendance record received as a Parcelable extra. initData stores the Attend in
 * mAttend, then loadData fills the small icon and the text fields, and loadImg fills the large
 * picture, both from the same icon string. The icon click listener set up in initViews also reads
 * mAttend, so it works only after initData has stored the record. Tapping the icon hands that
 * string to PictureDisplayActivity.
 */
package com.telrevan.hengchengshi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Attend;
import com.telrevan.hengchengshi.util.DateUtils;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AttendDetailActivity extends BaseActivity {
    private ImageView ivImg;
    private TextView mSchoolName, mTime, mSignTime, mBabyName, mBabyState;
    private ImageView mIcon;
    /**
     * Record being shown. It is set only in initData from the "attendInfo" extra, and every loader
     * and the icon click handler read it.
     */
    private Attend mAttend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_detail);
    }

    @Override
    public void initViews() {
        ((BaseTitle) findViewById(R.id.baseTitle)).setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        ivImg = (ImageView) findViewById(R.id.iv_pic);
        mIcon = (ImageView) findViewById(R.id.icon);
        mSchoolName = (TextView) findViewById(R.id.school_name);
        mTime = (TextView) findViewById(R.id.time);
        mBabyName = (TextView) findViewById(R.id.baby_name);
        mBabyState = (TextView) findViewById(R.id.baby_state);
        mSignTime = (TextView) findViewById(R.id.sign_time);

        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the raw icon string under "picInfo", in whatever form loadData recognised
                // it.
                intent.putExtra("picInfo", mAttend.getIconurl());
                intent.setClass(AttendDetailActivity.this, PictureDisplayActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // getExtras() must be non-null and must hold an Attend under "attendInfo", because
        // everything below reads mAttend directly.
        mAttend = getIntent().getExtras().getParcelable("attendInfo");
        loadData();
        loadImg();
    }

    private void loadImg(){
        String pic = mAttend.getIconurl();
        // Branches on the string's form as loadData does, but with no resize, so the large view
        // shows the picture behind the app icon placeholder.
        if (TextUtils.isEmpty(pic)) {
            ivImg.setImageResource(R.drawable.app_icon_normal);
        } else if (pic.indexOf("http://") != -1 || pic.indexOf("https://") != -1) {
            Picasso.with(getApplicationContext()).load(pic)
                    .placeholder(R.drawable.app_icon_normal).into(ivImg);
        } else if (RegexpUtils.isNumber(pic)) {
            Picasso.with(getApplicationContext()).load(Integer.parseInt(pic))
                    .placeholder(R.drawable.app_icon_normal).into(ivImg);
        } else {
            Picasso.with(getApplicationContext()).load(new File(pic))
                    .placeholder(R.drawable.app_icon_normal).into(ivImg);
        }
    }

    private void loadData() {

        String image = mAttend.getIconurl();
        if (!TextUtils.isEmpty(image)) {
            if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                Picasso.with(getApplicationContext()).load(image)
                        .placeholder(R.drawable.app_icon_normal).centerInside()
                        .resize(200, 200).into(mIcon);
            } else if (RegexpUtils.isNumber(image)) {
                Picasso.with(getApplicationContext()).load(Integer.parseInt(image))
                        .placeholder(R.drawable.app_icon_normal).centerInside()
                        .resize(200, 200).into(mIcon);
            } else {
                Picasso.with(getApplicationContext()).load(new File(image))
                        .placeholder(R.drawable.app_icon_normal).centerInside()
                        .resize(200, 200).into(mIcon);
            }
        } else {
            // With no icon string, the app icon is set directly and no load is started.
            mIcon.setImageResource(R.drawable.app_icon_normal);
        }

        if (!TextUtils.isEmpty(mAttend.getSchoolname())) {
            mSchoolName.setText(mAttend.getSchoolname());
        }

        // The same timestamp appears twice: only hour and minute here, and date plus time in the
        // sign-in line below.
        if (!TextUtils.isEmpty(mAttend.getTime())) {
            mTime.setText(DateUtils.stampToDate(mAttend.getTime(),"HH:mm"));
        }

        if (!TextUtils.isEmpty(mAttend.getChildname())) {
            mBabyName.setText("宝宝名称: " + mAttend.getChildname());
        }

        if (!TextUtils.isEmpty(mAttend.getTime())) {
            mSignTime.setText("签到时间: " + DateUtils.stampToDate(mAttend.getTime(),"yyyy-MM-dd HH:mm"));
        }

        // 0-签到失败 1-签到成功
        switch (mAttend.getState()) {
            // Any state other than 0 or 1 leaves the status label with the text and colour it
            // already had from the layout.
            case 0:
                mBabyState.setText("宝宝状态: " + "签到失败");
                mBabyState.setTextColor(Color.RED);
                break;
            case 1:
                mBabyState.setText("宝宝状态: " + "签到成功");
                mBabyState.setTextColor(getResources().getColor(R.color.textColor));
                break;
        }
    }
}
