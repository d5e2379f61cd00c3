// Stand-in for the Hyphenate IM SDK client (hyphenate-chat 3.x): the served SDK needs Android-ABI
// native libraries and the vendor's cloud, so this client works against the in-process EMCloud.
// One user is logged in at a time; the cloud's events for that user reach the listeners here.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private Context context;
    private EMOptions options = new EMOptions();
    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);
    final List<EMMessageListener> messageListeners = new ArrayList<>();
    final List<EMGroupChangeListener> groupListeners = new ArrayList<>();
    EMContactListener contactListener;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public void login(String username, String password, EMCallBack callBack) {
        if (username == null || username.isEmpty()) {
            callBack.onError(101, "invalid user name");
            return;
        }
        // Unlike the real IM, which refuses a user name never registered with it, a name unknown
        // to EMCloud is registered here on its first login with the password given.
        if (!EMCloud.get().checkLogin(username, password)) {
            callBack.onError(202, "invalid password");
            return;
        }
        currentUser = username;
        chatManager.drop();
        groupManager.drop();
        // The callback runs on the caller's thread before login returns, unlike the SDK, which
        // logs in on a background thread and calls back there.
        callBack.onSuccess();
        deliverPending();
    }

    /**
     * unbindToken is ignored here; in the SDK it decides whether the device's push token is
     * unbound from the account on logout.
     */
    public void logout(boolean unbindToken, EMCallBack callBack) {
        dropSession();
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    void dropSession() {
        currentUser = null;
        chatManager.drop();
        groupManager.drop();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    String user() throws com.hyphenate.exceptions.HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new com.hyphenate.exceptions.HyphenateException(201, "user not login");
        }
        return user;
    }

    /** Hands the cloud's waiting events of the logged-in user to the listeners. */
    void deliverPending() {
        String user = currentUser;
        if (user == null) {
            return;
        }
        for (EMCloud.Event event : EMCloud.get().takeEvents(user)) {
            event.deliver(this);
        }
    }

    void contactEvent(int kind, String username, String reason) {
        EMContactListener l = contactListener;
        if (l == null) {
            return;
        }
        switch (kind) {
            case 1: l.onContactAdded(username); break;
            case 2: l.onContactDeleted(username); break;
            case 3: l.onContactInvited(username, reason); break;
            case 4: l.onFriendRequestAccepted(username); break;
            default: l.onFriendRequestDeclined(username); break;
        }
    }

    void groupEvent(int kind, String... args) {
        List<EMGroupChangeListener> ls;
        synchronized (groupListeners) {
            ls = new ArrayList<>(groupListeners);
        }
        groupManager.drop();
        for (EMGroupChangeListener l : ls) {
            switch (kind) {
                case 1: l.onAutoAcceptInvitationFromGroup(args[0], args[1], args[2]); break;
                case 2: l.onUserRemoved(args[0], args[1]); break;
                case 3: l.onGroupDestroyed(args[0], args[1]); break;
                case 4: l.onMemberJoined(args[0], args[1]); break;
                case 5: l.onMemberExited(args[0], args[1]); break;
                default: l.onRequestToJoinReceived(args[0], args[1], args[2], args[3]); break;
            }
        }
    }

    void messageEvent(EMMessage message) {
        List<EMMessageListener> ls;
        synchronized (messageListeners) {
            ls = new ArrayList<>(messageListeners);
        }
        for (EMMessageListener l : ls) {
            l.onMessageReceived(Collections.singletonList(message));
        }
    }
}
