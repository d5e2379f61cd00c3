/*
 * Plain holder for two strings, thumbs and thumbusers, with a getter and a setter for each.
 */
package com.telrevan.hengchengshi.bean;

public class Fabulous  {
    private String thumbs;
    private String thumbusers;
    public String getThumbusers() {
        return thumbusers;
    }
    public void setThumbusers(String thumbusers) {
        this.thumbusers = thumbusers;
    }
    public String getThumbs() {
        return thumbs;
    }
    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }
}
