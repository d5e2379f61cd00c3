/*
 * Result subclass with a single string payload that flags pending friend requests; the setter lets
 * callers overwrite it.
 */
package com.telrevan.hengchengshi.bean.result;

/**
 * 是否有新的好友申请：data为"1"表示有
 */
public class IsFriendApplyResult extends Result {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
