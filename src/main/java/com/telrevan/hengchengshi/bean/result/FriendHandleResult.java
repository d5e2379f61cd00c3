/*
 * Result subclass whose data is a list of FriendHandle entries, read and written through a getter
 * and setter.
 */
package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.FriendHandle;

import java.util.List;

public class FriendHandleResult extends Result {

    private List<FriendHandle> data;

    public List<FriendHandle> getData() {
        return data;
    }

    public void setData(List<FriendHandle> data) {
        this.data = data;
    }
}
