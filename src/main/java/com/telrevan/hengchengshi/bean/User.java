/*
 * Profile of the logged-in user, with its credentials (token, appId), school, children and
 * contacts. Only nick, imageurl, schoolId and contacts have setters; the other fields can only be
 * read once the object is built.
 */
package com.telrevan.hengchengshi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户（整个对象以json存在user_json中）
 */
public class User {
    private String id;
    private String phone;
    private String nick;
    private String sex;
    private String imageurl;
    private int isteacher;
    private String schoolId;
    private String appId;
    private String token;
    /**
     * This list has no initializer, so getData returns null unless the field was populated.
     */
    private List<Children> data;
    /**
     * Starts as an empty list, so getContacts is non-null on a freshly constructed User;
     * setContacts can replace it, null included.
     */
    private List<Person> contacts = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getIsteacher() {
        return isteacher;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public List<Children> getData() {
        return data;
    }

    public List<Person> getContacts() {
        return contacts;
    }

    public void setContacts(List<Person> contacts) {
        this.contacts = contacts;
    }
}
