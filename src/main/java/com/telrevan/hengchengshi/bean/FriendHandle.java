/*
 * Holds a friend request or a candidate friend. It can be parcelled between screens together with
 * its local checked flag, which writeToParcel stores as one byte. Besides the Parcel constructor,
 * the empty constructor leaves state at its "0" default. The four-argument constructor overwrites
 * state with whatever it is given, null included.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友请求/待添加好友：头像、昵称、用户名（手机号）、处理状态（"0"待处理，"1"已处理）；checked只在本地勾选用
 */
public class FriendHandle implements Parcelable {
    private String imageurl;
    private String nick;
    private String username;
    private String state = "0";
    private boolean checked;

    public FriendHandle() {
    }

    public FriendHandle(String imageurl, String nick, String username, String state) {
        this.imageurl = imageurl;
        this.nick = nick;
        this.username = username;
        this.state = state;
    }

    /**
     * Reads back in the order writeToParcel writes: four strings, then the checked byte.
     */
    protected FriendHandle(Parcel in) {
        imageurl = in.readString();
        nick = in.readString();
        username = in.readString();
        state = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageurl);
        dest.writeString(nick);
        dest.writeString(username);
        dest.writeString(state);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendHandle> CREATOR = new Creator<FriendHandle>() {
        @Override
        public FriendHandle createFromParcel(Parcel in) {
            return new FriendHandle(in);
        }

        @Override
        public FriendHandle[] newArray(int size) {
            return new FriendHandle[size];
        }
    };

    public String getImageurl() {
        return imageurl;
    }

    public String getNick() {
        return nick;
    }

    public String getUsername() {
        return username;
    }

    public String getState() {
        return state;
    }

    /**
     * Lets a request be marked handled, for example from "0" to "1", on this object only.
     */
    public void setState(String state) {
        this.state = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
