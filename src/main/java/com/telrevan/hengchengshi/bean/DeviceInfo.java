/*
 * Holds one camera's settings and is passed between screens as a Parcelable. The four strings go
 * through readString and writeString and the three int flags through readInt and writeInt. The
 * order is the same in the Parcel constructor and in writeToParcel, and that order, not the field
 * names, is what pairs the values up again.
 */
package com.telrevan.hengchengshi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 监控设备. isuse 0 = unusable, istimeuse 0 = outside its allowed hours, ismute 1 = no sound;
 * serial is the camera's serial for the camera SDK.
 */
public class DeviceInfo implements Parcelable {
    private String id;
    private String name;
    private String serial;
    private String imageurl;
    private int isuse;
    private int istimeuse;
    private int ismute;

    /**
     * Must mirror writeToParcel exactly: id, name, serial and imageurl, then isuse, istimeuse and
     * ismute.
     */
    protected DeviceInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        serial = in.readString();
        imageurl = in.readString();
        isuse = in.readInt();
        istimeuse = in.readInt();
        ismute = in.readInt();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public String getImageurl() {
        return imageurl;
    }

    public int getIsuse() {
        return isuse;
    }

    public int getIstimeuse() {
        return istimeuse;
    }

    public int getIsmute() {
        return ismute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(serial);
        dest.writeString(imageurl);
        // Swapping any two of these int writes would silently swap the flags on the reading side,
        // since ints carry no names.
        dest.writeInt(isuse);
        dest.writeInt(istimeuse);
        dest.writeInt(ismute);
    }
}
