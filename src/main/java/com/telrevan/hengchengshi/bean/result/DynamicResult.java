package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Dynamic;

import java.util.List;

/**
 * Response wrapper whose payload is a list of Dynamic objects.
 */
public class DynamicResult extends Result {

    private List<Dynamic> data;

    public List<Dynamic> getData() {
        return data;
    }
}
