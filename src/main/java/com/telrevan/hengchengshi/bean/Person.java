/*
 * Holds one contact and parcels all six string fields, including the locally derived pinyin and
 * headerWord. A sorted list passed between screens therefore keeps its sort keys. pinyin and
 * headerWord can be filled in after construction through their setters. setIsFriend changes the
 * friend flag in place, for example from "0" to "1", on this instance only.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人/好友：昵称、头像、用户名（手机号）、是否好友（"1"是，"0"否）；拼音和首字母只在本地排序用
 */
public class Person implements Parcelable {
    private String nick;
    private String pinyin;
    private String headerWord;
    private String imageurl;
    private String username;
    private String isFriend;

    /**
     * Leaves every field null, sort keys included, until the setters run.
     */
    public Person() {
    }

    /**
     * Sets every field at once, including the two sort keys.
     */
    public Person(String nick, String pinyin, String headerWord, String imageurl, String username, String isFriend) {
        this.nick = nick;
        this.pinyin = pinyin;
        this.headerWord = headerWord;
        this.imageurl = imageurl;
        this.username = username;
        this.isFriend = isFriend;
    }

    /**
     * Read order mirrors writeToParcel: nick, pinyin, headerWord, imageurl, username, isFriend.
     */
    protected Person(Parcel in) {
        nick = in.readString();
        pinyin = in.readString();
        headerWord = in.readString();
        imageurl = in.readString();
        username = in.readString();
        isFriend = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nick);
        dest.writeString(pinyin);
        dest.writeString(headerWord);
        dest.writeString(imageurl);
        dest.writeString(username);
        dest.writeString(isFriend);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public String getNick() {
        return nick;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Null unless it was given to the six-argument constructor, read from a Parcel, or set through
     * setHeaderWord.
     */
    public String getHeaderWord() {
        return headerWord;
    }

    public void setHeaderWord(String headerWord) {
        this.headerWord = headerWord;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUsername() {
        return username;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }
}
