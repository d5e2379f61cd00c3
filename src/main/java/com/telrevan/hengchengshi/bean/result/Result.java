/*
 * Common base of the response wrappers: a status code and msg read through getters, with each
 * subclass adding its own data payload.
 */
package com.telrevan.hengchengshi.bean.result;

/**
 * 接口返回基类：status为0表示成功
 */
public class Result {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
