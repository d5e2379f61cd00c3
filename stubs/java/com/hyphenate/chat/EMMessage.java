// Stand-in for the Hyphenate IM SDK message: text messages of single and group chats.
package com.hyphenate.chat;

/**
 * Carries only a text body and two chat types, while the SDK's own message also has image, voice
 * and other bodies; copyForReceiver gives the receiving side a copy marked unread with SUCCESS
 * status.
 */
public class EMMessage {
    public enum ChatType { Chat, GroupChat }

    public enum Status { SUCCESS, FAIL, CREATE }

    long msgTime;
    Status status = Status.CREATE;
    private final String from;
    private final String to;
    private final EMTextMessageBody body;
    private ChatType chatType = ChatType.Chat;
    private boolean unread;

    private EMMessage(String from, String to, EMTextMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, new EMTextMessageBody(content));
    }

    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(from, to, body);
        copy.msgTime = msgTime;
        copy.chatType = chatType;
        copy.unread = true;
        copy.status = Status.SUCCESS;
        return copy;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Status status() {
        return status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
