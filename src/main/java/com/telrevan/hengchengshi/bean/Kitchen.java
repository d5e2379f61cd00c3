/*
 * Holds one sunshine-kitchen post and implements Parcelable so it can be passed in Intents or
 * Bundles. The id goes through the Parcel as an int and the five text fields as strings. The
 * Parcel constructor and writeToParcel use the same order, and nothing can be changed once the
 * object is built.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阳光厨房条目：图片、标题、发布时间戳、简介和正文
 */
public class Kitchen implements Parcelable {
    private int id;
    private String imageurl;
    private String title;
    private String createtime;
    private String brief;
    private String content;

    /**
     * Mirrors writeToParcel: id, imageurl, title, createtime, brief, content.
     */
    protected Kitchen(Parcel in) {
        id = in.readInt();
        imageurl = in.readString();
        title = in.readString();
        createtime = in.readString();
        brief = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageurl);
        dest.writeString(title);
        dest.writeString(createtime);
        dest.writeString(brief);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild a Kitchen, or an array of them, from a Parcel.
     */
    public static final Creator<Kitchen> CREATOR = new Creator<Kitchen>() {
        @Override
        public Kitchen createFromParcel(Parcel in) {
            return new Kitchen(in);
        }

        @Override
        public Kitchen[] newArray(int size) {
            return new Kitchen[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getBrief() {
        return brief;
    }

    public String getContent() {
        return content;
    }
}
