package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Leave;

import java.util.List;

/**
 * Response wrapper whose payload is one page of Leave items.
 */
public class LeaveResult extends Result {

    private List<Leave> data;

    public List<Leave> getData() {
        return data;
    }
}
