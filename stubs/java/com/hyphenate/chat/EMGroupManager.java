// Stand-in for the Hyphenate IM SDK group manager: the logged-in user's group calls, done at once
// against the in-process EMCloud with the SDK's rules (owner/admin rights, members, paging).
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    private final EMClient client;
    private List<EMGroup> groups;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    synchronized void drop() {
        groups = null;
    }

    private EMCloud cloud() {
        return EMCloud.get();
    }

    /** Loads the joined groups into the local list that getAllGroups reads. */
    public synchronized void loadAllGroups() {
        String user = client.getCurrentUser();
        groups = user == null ? new ArrayList<EMGroup>() : cloud().joinedGroups(user);
    }

    public synchronized List<EMGroup> getAllGroups() {
        if (groups == null) {
            loadAllGroups();
        }
        return new ArrayList<>(groups);
    }

    /**
     * Reads the cloud directly, so any existing group is found, including ones the user never
     * joined; the SDK's getGroup reads only the local cache of loaded groups.
     */
    public EMGroup getGroup(String groupId) {
        return cloud().findGroup(groupId);
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        List<EMGroup> joined = cloud().joinedGroups(client.user());
        synchronized (this) {
            groups = joined;
        }
        return new ArrayList<>(joined);
    }

    public EMCursorResult<EMGroupInfo> getPublicGroupsFromServer(int pageSize, String cursor)
            throws HyphenateException {
        client.user();
        List<EMGroupInfo> all = new ArrayList<>();
        for (EMGroup g : cloud().publicGroups()) {
            all.add(new EMGroupInfo(g.getGroupId(), g.getGroupName()));
        }
        return EMCursorResult.page(all, cursor, pageSize);
    }

    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                               EMGroupOptions option) throws HyphenateException {
        EMGroup group = cloud().createGroup(client.user(), groupName, desc, allMembers, reason, option);
        drop();
        return group;
    }

    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize)
            throws HyphenateException {
        return cloud().members(client.user(), groupId, cursor, pageSize);
    }

    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        cloud().addUsers(client.user(), groupId, newmembers, null);
    }

    public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
        cloud().invite(client.user(), groupId, beInvitedUsernames, reason);
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        cloud().removeUser(client.user(), groupId, username);
    }

    public void joinGroup(String groupId) throws HyphenateException {
        cloud().joinPublic(client.user(), groupId);
        drop();
    }

    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        cloud().applyJoin(client.user(), groupId, reason);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        cloud().leave(client.user(), groupId);
        drop();
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        cloud().destroy(client.user(), groupId);
        drop();
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        cloud().rename(client.user(), groupId, changedGroupName);
    }

    public void changeGroupDescription(String groupId, String desc) throws HyphenateException {
        cloud().describe(client.user(), groupId, desc);
    }

    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        cloud().setAdmin(client.user(), groupId, admin, true);
        return getGroup(groupId);
    }

    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        cloud().setAdmin(client.user(), groupId, admin, false);
        return getGroup(groupId);
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        cloud().changeOwner(client.user(), groupId, newOwner);
        return getGroup(groupId);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        synchronized (client.groupListeners) {
            client.groupListeners.add(listener);
        }
    }
}
