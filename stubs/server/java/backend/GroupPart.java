/* Part of the backend stand-in (see Backend): chat groups. On reset it sets up the IM stand-in
 * (EMCloud) afresh with one class group per class (owner "server", the class's parents and
 * teachers), as the app server does through the IM's REST API; and it answers the friends a user
 * may put into a new group (/comm/gfriends) or invite into a group (/comm/groupusers). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GroupPart extends Part {
    GroupPart(Backend b) {
        super(b);
        b.route("/comm/gfriends", this::groupFriends);
        b.route("/comm/groupusers", this::groupUsers);
    }

    @Override
    void reset() {
        EMCloud.get().reset();
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Set<String>> members = new LinkedHashMap<>();
        for (JsonElement u : b.users) {
            JsonObject user = u.getAsJsonObject();
            boolean teacher = user.get("isteacher").getAsInt() == 1;
            for (JsonElement c : user.getAsJsonArray("data")) {
                JsonObject child = c.getAsJsonObject();
                String classId = child.get(teacher ? "classes" : "classid").getAsString();
                names.put(classId, child.get("classname").getAsString());
                if (!members.containsKey(classId)) {
                    members.put(classId, new LinkedHashSet<String>());
                }
                members.get(classId).add(user.get("phone").getAsString());
            }
        }
        EMGroupOptions options = new EMGroupOptions();
        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
        for (Map.Entry<String, String> e : names.entrySet()) {
            EMCloud.get().createGroup("server", e.getValue(), "", members.get(e.getKey()).toArray(new String[0]),
                    "", options);
        }
    }

    /** The user's friends, for a new group started from a chat with one of them. */
    private Object groupFriends(Req q) {
        JsonObject user = b.userByPhone(String.valueOf(q.param("username")));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        return Backend.ok(rows(friendsOf(user), null));
    }

    /** The user's friends who are not yet in the group. */
    private Object groupUsers(Req q) {
        JsonObject user = b.userByPhone(String.valueOf(q.param("username")));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        EMGroup group = EMCloud.get().findGroup(String.valueOf(q.param("groupid")));
        if (group == null) {
            return Backend.fail("群组不存在");
        }
        List<String> inGroup = group.getMembers();
        inGroup.add(group.getOwner());
        return Backend.ok(rows(friendsOf(user), inGroup));
    }

    private JsonArray rows(List<String> phones, List<String> except) {
        JsonArray rows = new JsonArray();
        for (String phone : phones) {
            JsonObject friend = b.userByPhone(phone);
            if (friend == null || (except != null && except.contains(phone))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("username", phone);
            row.addProperty("nick", friend.get("nick").getAsString());
            row.addProperty("imageurl", friend.get("imageurl").getAsString());
            row.addProperty("state", "0");
            rows.add(row);
        }
        return rows;
    }

    private List<String> friendsOf(JsonObject user) {
        return ContactsPart.of(b).friendsOf(user.get("phone").getAsString());
    }
}
