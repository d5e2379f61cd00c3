/*
 * Holds a chat group's name, its group id and its owner. All three are set once in the
 * constructor, and there are no setters to change them.
 */
package com.telrevan.hengchengshi.bean;

/**
 * 群组：名称、环信群id、群主
 */
public class Group {
    private String groupname;
    private String groupid;
    private String owner;

    public Group(String groupname, String groupid, String owner) {
        this.groupname = groupname;
        this.groupid = groupid;
        this.owner = owner;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getOwner() {
        return owner;
    }
}
