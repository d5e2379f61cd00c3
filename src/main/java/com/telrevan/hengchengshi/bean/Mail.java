/*
 * Holds one mailbox message and round-trips it through a Parcel. The Parcel constructor and
 * writeToParcel both handle id, nick, content, createtime and reply in that order. All values are
 * strings and none can be changed once the object is built.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 校长信箱的邮件, passed to the detail screen as a Parcelable. createtime is a millisecond
 * timestamp; reply is the school's answer, empty while there is none.
 */
public class Mail implements Parcelable {
    private String id;
    private String nick;
    private String content;
    private String createtime;
    private String reply;

    /**
     * The read order must match writeToParcel exactly, or the values land in the wrong fields.
     */
    protected Mail(Parcel in) {
        id = in.readString();
        nick = in.readString();
        content = in.readString();
        createtime = in.readString();
        reply = in.readString();
    }

    public static final Creator<Mail> CREATOR = new Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            return new Mail(in);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };

    public String getNick() {
        return nick;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    /**
     * MailAdapter treats null and empty the same way through TextUtils.isEmpty and shows the
     * unanswered label for both.
     */
    public String getReply() {
        return reply;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nick);
        dest.writeString(content);
        dest.writeString(createtime);
        dest.writeString(reply);
    }
}
