/*
 * Each request ends in exactly one of the two result methods, followed by onFinish.
 */
package com.telrevan.hengchengshi.util.http;

/**
 * 网络请求回调，均在主线程执行，onFinish总在最后
 */
public interface IReqCallBack {
    void onReqSuccess(String result);

    void onReqFailed(String errorMsg);

    void onFinish();
}
