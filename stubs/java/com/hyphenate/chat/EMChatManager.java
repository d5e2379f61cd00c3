// Stand-in for the Hyphenate IM SDK chat manager: the logged-in user's conversations in the
// in-process IM, sending text messages, and the message listeners.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    private Map<String, EMConversation> conversations;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    synchronized void drop() {
        conversations = null;
    }

    /** Opens the logged-in user's conversation store. */
    public synchronized void loadAllConversations() {
        String user = client.getCurrentUser();
        conversations = user == null ? null : EMCloud.get().conversationsOf(user);
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (this) {
            if (conversations == null) {
                loadAllConversations();
            }
            if (conversations == null) {
                return new LinkedHashMap<>();
            }
        }
        synchronized (EMCloud.get()) {
            return new LinkedHashMap<>(conversations);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean create) {
        String user = client.getCurrentUser();
        if (user == null) {
            return null;
        }
        EMCloud cloud = EMCloud.get();
        synchronized (cloud) {
            if (!create && !cloud.conversationsOf(user).containsKey(id)) {
                return null;
            }
            return cloud.conversation(user, id, type);
        }
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : getAllConversations().values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * The deleteMessages flag is ignored in this stub; in the SDK it decides whether the stored
     * messages are removed too.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String user = client.getCurrentUser();
        if (user == null) {
            return false;
        }
        EMCloud cloud = EMCloud.get();
        synchronized (cloud) {
            return cloud.conversationsOf(user).remove(id) != null;
        }
    }

    /** Sends the message; a refused one (not logged in, not a group member) gets the status FAIL. */
    public void sendMessage(EMMessage message) {
        try {
            client.user();
            // This stub completes synchronously and sets only the status, whereas the Hyphenate
            // SDK sends asynchronously and reports through the message's status callback.
            EMCloud.get().send(message);
            message.status = EMMessage.Status.SUCCESS;
        } catch (HyphenateException e) {
            message.status = EMMessage.Status.FAIL;
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        synchronized (client.messageListeners) {
            client.messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        synchronized (client.messageListeners) {
            client.messageListeners.remove(listener);
        }
    }
}
