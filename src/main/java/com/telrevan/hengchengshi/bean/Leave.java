/*
 * Holds one leave request as eight read-only strings and rebuilds it from a Parcel in the same
 * order writeToParcel writes it. The state code is text, so checks against it must compare strings
 * such as "1", not ints.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Leave request passed between components as a Parcelable. State: "0" pending, "1" approved,
 * "-1" refused, "2" revoked.
 */
public class Leave implements Parcelable {
    private String id;
    private String applyName;
    private String iconurl;
    private String starttime;
    private String endtime;
    private String createtime;
    private String applyReason;
    private String state;

    /**
     * Order must match writeToParcel field for field: id first, state last.
     */
    protected Leave(Parcel in) {
        id = in.readString();
        applyName = in.readString();
        iconurl = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        createtime = in.readString();
        applyReason = in.readString();
        state = in.readString();
    }

    public static final Creator<Leave> CREATOR = new Creator<Leave>() {
        @Override
        public Leave createFromParcel(Parcel in) {
            return new Leave(in);
        }

        @Override
        public Leave[] newArray(int size) {
            return new Leave[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getApplyReason() {
        return applyReason;
    }

    /**
     * Returns the raw string; null or a value outside the four listed codes is passed through
     * unchanged.
     */
    public String getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, so a new field must go at the same position
        // here and in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(applyName);
        dest.writeString(iconurl);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeString(createtime);
        dest.writeString(applyReason);
        dest.writeString(state);
    }
}
