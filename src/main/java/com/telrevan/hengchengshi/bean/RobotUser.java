/*
 * EaseUser subclass that lower-cases the username before passing it up; a null username throws
 * NullPointerException.
 */
package com.telrevan.hengchengshi.bean;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
