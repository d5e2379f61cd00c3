/*
 * Holds one circle post with its comments as a nested list. thumbs, thumbusers, isThumb and
 * comments have setters, so the like state, the liker list and the comments can be changed in
 * place on an existing object. The other fields are read-only once the object is built.
 */
package com.telrevan.hengchengshi.bean;

import java.util.List;

/**
 * 圈子动态: author, text, pictures (comma-separated urls; for a video post the first is the cover),
 * video url, likes and comments. isThumb and isMe are "1" or "0" for the logged-in user.
 */
public class Circle {
    /**
     * Kept as a string, so any comparison with another id must use string equality, not a number.
     */
    private String id;
    private String content;
    private String createtime;
    private String sendusernick;
    private String iconurl;
    private String imageurl;
    private String video;
    private String thumbs;
    private String thumbusers;
    private String isThumb;
    private String isMe;
    private List<Comment> comments;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getSendusernick() {
        return sendusernick;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getVideo() {
        return video;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    public String getThumbusers() {
        return thumbusers;
    }

    public void setThumbusers(String thumbusers) {
        this.thumbusers = thumbusers;
    }

    public String getIsThumb() {
        return isThumb;
    }

    public void setIsThumb(String isThumb) {
        this.isThumb = isThumb;
    }

    public String getIsMe() {
        return isMe;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this post's comments.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
