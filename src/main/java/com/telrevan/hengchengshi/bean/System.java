package com.telrevan.hengchengshi.bean;

/**
 * 系统消息. Named like java.lang.System, so callers write it fully qualified and code in this
 * package must write java.lang.System for the JDK class.
 */
public class System {
    private String id;
    private String title;
    private String content;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
