/*
 * The "me" tab. initView wires six rows to this fragment as their click listener, and onClick maps
 * the clicked id to one activity. onResume fills the avatar and nickname from MyApplication.user.
 * Because loading happens only in onResume, initData and lazyLoad stay empty, and every return
 * from another screen shows the latest values.
 */
package com.telrevan.hengchengshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.CollectionActivity;
import com.telrevan.hengchengshi.activity.FeedBackActivity;
import com.telrevan.hengchengshi.activity.MailBoxActivity;
import com.telrevan.hengchengshi.activity.MyChildActivity;
import com.telrevan.hengchengshi.activity.SystemSettingActivity;
import com.telrevan.hengchengshi.activity.UserActivity;
import com.telrevan.hengchengshi.base.fragment.BaseFragment;
import com.telrevan.hengchengshi.view.CircleImageView;

/**
 * "我的" tab：头像与昵称，进入个人资料、我的孩子、我的收藏、园长信箱、意见反馈和设置
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView mIcon;
    private TextView mNick;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mIcon = (CircleImageView) view.findViewById(R.id.user_icon);
        mNick = (TextView) view.findViewById(R.id.nick);
        // All six rows share this fragment as their listener; onClick tells them apart by view id.
        view.findViewById(R.id.user_info).setOnClickListener(this);
        view.findViewById(R.id.my_child).setOnClickListener(this);
        view.findViewById(R.id.my_collection).setOnClickListener(this);
        view.findViewById(R.id.mailbox).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
    }

    /**
     * Nothing is loaded here; onResume fills the header each time the fragment resumes.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * The header is filled only when MyApplication.user is set; otherwise it keeps whatever it
     * showed before.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 从资料页返回时刷新头像和昵称
        if (mApplication.user != null) {
            mNick.setText(mApplication.user.getNick());
            // An empty imageurl skips Picasso, which rejects empty paths, and leaves the previous
            // image in place.
            if (!TextUtils.isEmpty(mApplication.user.getImageurl())) {
                // The app icon stands in while the image loads and when loading fails; the image
                // is center-cropped to a 100x100 square.
                Picasso.with(mActivity).load(mApplication.user.getImageurl())
                        .placeholder(R.drawable.app_icon_normal)
                        .error(R.drawable.app_icon_normal)
                        .centerCrop()
                        .resize(100, 100)
                        .into(mIcon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // target stays null for any id not listed below, so such a click does nothing.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.user_info:
                target = UserActivity.class;
                break;
            case R.id.my_child:
                target = MyChildActivity.class;
                break;
            case R.id.my_collection:
                target = CollectionActivity.class;
                break;
            case R.id.mailbox:
                target = MailBoxActivity.class;
                break;
            case R.id.feedback:
                target = FeedBackActivity.class;
                break;
            case R.id.setting:
                target = SystemSettingActivity.class;
                break;
        }
        if (target != null) {
            startActivity(new Intent(mActivity, target));
        }
    }
}
