/*
 * Carries one carousel slide for the home page: an id and the URL of the image to show.
 */
package com.telrevan.hengchengshi.bean;

/**
 * 首页轮播图
 */
public class Banner {
    private int id;
    private String imageurl;

    public int getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }
}
