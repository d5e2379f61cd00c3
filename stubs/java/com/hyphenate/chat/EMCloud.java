// Stand-in for the Hyphenate IM cloud (the vendor's servers): one in-process store of IM users,
// contacts and invitations, groups and conversations. EMClient talks to it as the SDK talks to the
// cloud; the backend replacement may call it as the app server calls the IM's REST API. Events for a
// user wait here until that user is the one logged in on this device.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMCloud {
    interface Event {
        void deliver(EMClient client);
    }

    private static final EMCloud INSTANCE = new EMCloud();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> pushNicks = new HashMap<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();
    private final Map<String, Map<String, String>> invitations = new HashMap<>();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final Map<String, List<Event>> pending = new HashMap<>();
    /**
     * Group ids count up from this value and restart at it on reset, so an id can recur after a
     * reset; the real cloud assigns its own ids.
     */
    private int nextGroupId = 100001;

    public static EMCloud get() {
        return INSTANCE;
    }

    /** Drops every IM record (the backend replacement does this when it reloads its seed). */
    public void reset() {
        synchronized (this) {
            passwords.clear();
            pushNicks.clear();
            contacts.clear();
            invitations.clear();
            groups.clear();
            conversations.clear();
            pending.clear();
            nextGroupId = 100001;
        }
        EMClient.getInstance().dropSession();
    }

    // ---- users ----

    synchronized boolean checkLogin(String user, String password) {
        String known = passwords.get(user);
        if (known == null) {
            // the app server registers its users with the IM; here the first login does it
            passwords.put(user, password);
            return true;
        }
        return known.equals(password);
    }

    synchronized void setPushNickname(String user, String nick) {
        pushNicks.put(user, nick);
    }

    // ---- events ----

    void post(String user, Event event) {
        synchronized (this) {
            list(pending, user).add(event);
        }
        // When the receiver is the user logged in here, listeners run at once on the posting
        // thread, inside this call, unlike the SDK, which calls its listeners on its own threads.
        EMClient.getInstance().deliverPending();
    }

    synchronized List<Event> takeEvents(String user) {
        List<Event> events = pending.remove(user);
        return events != null ? events : new ArrayList<Event>();
    }

    // ---- contacts ----

    public void invite(final String from, String to, final String reason) {
        synchronized (this) {
            map(invitations, to).put(from, reason);
        }
        post(to, new Event() {
            public void deliver(EMClient c) { c.contactEvent(3, from, reason); }
        });
    }

    /** The user takes the invitation of {@code from} (the app server may also decide it): both become
     *  contacts and {@code from} hears of the acceptance. */
    public void acceptInvitation(final String user, final String from) {
        synchronized (this) {
            map(invitations, user).remove(from);
            set(contacts, from).add(user);
            set(contacts, user).add(from);
        }
        post(user, new Event() {
            public void deliver(EMClient c) { c.contactEvent(1, from, null); }
        });
        post(from, new Event() {
            public void deliver(EMClient c) {
                c.contactEvent(1, user, null);
                c.contactEvent(4, user, null);
            }
        });
    }

    public void declineInvitation(final String user, final String from) {
        synchronized (this) {
            map(invitations, user).remove(from);
        }
        post(from, new Event() {
            public void deliver(EMClient c) { c.contactEvent(5, user, null); }
        });
    }

    /** User {@code a} ends the friendship with {@code b}, who hears of it. */
    public void deleteFriends(final String a, final String b) {
        synchronized (this) {
            set(contacts, a).remove(b);
            set(contacts, b).remove(a);
        }
        post(b, new Event() {
            public void deliver(EMClient c) { c.contactEvent(2, a, null); }
        });
    }

    synchronized List<String> contactsOf(String user) {
        return new ArrayList<>(set(contacts, user));
    }

    // ---- groups ----

    public EMGroup createGroup(String owner, String name, String desc, String[] members, String reason,
                               EMGroupOptions options) {
        EMGroup group;
        synchronized (this) {
            group = new EMGroup(String.valueOf(nextGroupId++), name, desc, owner, options);
            groups.put(group.getGroupId(), group);
        }
        if (members != null) {
            for (String member : members) {
                join(group, member, owner, reason);
            }
        }
        return group;
    }

    /**
     * Joining is immediate, and the member always hears onAutoAcceptInvitationFromGroup, as if
     * auto-accept were on; the SDK's option to accept group invitations by hand has no effect
     * here.
     */
    private void join(final EMGroup group, String member, final String inviter, final String reason) {
        synchronized (this) {
            if (member == null || member.equals(group.getOwner()) || !group.members.add(member)) {
                return;
            }
        }
        post(member, new Event() {
            public void deliver(EMClient c) {
                c.groupEvent(1, group.getGroupId(), inviter, reason);
            }
        });
    }

    synchronized EMGroup group(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(605, "group not exist");
        }
        return group;
    }

    public synchronized EMGroup findGroup(String groupId) {
        return groups.get(groupId);
    }

    private EMGroup managed(String user, String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!user.equals(group.getOwner()) && !group.admins.contains(user)) {
            throw new HyphenateException(603, "permission denied");
        }
        return group;
    }

    private EMGroup owned(String user, String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!user.equals(group.getOwner())) {
            throw new HyphenateException(603, "permission denied");
        }
        return group;
    }

    synchronized List<EMGroup> joinedGroups(String user) {
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.isMember(user)) {
                list.add(group);
            }
        }
        return list;
    }

    synchronized List<EMGroup> publicGroups() {
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.isPublic()) {
                list.add(group);
            }
        }
        return list;
    }

    void addUsers(String user, String groupId, String[] users, String reason) throws HyphenateException {
        EMGroup group = managed(user, groupId);
        checkRoom(group, users);
        for (String u : users) {
            join(group, u, user, reason);
        }
    }

    void invite(String user, String groupId, String[] users, String reason) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.isMember(user)) {
            throw new HyphenateException(602, "not a member");
        }
        if (group.getGroupStyle() != EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite) {
            managed(user, groupId);
        }
        checkRoom(group, users);
        for (String u : users) {
            join(group, u, user, reason);
        }
    }

    private synchronized void checkRoom(EMGroup group, String[] users) throws HyphenateException {
        if (group.getMemberCount() + users.length > group.maxUsers) {
            throw new HyphenateException(604, "group is full");
        }
    }

    void removeUser(String user, final String groupId, final String member) throws HyphenateException {
        final EMGroup group = managed(user, groupId);
        synchronized (this) {
            if (!group.members.remove(member)) {
                throw new HyphenateException(602, member + " is not a member");
            }
            group.admins.remove(member);
        }
        post(member, new Event() {
            public void deliver(EMClient c) { c.groupEvent(2, groupId, group.getGroupName()); }
        });
    }

    void joinPublic(final String user, final String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (group.getGroupStyle() != EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin) {
            throw new HyphenateException(603, "group needs approval");
        }
        checkRoom(group, new String[]{user});
        synchronized (this) {
            group.members.add(user);
        }
        post(group.getOwner(), new Event() {
            public void deliver(EMClient c) { c.groupEvent(4, groupId, user); }
        });
    }

    void applyJoin(final String user, final String groupId, final String reason) throws HyphenateException {
        final EMGroup group = group(groupId);
        if (!group.isPublic()) {
            throw new HyphenateException(603, "group is private");
        }
        // No request is stored, so the owner has no way here to approve it; in the SDK the owner
        // answers with acceptApplication or declineApplication.
        post(group.getOwner(), new Event() {
            public void deliver(EMClient c) { c.groupEvent(6, groupId, group.getGroupName(), user, reason); }
        });
    }

    void leave(final String user, final String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (user.equals(group.getOwner())) {
            throw new HyphenateException(603, "the owner can only destroy the group");
        }
        synchronized (this) {
            if (!group.members.remove(user)) {
                throw new HyphenateException(602, "not a member");
            }
            group.admins.remove(user);
        }
        post(group.getOwner(), new Event() {
            public void deliver(EMClient c) { c.groupEvent(5, groupId, user); }
        });
    }

    void destroy(String user, final String groupId) throws HyphenateException {
        final EMGroup group = owned(user, groupId);
        List<String> members;
        synchronized (this) {
            groups.remove(groupId);
            members = new ArrayList<>(group.members);
        }
        for (String member : members) {
            post(member, new Event() {
                public void deliver(EMClient c) { c.groupEvent(3, groupId, group.getGroupName()); }
            });
        }
    }

    void rename(String user, String groupId, String name) throws HyphenateException {
        EMGroup group = managed(user, groupId);
        synchronized (this) {
            group.name = name;
        }
    }

    void describe(String user, String groupId, String description) throws HyphenateException {
        EMGroup group = managed(user, groupId);
        synchronized (this) {
            group.description = description;
        }
    }

    void setAdmin(String user, String groupId, String admin, boolean add) throws HyphenateException {
        EMGroup group = owned(user, groupId);
        synchronized (this) {
            if (!group.members.contains(admin)) {
                throw new HyphenateException(602, admin + " is not a member");
            }
            if (add) {
                group.admins.add(admin);
            } else {
                group.admins.remove(admin);
            }
        }
    }

    void changeOwner(String user, String groupId, String newOwner) throws HyphenateException {
        EMGroup group = owned(user, groupId);
        synchronized (this) {
            if (!group.members.remove(newOwner)) {
                throw new HyphenateException(602, newOwner + " is not a member");
            }
            group.admins.remove(newOwner);
            group.members.add(user);
            group.owner = newOwner;
        }
    }

    synchronized EMCursorResult<String> members(String user, String groupId, String cursor, int pageSize)
            throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.isPublic() && !group.isMember(user)) {
            throw new HyphenateException(602, "not a member");
        }
        return EMCursorResult.page(new ArrayList<>(group.members), cursor, pageSize);
    }

    // ---- messages ----

    synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    synchronized EMConversation conversation(String user, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        return conversation;
    }

    void send(EMMessage message) throws HyphenateException {
        Map<String, EMMessage> copies = new LinkedHashMap<>();
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        synchronized (this) {
            List<String> receivers = new ArrayList<>();
            // The time comes from this process's clock, whereas the SDK's message time is set by
            // the server.
            message.msgTime = System.currentTimeMillis();
            if (group) {
                EMGroup g = group(message.getTo());
                if (!g.isMember(message.getFrom())) {
                    throw new HyphenateException(602, "not a member");
                }
                receivers.add(g.getOwner());
                receivers.addAll(g.members);
            } else {
                receivers.add(message.getTo());
            }
            receivers.remove(message.getFrom());
            EMConversation.EMConversationType type = group ? EMConversation.EMConversationType.GroupChat
                    : EMConversation.EMConversationType.Chat;
            conversation(message.getFrom(), message.getTo(), type).add(message);
            for (String receiver : receivers) {
                EMMessage copy = message.copyForReceiver();
                conversation(receiver, group ? message.getTo() : message.getFrom(), type).add(copy);
                copies.put(receiver, copy);
            }
        }
        for (final Map.Entry<String, EMMessage> e : copies.entrySet()) {
            post(e.getKey(), new Event() {
                public void deliver(EMClient c) { c.messageEvent(e.getValue()); }
            });
        }
    }

    private static <T> Set<T> set(Map<String, Set<T>> m, String key) {
        Set<T> s = m.get(key);
        if (s == null) {
            s = new LinkedHashSet<>();
            m.put(key, s);
        }
        return s;
    }

    private static Map<String, String> map(Map<String, Map<String, String>> m, String key) {
        Map<String, String> s = m.get(key);
        if (s == null) {
            s = new LinkedHashMap<>();
            m.put(key, s);
        }
        return s;
    }

    private static <T> List<T> list(Map<String, List<T>> m, String key) {
        List<T> s = m.get(key);
        if (s == null) {
            s = new ArrayList<>();
            m.put(key, s);
        }
        return s;
    }
}
