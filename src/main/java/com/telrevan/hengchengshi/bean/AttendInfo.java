package com.telrevan.hengchengshi.bean;

/**
 * One day of a child's attendance: date as yyyy-MM-dd, state 2 = leave, 1 or 3 = absence.
 */
public class AttendInfo {
    private String date;
    private int state;

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }
}
