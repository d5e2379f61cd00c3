/*
 * Attendance data holder with string fields plus an int state. It implements Parcelable, so it can
 * be written to a Parcel by writeToParcel and rebuilt from one by CREATOR.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Attend implements Parcelable{
    private String id;
    private String childname;
    private String iconurl;
    private String time;
    private String pushtime;
    private String schoolname;
    private int state;
    private String card;

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings, the int state,
     * then card. Reordering either side would shift values into the wrong fields.
     */
    protected Attend(Parcel in) {
        id = in.readString();
        childname = in.readString();
        iconurl = in.readString();
        time = in.readString();
        pushtime = in.readString();
        schoolname = in.readString();
        state = in.readInt();
        card = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up this static field to rebuild instances and arrays.
     * The constructor is protected, so code in other packages can only get an Attend through it or
     * through a subclass.
     */
    public static final Creator<Attend> CREATOR = new Creator<Attend>() {
        @Override
        public Attend createFromParcel(Parcel in) {
            return new Attend(in);
        }

        @Override
        public Attend[] newArray(int size) {
            return new Attend[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPushtime() {
        return pushtime;
    }

    public void setPushtime(String pushtime) {
        this.pushtime = pushtime;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(childname);
        dest.writeString(iconurl);
        dest.writeString(time);
        dest.writeString(pushtime);
        dest.writeString(schoolname);
        // The state is written as an int between strings, so the read side must call readInt at
        // the same point.
        dest.writeInt(state);
        dest.writeString(card);
    }
}
