package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Attend;

import java.util.List;

/**
 * Response wrapper whose payload is one page of Attend items.
 */
public class AttendResult extends Result {

    private List<Attend> data;

    public List<Attend> getData() {
        return data;
    }
}
