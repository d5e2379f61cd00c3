/*
 * Holds one school news item and implements Parcelable so it can travel inside Intents or Bundles.
 * Every field except the int id is a string, including createtime and the isCollect flag.
 * setIsCollect is the only setter, so the collected state is the one value callers can change
 * after the object is built.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学校动态（新闻）：isCollect 为 "1" 表示当前用户已收藏
 */
public class Dynamic implements Parcelable {
    private int id;
    private String title;
    private String imageurl;
    private String brief;
    private String content;
    private String createtime;
    private String isCollect;

    /**
     * The order here and in writeToParcel must match: id as an int first, then six strings ending
     * with isCollect.
     */
    protected Dynamic(Parcel in) {
        id = in.readInt();
        title = in.readString();
        imageurl = in.readString();
        brief = in.readString();
        content = in.readString();
        createtime = in.readString();
        isCollect = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(imageurl);
        dest.writeString(brief);
        dest.writeString(content);
        dest.writeString(createtime);
        dest.writeString(isCollect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name when the item is read back out of an Intent or Bundle.
     */
    public static final Creator<Dynamic> CREATOR = new Creator<Dynamic>() {
        @Override
        public Dynamic createFromParcel(Parcel in) {
            return new Dynamic(in);
        }

        @Override
        public Dynamic[] newArray(int size) {
            return new Dynamic[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getBrief() {
        return brief;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getIsCollect() {
        return isCollect;
    }

    /**
     * Changes only this instance; a copy already rebuilt from a Parcel elsewhere keeps its old
     * value.
     */
    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }
}
