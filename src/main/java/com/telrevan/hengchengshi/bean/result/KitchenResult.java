package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Kitchen;

import java.util.List;

/**
 * Response wrapper whose payload is a list of Kitchen objects.
 */
public class KitchenResult extends Result {

    private List<Kitchen> data;

    public List<Kitchen> getData() {
        return data;
    }
}
