// Stand-in for the Hyphenate IM SDK group: a group of the in-process IM with its owner, admins and
// members (the owner is not counted among the members).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMGroup {
    private final String id;
    String name;
    String description;
    String owner;
    final int maxUsers;
    private final EMGroupManager.EMGroupStyle style;
    final Set<String> members = new LinkedHashSet<>();
    final Set<String> admins = new LinkedHashSet<>();

    EMGroup(String id, String name, String description, String owner, EMGroupOptions options) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.maxUsers = options.maxUsers;
        this.style = options.style;
    }

    boolean isMember(String user) {
        synchronized (EMCloud.get()) {
            return owner.equals(user) || members.contains(user);
        }
    }

    boolean isPublic() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin
                || style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
    }

    public String getGroupId() {
        return id;
    }

    public String getGroupName() {
        synchronized (EMCloud.get()) {
            return name;
        }
    }

    public String getOwner() {
        synchronized (EMCloud.get()) {
            return owner;
        }
    }

    public List<String> getMembers() {
        synchronized (EMCloud.get()) {
            return new ArrayList<>(members);
        }
    }

    public List<String> getAdminList() {
        synchronized (EMCloud.get()) {
            return new ArrayList<>(admins);
        }
    }

    public int getMemberCount() {
        synchronized (EMCloud.get()) {
            return members.size() + 1;
        }
    }

    public EMGroupManager.EMGroupStyle getGroupStyle() {
        return style;
    }
}
