// Stand-in for the EaseUI kit's user (com.hyphenate.easeui.domain.EaseUser): an IM user name with the
// nickname and avatar shown for it. Parcelable as itself, so lists of it survive an Intent.
package com.hyphenate.easeui.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class EaseUser implements Parcelable {
    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }

    public static final Creator<EaseUser> CREATOR = new Creator<EaseUser>() {
        @Override
        public EaseUser createFromParcel(Parcel in) {
            EaseUser user = new EaseUser(in.readString());
            user.nickname = in.readString();
            user.avatar = in.readString();
            return user;
        }

        @Override
        public EaseUser[] newArray(int size) {
            return new EaseUser[size];
        }
    };
}
