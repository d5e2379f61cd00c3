/*
 * Shows one contact passed in the "friendInfo" Parcelable extra and drives a single button from
 * that contact's isFriend flag. When the flag is "1", the button opens ChatRoomActivity; any other
 * value makes it send an add-friend request to /comm/addbatch. A LocalBroadcastManager receiver
 * watches for friendship changes about this same contact, updates the shared Person and relabels
 * the button. The receiver is registered in initData and removed in onDestroy.
 */
package com.telrevan.hengchengshi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.bean.Person;
import com.telrevan.hengchengshi.bean.result.Result;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.ToastUtil;
import com.telrevan.hengchengshi.util.http.IReqCallBack;
import com.telrevan.hengchengshi.view.BaseTitle;
import com.telrevan.hengchengshi.view.CircleImageView;
import com.squareup.picasso.Picasso;

/**
 * 联系人详情
 * 如果已经是好友则是“发消息”，如果不是则是“添加”
 */

public class FriendDetailActivity extends BaseActivity {
    private CircleImageView mIcon;
    private TextView mNick, mPhone;
    private Button mAdd;
    /**
     * Shared by the click listener and the broadcast receiver; the receiver rewrites its isFriend
     * value, and later clicks read that updated value.
     */
    private Person mPerson;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);
    }

    @Override
    public void initViews() {
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        baseTitle.setOnBackClickListener(new BaseTitle.CallBack() {
            @Override
            public void onClick() {
                FriendDetailActivity.this.finish();
            }
        });

        mIcon = (CircleImageView) findViewById(R.id.user_icon);
        mNick = (TextView) findViewById(R.id.user_nick);
        mPhone = (TextView) findViewById(R.id.user_phone);
        mAdd = (Button) findViewById(R.id.btn_add);
    }

    @Override
    public void initData() {
        // Each text or image field below is applied only when non-empty, so the layout's defaults
        // remain for missing values.
        mPerson = getIntent().getParcelableExtra("friendInfo");
        if (!TextUtils.isEmpty(mPerson.getImageurl())) {
            // The avatar falls back to the app icon while loading or on error, and is scaled to
            // fit inside 300x300.
            Picasso.with(getApplicationContext())
                    .load(mPerson.getImageurl())
                    .placeholder(R.drawable.app_icon_normal)
                    .error(R.drawable.app_icon_normal)
                    .centerInside()
                    .resize(300, 300)
                    .into(mIcon);
        }

        if (!TextUtils.isEmpty(mPerson.getNick())) {
            mNick.setText(mPerson.getNick());
        }

        if (!TextUtils.isEmpty(mPerson.getUsername())) {
            mPhone.setText(mPerson.getUsername());
        }

        // Only the exact string "1" counts as a friend; null, empty, "0" or any other value shows
        // the add label.
        if (!TextUtils.isEmpty(mPerson.getIsFriend()) && TextUtils.equals("1", mPerson.getIsFriend())) {
            mAdd.setText("发消息");
        } else {
            mAdd.setText("添加好友");
        }

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is re-checked at click time rather than read from the label, so updates
                // from the receiver decide the action. The chat screen receives the contact's
                // username under the "userId" key.
                if (!TextUtils.isEmpty(mPerson.getIsFriend()) && TextUtils.equals("1", mPerson.getIsFriend())) {
                    Intent intent = new Intent(getApplicationContext(), ChatRoomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", mPerson.getUsername());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    batchAddFriend(mPerson.getUsername());
                }
            }
        });

        registerBroadcastReceiver();
    }

    /**
     * 添加好友
     */
    private void batchAddFriend(String username) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The current user's phone from MyApplication.user is sent as "username", and the single
        // target as "friend_usernames". Status 0 closes this screen; any other status shows the
        // server's message.
        params.put("username", MyApplication.user.getPhone());
        params.put("friend_usernames", username);
        mRequestManager.requestPostByAsynWithForm(C.getCompletePath("/comm/addbatch"),
                getLocalClassName(),
                params,
                new IReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        Result batchResult = GsonUtil.GsonToBean(result, Result.class);
                        if (batchResult.getStatus() == 0) {
                            ToastUtil.showToast("添加成功");
                            finish();
                        } else {
                            ToastUtil.showToast(batchResult.getMsg());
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

    /**
     * 监听添加，删除好友
     */
    private void registerBroadcastReceiver() {
        // The filter takes three actions, but the receiver then acts only on intents whose
        // "username" extra matches this contact.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_new_notify");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String username = intent.getStringExtra("username");
                String nick = intent.getStringExtra("nick");
                if (TextUtils.equals(username, mPerson.getUsername())) {
                    // The nested "action" extra decides the change: "action_pass" marks the
                    // contact as a friend, "action_delete" clears the flag and shows a toast with
                    // the sender's nick, and any other value is ignored.
                    switch (intent.getStringExtra("action")) {
                        case "action_pass":
                            // 添加好友
                            mPerson.setIsFriend("1");
                            mAdd.setText("发消息");
                            break;
                        case "action_delete":
                            // 删除好友
                            mPerson.setIsFriend("0");
                            mAdd.setText("添加好友");

                            ToastUtil.showToast(nick + "已和您解除好友关系");
                            break;
                    }
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration happened, which covers the case where initData never
        // ran.
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }
}
