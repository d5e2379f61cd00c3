/*
 * Result subclass whose data payload is a list of User objects.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.User;

import java.util.List;

public class UserReult extends Result {
    private List<User> data;

    public List<User> getData() {
        return data;
    }
}
