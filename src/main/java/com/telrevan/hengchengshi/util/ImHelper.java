/*
 * Singleton bridge to the IM SDK. init registers contact, group and message listeners once, and
 * each callback becomes a local broadcast on one of three actions. The broadcast carries an
 * "action" extra and, when a username is known, the peer's nick and avatar looked up in
 * mContactList. Broadcasts are dropped until init has set appContext. They go out on the Looper
 * given to initHandler if one was set, otherwise on the callback's thread. setContactList replaces
 * the shared profile map, UserProfileManager adds the current user's own entry to it, and logout
 * clears it.
 */
package com.telrevan.hengchengshi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.easeui.domain.EaseUser;
import com.telrevan.hengchengshi.global.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信帮助类：登录、注销、联系人资料，并把联系人/群组/消息的变化以本地广播通知各界面
 */
public class ImHelper {
    /**
     * Receivers tell the three channels apart: contact changes, group changes, and new messages or
     * friend invitations.
     */
    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANGED = "action_group_changed";
    public static final String ACTION_NEW_NOTIFY = "action_new_notify";

    private static ImHelper instance;

    // 联系人资料，key为环信用户名(手机号)
    public Map<String, EaseUser> mContactList = Collections.synchronizedMap(new LinkedHashMap<String, EaseUser>());

    private Context appContext;
    private Handler mHandler;
    /**
     * Set through setCurrentUserName; while it is null, getCurrentUserName falls back to the SDK's
     * logged-in user.
     */
    private String currentUserName;
    private final UserProfileManager userProfileManager = new UserProfileManager();

    /**
     * Synchronized, so threads racing on first use get a single instance.
     */
    public static synchronized ImHelper getInstance() {
        if (instance == null) {
            instance = new ImHelper();
        }
        return instance;
    }

    /**
     * 初始化：注册联系人、群组和消息监听
     */
    public void init(Context context) {
        // Captured before appContext is assigned. Later calls only refresh the context and return,
        // so the listeners are registered once and no event is broadcast twice.
        boolean first = appContext == null;
        appContext = context.getApplicationContext();
        if (!first) {
            return;
        }
        EMClient.getInstance().contactManager().setContactListener(new ContactListener());
        EMClient.getInstance().groupManager().addGroupChangeListener(new GroupListener());
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Only the first message's sender is named, so a batch from several senders yields
                // one refresh that names just one of them.
                sendBroadcast(ACTION_NEW_NOTIFY, "action_refresh", messages.get(0).getFrom());
            }
        });
    }

    /**
     * 监听回调所在线程不定，广播经此Handler在该Looper上发出
     */
    public void initHandler(Looper looper) {
        // Without this call, broadcasts are sent on whatever thread the SDK callback runs on.
        mHandler = new Handler(looper);
    }

    public void login(String username, String password, EMCallBack callBack) {
        EMClient.getInstance().login(username, password, callBack);
    }

    public void logout(boolean unbindDeviceToken, final EMCallBack callBack) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The map is cleared only on success; on error, the map and the name stay as they
                // were.
                mContactList.clear();
                currentUserName = null;
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callBack != null) {
                    callBack.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callBack != null) {
                    callBack.onProgress(progress, status);
                }
            }
        });
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public String getCurrentUserName() {
        // A name set explicitly wins over the SDK's; after logout resets it to null, the SDK's
        // value is used again.
        return currentUserName != null ? currentUserName : EMClient.getInstance().getCurrentUser();
    }

    public Map<String, EaseUser> getContactList() {
        return mContactList;
    }

    public void setContactList(Map<String, EaseUser> contactList) {
        // clear and putAll are two separate calls. Holding the synchronized map's own lock makes
        // the swap atomic for other users of the map, so none of them sees a half-filled map.
        synchronized (mContactList) {
            mContactList.clear();
            mContactList.putAll(contactList);
        }
        // 联系人列表只含他人，当前用户自己的资料需重新放回
        userProfileManager.asyncGetCurrentUserInfo();
    }

    /**
     * 删除与某人的会话及其消息
     */
    public void deleteConversation(String username, Context context) {
        // Passing true also deletes the conversation's stored messages.
        EMClient.getInstance().chatManager().deleteConversation(username, true);
        sendBroadcast(ACTION_NEW_NOTIFY, "action_refresh", username);
    }

    /**
     * 删除全部会话
     */
    public void deleteAllConversationList() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        // The keys are copied first because deleting conversations changes the map being iterated.
        for (String id : new ArrayList<>(conversations.keySet())) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
        // With a null username, the broadcast carries only the action extra.
        sendBroadcast(ACTION_NEW_NOTIFY, "action_refresh", null);
    }

    /**
     * 发送本地广播：action为界面据以区分变化的附加值，另带对方的username、nick、imageUrl
     */
    private void sendBroadcast(String broadcastAction, String action, String username) {
        // Events that arrive before init are dropped, not queued.
        if (appContext == null) {
            return;
        }
        final Intent intent = new Intent(broadcastAction);
        intent.putExtra("action", action);
        if (username != null) {
            EaseUser user = mContactList.get(username);
            intent.putExtra("username", username);
            // The nick falls back to the username and imageUrl to "" when the contact or its
            // fields are missing, so receivers always get non-null strings.
            intent.putExtra("nick", user != null && user.getNickname() != null ? user.getNickname() : username);
            intent.putExtra("imageUrl", user != null && user.getAvatar() != null ? user.getAvatar() : "");
        }
        // The intent is final so that this Runnable can send it later on the handler's thread.
        Runnable send = new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        };
        if (mHandler != null) {
            mHandler.post(send);
        } else {
            send.run();
        }
    }

    /**
     * 好友变化：收到请求(action_add)、请求被同意(action_pass)、被删除(action_delete)
     */
    private class ContactListener implements EMContactListener {
        @Override
        public void onContactAdded(String username) {
            sendBroadcast(ACTION_CONTACT_CHANGED, "action_refresh", username);
        }

        @Override
        public void onContactDeleted(String username) {
            sendBroadcast(ACTION_CONTACT_CHANGED, "action_delete", username);
        }

        @Override
        public void onContactInvited(String username, String reason) {
            // Invitations go out on ACTION_NEW_NOTIFY, the channel that message events use, not on
            // ACTION_CONTACT_CHANGED.
            sendBroadcast(ACTION_NEW_NOTIFY, "action_add", username);
        }

        @Override
        public void onFriendRequestAccepted(String username) {
            sendBroadcast(ACTION_CONTACT_CHANGED, "action_pass", username);
        }

        @Override
        public void onFriendRequestDeclined(String username) {
            // A declined request is reported as a plain refresh, the same as an added contact.
            sendBroadcast(ACTION_CONTACT_CHANGED, "action_refresh", username);
        }
    }

    /**
     * 群组变化：被移出、群解散、被拉入群等，通知刷新
     */
    private class GroupListener implements EMGroupChangeListener {
        /**
         * Every group event maps to this one broadcast, which carries no username or group id, so
         * receivers can only reload everything.
         */
        private void changed() {
            sendBroadcast(ACTION_GROUP_CHANGED, "action_refresh", null);
        }

        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) { changed(); }
        public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) { changed(); }
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) { changed(); }
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) { changed(); }
        public void onInvitationAccepted(String groupId, String invitee, String reason) { changed(); }
        public void onInvitationDeclined(String groupId, String invitee, String reason) { changed(); }
        public void onUserRemoved(String groupId, String groupName) { changed(); }
        public void onGroupDestroyed(String groupId, String groupName) { changed(); }
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) { changed(); }
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) { changed(); }
        public void onMuteListRemoved(String groupId, List<String> mutes) { changed(); }
        public void onAdminAdded(String groupId, String administrator) { changed(); }
        public void onAdminRemoved(String groupId, String administrator) { changed(); }
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) { changed(); }
        public void onMemberJoined(String groupId, String member) { changed(); }
        public void onMemberExited(String groupId, String member) { changed(); }
        public void onAnnouncementChanged(String groupId, String announcement) { changed(); }
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) { changed(); }
        public void onSharedFileDeleted(String groupId, String fileId) { changed(); }
    }

    /**
     * 当前用户资料：昵称与头像，存入联系人资料供聊天界面显示
     */
    public class UserProfileManager {
        private EaseUser currentUser() {
            // Gets or creates the current user's entry. Because setContactList clears the map,
            // this is what puts the entry back afterwards.
            String username = getCurrentUserName();
            EaseUser user = mContactList.get(username);
            if (user == null) {
                user = new EaseUser(username);
                mContactList.put(username, user);
            }
            return user;
        }

        public void updateCurrentUserNickName(String nickname) {
            currentUser().setNickname(nickname);
            // The same nickname is also passed to the SDK's push manager.
            EMClient.getInstance().pushManager().updatePushNickname(nickname);
        }

        /**
         * 取当前登录用户的资料(登录时服务器返回并保存的用户信息)
         */
        public void asyncGetCurrentUserInfo() {
            // Both a logged-in app user and an IM user name are needed; otherwise nothing changes.
            if (MyApplication.user == null || getCurrentUserName() == null) {
                return;
            }
            // Runs on the caller's thread, copying nick and imageurl from MyApplication.user into
            // the current user's map entry.
            EaseUser user = currentUser();
            user.setNickname(MyApplication.user.getNick());
            user.setAvatar(MyApplication.user.getImageurl());
        }
    }
}
