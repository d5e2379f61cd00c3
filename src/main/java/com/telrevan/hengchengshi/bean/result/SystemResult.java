/*
 * Result subclass whose data is a list of the app's own System bean, written with its full name so
 * it does not clash with java.lang.System.
 */
package com.telrevan.hengchengshi.bean.result;

import java.util.List;

public class SystemResult extends Result{

    private List<com.telrevan.hengchengshi.bean.System> data;

    public List<com.telrevan.hengchengshi.bean.System> getData() {
        return data;
    }

    public void setData(List<com.telrevan.hengchengshi.bean.System> data) {
        this.data = data;
    }
}
