/*
 * Result subclass carrying one Icon object as its data, with getter and setter.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Icon;

public class IconResult extends Result {

    private Icon data;

    public Icon getData() {
        return data;
    }

    public void setData(Icon data) {
        this.data = data;
    }
}
