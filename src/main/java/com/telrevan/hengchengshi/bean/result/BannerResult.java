package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Banner;

import java.util.List;

/**
 * Response wrapper whose payload is a list of Banner objects.
 */
public class BannerResult extends Result {

    private List<Banner> data;

    public List<Banner> getData() {
        return data;
    }
}
