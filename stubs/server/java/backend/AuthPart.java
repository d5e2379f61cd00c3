/* Part of the backend stand-in (see Backend): logging in. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

class AuthPart extends Part {
    AuthPart(Backend b) {
        super(b);
        b.route("/auth/login", this::login);
    }

    @Override
    void reset() {
    }

    private Object login(Req q) {
        JsonObject user = b.userByPhone(String.valueOf(q.param("phone")));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (!user.get("password").getAsString().equalsIgnoreCase(String.valueOf(q.param("password")))) {
            return Backend.fail("密码错误");
        }
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("appId", "app" + user.get("id").getAsString());
        JsonArray data = new JsonArray();
        data.add(b.publicUser(user));
        return Backend.ok(data, "登录成功");
    }
}
