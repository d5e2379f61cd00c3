/*
 * Carries a payload and an int tag, both fixed at construction, plus a public arg field that
 * callers assign directly.
 */
package com.telrevan.hengchengshi.bean;

/**
 * EventBus 消息：tag 区分消息种类，obj 携带数据，arg 为附加参数（如动态 id）
 */
public class Event {
    private Object obj;
    private int tag;
    public String arg;

    public Event(Object obj, int tag) {
        this.obj = obj;
        this.tag = tag;
    }

    public Object getObj() {
        return obj;
    }

    public int getTag() {
        return tag;
    }
}
