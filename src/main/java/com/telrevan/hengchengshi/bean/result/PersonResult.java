/*
 * Result subclass carrying a list of Person entries; its setter lets callers replace that list.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Person;

import java.util.List;

/**
 * 联系人/好友列表返回结果
 */
public class PersonResult extends Result {

    private List<Person> data;

    public List<Person> getData() {
        return data;
    }

    public void setData(List<Person> data) {
        this.data = data;
    }
}
