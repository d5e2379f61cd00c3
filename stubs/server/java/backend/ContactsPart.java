/*
 * Part of the backend stand-in (see Backend): friends and friend requests between users, and the
 * class contacts (users sharing a class). Friendships are unordered pairs of phones; a request goes
 * from one phone to another and is pending ("0") until accepted ("1"). Other parts and the tests
 * reach this state through ContactsPart.of(backend). Like the app server, it tells the IM cloud
 * of each request, acceptance, refusal and deletion, so the other side hears of it live.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMCloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactsPart extends Part {
    /** A friend request: from asks to to; state "0" pending, "1" accepted. */
    public static class Request {
        public final String from;
        public final String to;
        public String state = "0";

        public Request(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private final Set<String> friendships = new LinkedHashSet<>();
    public final List<Request> requests = new ArrayList<>();

    ContactsPart(Backend b) {
        super(b);
        b.route("/comm/friends", this::friends);
        b.route("/comm/hasnew", this::hasNew);
        b.route("/comm/del", this::delete);
        b.route("/comm/list", this::classContacts);
        b.route("/comm/check", this::check);
        b.route("/comm/addbatch", this::addBatch);
        b.route("/comm/handlefriends", this::handleList);
        b.route("/comm/pass", this::pass);
        b.route("/comm/delhandle", this::deleteRequest);
        b.route("/comm/tofriends", this::toFriends);
    }

    public static ContactsPart of(Backend b) {
        return b.part(ContactsPart.class);
    }

    @Override
    void reset() {
        friendships.clear();
        requests.clear();
        JsonObject comm = b.seed.getAsJsonObject("comm");
        for (JsonElement pair : comm.getAsJsonArray("friends")) {
            addFriendship(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement r : comm.getAsJsonArray("requests")) {
            JsonObject o = r.getAsJsonObject();
            requests.add(new Request(o.get("from").getAsString(), o.get("to").getAsString()));
        }
    }

    private static String key(String a, String c) {
        return a.compareTo(c) < 0 ? a + "|" + c : c + "|" + a;
    }

    public synchronized boolean areFriends(String a, String c) {
        return friendships.contains(key(a, c));
    }

    public synchronized void addFriendship(String a, String c) {
        friendships.add(key(a, c));
    }

    public synchronized boolean removeFriendship(String a, String c) {
        return friendships.remove(key(a, c));
    }

    /** The phones of phone's friends, in the order the friendships were made. */
    public synchronized List<String> friendsOf(String phone) {
        List<String> out = new ArrayList<>();
        for (String pair : friendships) {
            String[] two = pair.split("\\|");
            if (two[0].equals(phone)) {
                out.add(two[1]);
            } else if (two[1].equals(phone)) {
                out.add(two[0]);
            }
        }
        return out;
    }

    /** The pending request from -> to, or null. */
    public synchronized Request pending(String from, String to) {
        for (Request r : requests) {
            if (r.from.equals(from) && r.to.equals(to) && "0".equals(r.state)) {
                return r;
            }
        }
        return null;
    }

    /** The sender takes a pending request back; true when there was one. */
    public synchronized boolean withdraw(String from, String to) {
        return requests.remove(pending(from, to));
    }

    /** The class ids a user belongs to: a teacher's classes, a parent's children's classes. */
    public Set<String> classesOf(JsonObject user) {
        Set<String> out = new HashSet<>();
        boolean teacher = user.has("isteacher") && user.get("isteacher").getAsInt() == 1;
        if (user.has("data") && user.get("data").isJsonArray()) {
            for (JsonElement c : user.getAsJsonArray("data")) {
                JsonElement id = c.getAsJsonObject().get(teacher ? "classes" : "classid");
                if (id != null && !id.isJsonNull()) {
                    out.addAll(Arrays.asList(id.getAsString().split(",")));
                }
            }
        }
        return out;
    }

    /** The other users in any of the given classes, in seed order. */
    private List<JsonObject> classmates(String phone, String classIds) {
        Set<String> wanted = new HashSet<>(Arrays.asList(String.valueOf(classIds).split(",")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement u : b.users) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("phone").getAsString().equals(phone)) {
                continue;
            }
            for (String c : classesOf(user)) {
                if (wanted.contains(c)) {
                    out.add(user);
                    break;
                }
            }
        }
        return out;
    }

    private static JsonObject person(JsonObject user, boolean friend) {
        JsonObject p = new JsonObject();
        p.add("nick", user.get("nick"));
        p.add("imageurl", user.get("imageurl"));
        p.add("username", user.get("phone"));
        p.addProperty("isFriend", friend ? "1" : "0");
        return p;
    }

    private static JsonObject handle(JsonObject user, String state) {
        JsonObject h = new JsonObject();
        h.add("imageurl", user.get("imageurl"));
        h.add("nick", user.get("nick"));
        h.add("username", user.get("phone"));
        h.addProperty("state", state);
        return h;
    }

    private Object friends(Req q) {
        String me = q.param("username");
        if (b.userByPhone(String.valueOf(me)) == null) {
            return Backend.fail("用户不存在");
        }
        JsonArray out = new JsonArray();
        for (String phone : friendsOf(me)) {
            JsonObject user = b.userByPhone(phone);
            if (user != null) {
                out.add(person(user, true));
            }
        }
        return Backend.ok(out);
    }

    private Object hasNew(Req q) {
        String me = q.param("username");
        for (Request r : requests) {
            if (r.to.equals(me) && "0".equals(r.state)) {
                return Backend.ok("1");
            }
        }
        return Backend.ok("0");
    }

    private Object delete(Req q) {
        if (!removeFriendship(String.valueOf(q.param("username")), String.valueOf(q.param("friend_username")))) {
            return Backend.fail("对方不是您的好友");
        }
        EMCloud.get().deleteFriends(q.param("username"), q.param("friend_username"));
        return Backend.ok(null, "删除成功");
    }

    private Object classContacts(Req q) {
        String me = q.param("username");
        JsonArray out = new JsonArray();
        for (JsonObject user : classmates(me, q.param("classIds"))) {
            out.add(person(user, areFriends(me, user.get("phone").getAsString())));
        }
        return Backend.ok(out);
    }

    private Object check(Req q) {
        return Backend.ok(areFriends(String.valueOf(q.param("username")), String.valueOf(q.param("friend_username"))) ? "1" : "0");
    }

    private Object addBatch(Req q) {
        String me = q.param("username");
        if (b.userByPhone(String.valueOf(me)) == null) {
            return Backend.fail("用户不存在");
        }
        String list = q.param("friend_usernames");
        if (list == null || list.trim().isEmpty()) {
            return Backend.fail("请选择好友");
        }
        for (String to : list.split(",")) {
            to = to.trim();
            if (b.userByPhone(to) == null) {
                return Backend.fail("用户" + to + "不存在");
            }
        }
        for (String to : list.split(",")) {
            to = to.trim();
            if (!to.equals(me) && !areFriends(me, to) && pending(me, to) == null) {
                requests.add(new Request(me, to));
                EMCloud.get().invite(me, to, "请求添加您为好友");
            }
        }
        return Backend.ok(null, "已发出好友请求");
    }

    private Object handleList(Req q) {
        String me = q.param("username");
        JsonArray out = new JsonArray();
        for (Request r : requests) {
            JsonObject from = b.userByPhone(r.from);
            if (r.to.equals(me) && from != null) {
                out.add(handle(from, r.state));
            }
        }
        return Backend.ok(out);
    }

    private Object pass(Req q) {
        String me = q.param("username");
        String friend = q.param("friend_username");
        Request r = pending(String.valueOf(friend), String.valueOf(me));
        if (r == null) {
            return Backend.fail("该好友请求已撤回");
        }
        r.state = "1";
        addFriendship(me, friend);
        EMCloud.get().acceptInvitation(me, friend);
        return Backend.ok(null, "已添加好友");
    }

    private Object deleteRequest(Req q) {
        String me = q.param("username");
        String friend = q.param("friend_username");
        for (Request r : requests) {
            if (r.from.equals(friend) && r.to.equals(me)) {
                requests.remove(r);
                if ("0".equals(r.state)) {
                    EMCloud.get().declineInvitation(me, friend);
                }
                return Backend.ok(null, "删除成功");
            }
        }
        return Backend.fail("该请求不存在");
    }

    private Object toFriends(Req q) {
        String me = q.param("username");
        JsonArray out = new JsonArray();
        for (JsonObject user : classmates(me, q.param("classIds"))) {
            if (!areFriends(me, user.get("phone").getAsString())) {
                out.add(handle(user, "0"));
            }
        }
        return Backend.ok(out);
    }
}
