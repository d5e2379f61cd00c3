package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Circle;

import java.util.List;

/**
 * Response wrapper whose payload is one page of circle posts.
 */
public class CircleResult extends Result {

    private List<Circle> data;

    public List<Circle> getData() {
        return data;
    }
}
