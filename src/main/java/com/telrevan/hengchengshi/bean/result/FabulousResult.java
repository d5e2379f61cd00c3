/*
 * Result subclass carrying a single Fabulous object as its data, through a getter and setter.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Fabulous;

public class FabulousResult extends Result {

    private Fabulous data;

    public Fabulous getData() {
        return data;
    }

    public void setData(Fabulous data) {
        this.data = data;
    }
}
