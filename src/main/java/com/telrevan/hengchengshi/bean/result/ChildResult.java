package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Children;

import java.util.List;

/**
 * Response wrapper whose payload is a list of Children objects.
 */
public class ChildResult extends Result {

    private List<Children> data;

    public List<Children> getData() {
        return data;
    }
}
