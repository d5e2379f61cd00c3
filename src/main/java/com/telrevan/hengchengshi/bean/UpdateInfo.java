/*
 * Read-only holder for a version check's answer (isnow, flushtype, download url and desc), exposed
 * through getters only, with no setters.
 */
package com.telrevan.hengchengshi.bean;

/**
 * 版本检查结果：isnow 为 0 表示有新版本，flushtype 0 可选更新、1 强制更新
 */
public class UpdateInfo {
    private int isnow;
    private int flushtype;
    private String url;
    private String desc;

    public int getIsnow() {
        return isnow;
    }

    public int getFlushtype() {
        return flushtype;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
