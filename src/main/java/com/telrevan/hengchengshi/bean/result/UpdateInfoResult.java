package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.UpdateInfo;

/**
 * Response wrapper whose payload is a single UpdateInfo object.
 */
public class UpdateInfoResult extends Result {

    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }
}
