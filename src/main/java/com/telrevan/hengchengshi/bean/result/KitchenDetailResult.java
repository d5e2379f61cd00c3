package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Kitchen;

/**
 * Response wrapper whose payload is a single Kitchen object (the detail).
 */
public class KitchenDetailResult extends Result {

    private Kitchen data;

    public Kitchen getData() {
        return data;
    }
}
