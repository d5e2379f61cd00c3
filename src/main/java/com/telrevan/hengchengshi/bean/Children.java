/*
 * Holds one of a parent's children as eight strings, and implements Parcelable so it can travel
 * inside Intents or Bundles. writeToParcel and the Parcel constructor handle the fields in the
 * same order. Parcel values carry no names and are read back strictly by position, so that order
 * must match.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家长的孩子：姓名、性别、关系、学校、班级和考勤卡号
 */
public class Children implements Parcelable {
    private String nick;
    private String sex;
    private String relation;
    private String schoolname;
    private String classname;
    private String classes;
    private String classid;
    private String cardno;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field has to go at
     * the same place in both.
     */
    protected Children(Parcel in) {
        nick = in.readString();
        sex = in.readString();
        relation = in.readString();
        schoolname = in.readString();
        classname = in.readString();
        classes = in.readString();
        classid = in.readString();
        cardno = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nick);
        dest.writeString(sex);
        dest.writeString(relation);
        dest.writeString(schoolname);
        dest.writeString(classname);
        dest.writeString(classes);
        dest.writeString(classid);
        dest.writeString(cardno);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<Children> CREATOR = new Creator<Children>() {
        @Override
        public Children createFromParcel(Parcel in) {
            return new Children(in);
        }

        @Override
        public Children[] newArray(int size) {
            return new Children[size];
        }
    };

    public String getNick() {
        return nick;
    }

    public String getSex() {
        return sex;
    }

    public String getRelation() {
        return relation;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getClassname() {
        return classname;
    }

    public String getClasses() {
        return classes;
    }

    public String getClassid() {
        return classid;
    }

    /**
     * Exposes cardno under the shorter name getCard.
     */
    public String getCard() {
        return cardno;
    }
}
