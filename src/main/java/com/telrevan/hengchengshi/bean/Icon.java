/*
 * Wraps one string field that has a getter but no setter and no constructor argument.
 */
package com.telrevan.hengchengshi.bean;

/**
 * 上传头像后服务器返回的头像地址
 */
public class Icon {
    private String imageurl;

    public String getImageurl() {
        return imageurl;
    }
}
