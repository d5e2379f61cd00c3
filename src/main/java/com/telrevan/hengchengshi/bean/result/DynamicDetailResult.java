package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Dynamic;

/**
 * Response wrapper whose payload is a single Dynamic object (the detail).
 */
public class DynamicDetailResult extends Result {

    private Dynamic data;

    public Dynamic getData() {
        return data;
    }
}
