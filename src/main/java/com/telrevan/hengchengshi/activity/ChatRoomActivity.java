/*
 * Hosts a one-to-one or group chat by placing a UserChatFragment in the container and giving it
 * this activity's intent extras, where "userId" names the peer or the group. A static
 * activityInstance points at the live screen from initViews until onDestroy. A local broadcast
 * receiver registered in initData closes the screen when a friend relationship is removed. Back
 * presses go to the fragment and permission results go to the shared PermissionsManager. Group
 * creation results arrive through onActivityResult, which opens a chat for the new group, or as
 * mHandler messages posted by createGroup's worker thread.
 */
package com.telrevan.hengchengshi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.fragment.UserChatFragment;
import com.telrevan.hengchengshi.util.DialogUtil;
import com.telrevan.hengchengshi.util.PermissionUtil.PermissionsManager;
import com.telrevan.hengchengshi.util.SoftHideKeyBoardUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 聊天界面
 */
public class ChatRoomActivity extends BaseActivity {

    /**
     * These serve both as the message codes createGroup posts and as the value of the "resultCode"
     * extra that onActivityResult checks.
     */
    public static final int GROUP_CREATE_SUCCESS = 10001;
    public static final int GROUP_CREATE_FAILD = 10002;

    private EaseChatFragment chatFragment;
    /**
     * Static handle to the current screen. It is set in initViews and cleared in onDestroy, unless a
     * newer chat screen holds it by then.
     */
    public static ChatRoomActivity activityInstance;
    private String toChatUsername;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private String mGroupOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A chat opened for another peer may already have taken the handle.
        if (activityInstance == this) {
            activityInstance = null;
        }
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // enter to chat activity when click notification bar, here make sure only one chat activity
        String username = intent.getStringExtra("userId");
        // If the intent is for the same peer, this instance is kept. For a different peer, this
        // one is closed and the new intent is launched, so only one chat screen remains.
        // toChatUsername must already be set by initViews for this comparison.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen is left entirely to the fragment's back
        // handling.
        chatFragment.onBackPressed();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result goes to the shared PermissionsManager, whatever the requestCode.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void initViews() {
        activityInstance = this;
        // get user id or group id
        toChatUsername = getIntent().getExtras().getString("userId");
        mGroupOwner = getIntent().getStringExtra("groupOwner");
        chatFragment = new UserChatFragment();
        //pass parameters to chat fragment
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        SoftHideKeyBoardUtil.assistActivity(this);

    }

    @Override
    public void initData() {
        registerBroadcastReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // new group
                case 1001:
                    // A missing "resultCode" extra defaults to GROUP_CREATE_FAILD, which falls
                    // into the default branch and does nothing.
                    switch (intent.getIntExtra("resultCode", GROUP_CREATE_FAILD)) {
                        case GROUP_CREATE_SUCCESS:
                            String groupId = intent.getStringExtra("groupId");
                            String groupOwner = intent.getStringExtra("groupOwner");
                            mToast.showToast("创建群成功");
                            // Opens the new group as a chat, as CHATTYPE_GROUP with the group id
                            // passed as "userId". The owner is passed too, so goGroupDetail can
                            // forward it later.
                            Intent chatIntent = new Intent(getApplicationContext(), ChatRoomActivity.class);
                            chatIntent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                            chatIntent.putExtra("userId", groupId);
                            chatIntent.putExtra("groupOwner", groupOwner);
                            startActivity(chatIntent);
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // These three actions only decide which broadcasts are delivered. onReceive branches on
        // the "action" extra, not on intent.getAction().
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_new_notify");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("action");
                // Only "action_delete" for this chat's peer is handled: it shows the removed
                // friend's nick and closes this chat. All other values are ignored.
                switch (action) {
                    // 解除好友
                    case "action_delete":
                        if (!toChatUsername.equals(intent.getStringExtra("username"))) break;
                        String nick = intent.getStringExtra("nick");
                        mToast.showToast(nick + "已和您解除好友关系");
                        finish();
                        break;
                }
            }
        };

        // Unregistered in onDestroy, where both fields are null-checked in case initData never
        // ran.
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 创建群聊
     *
     * @param members 需要邀请的id
     */
    private void createGroup(String[] members) {
        DialogUtil.showLoadingDialog(ChatRoomActivity.this, "正在创建群组...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String groupName = mApplication.user.getNick() + "的群聊";
                String desc = "";
                try {
                    //创建	群组
                    EMGroupOptions option = new EMGroupOptions();
                    // Sets a limit of 200 members, lets invitees join without confirming, and uses
                    // a style that lets anyone join.
                    option.maxUsers = 200;
                    option.inviteNeedConfirm = false;

                    String reason = getString(R.string.invite_join_group);
                    // The invitation text is the current user id, then the invite_join_group
                    // string, then the group name.
                    reason = EMClient.getInstance().getCurrentUser() + reason + groupName;

                    option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
                    // Blocking network call, which is why this runs on a worker thread. On success
                    // the EMGroup is sent in message.obj with GROUP_CREATE_SUCCESS. On
                    // HyphenateException only GROUP_CREATE_FAILD is sent.
                    EMGroup group = EMClient.getInstance().groupManager().createGroup(groupName, desc, members, reason, option);

                    Message message = mHandler.obtainMessage();
                    message.obj = group;
                    message.what = GROUP_CREATE_SUCCESS;
                    mHandler.sendMessage(message);
                } catch (HyphenateException e) {
                    Message message = mHandler.obtainMessage();
                    message.what = GROUP_CREATE_FAILD;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    public void goGroupDetail() {
        Intent intent = new Intent(getApplicationContext(), GroupDetailActivity.class);
        // toChatUsername is passed as the group id, so this fits group chats. The fragment's
        // current title is sent as the group name.
        intent.putExtra("groupId", toChatUsername);
        intent.putExtra("groupOwner", mGroupOwner);
        intent.putExtra("groupName", chatFragment.titleBar.getTitle());
        startActivity(intent);
    }
}
