/*
 * Result subclass whose only addition is data, a list of AttendInfo records with a getter and
 * setter.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.AttendInfo;

import java.util.List;

public class AttendInfoResult extends Result {

    private List<AttendInfo> data;

    public List<AttendInfo> getData() {
        return data;
    }

    public void setData(List<AttendInfo> data) {
        this.data = data;
    }
}
