/* Part of the backend stand-in (see Backend): the account beyond logging in - reset codes, passwords, nick, avatar, children. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers six /auth routes on the Backend, each turning a Req into Backend.ok or Backend.fail.
 * /auth/code stores a random six-digit code per registered phone; /auth/pwd needs that code,
 * removes it and stores the new password's MD5; cpwd, nick and icon need a logged-in q.user();
 * child needs no login. reset clears only codes.
 */
public class AccountPart extends Part {
    /** Codes sent by /auth/code, by phone (the stand-in for the text message; tests read it here). */
    public final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountPart(Backend b) {
        super(b);
        b.route("/auth/code", this::code);
        b.route("/auth/pwd", this::resetPassword);
        b.route("/auth/cpwd", this::changePassword);
        b.route("/auth/nick", this::nick);
        b.route("/auth/icon", this::icon);
        b.route("/auth/child", this::child);
    }

    @Override
    void reset() {
        codes.clear();
    }

    private Object code(Req q) {
        String phone = q.param("phone");
        if (phone == null || b.userByPhone(phone) == null) {
            return Backend.fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("verification code for " + phone + ": " + code);
        return Backend.ok(null, "验证码已发送");
    }

    private Object resetPassword(Req q) {
        String phone = q.param("phone");
        JsonObject user = phone == null ? null : b.userByPhone(phone);
        if (user == null) {
            return Backend.fail("该手机号未注册");
        }
        String code = codes.get(phone);
        if (code == null || !code.equals(q.param("code"))) {
            return Backend.fail("验证码错误");
        }
        String npwd = q.param("npwd");
        if (npwd == null || npwd.trim().length() < 6) {
            return Backend.fail("密码长度应为6-18位");
        }
        codes.remove(phone);
        user.addProperty("password", Backend.md5(npwd));
        return Backend.ok(null, "修改成功");
    }

    private Object changePassword(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        if (q.param("opwd") == null || !Backend.md5(q.param("opwd")).equals(user.get("password").getAsString())) {
            return Backend.fail("原密码错误");
        }
        String npwd = q.param("npwd");
        if (npwd == null || npwd.length() < 6) {
            return Backend.fail("新密码不能少于6位");
        }
        user.addProperty("password", Backend.md5(npwd));
        return Backend.ok(null, "修改成功");
    }

    private Object nick(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        String nick = q.param("nick");
        if (nick == null || nick.trim().isEmpty()) {
            return Backend.fail("昵称不能为空");
        }
        user.addProperty("nick", nick);
        return Backend.ok(null, "修改成功");
    }

    private Object icon(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        List<Upload> icons = q.files("icon");
        if (icons.isEmpty()) {
            return Backend.fail("没有收到头像");
        }
        String url = b.saveFile(icons.get(0).filename, icons.get(0).data);
        user.addProperty("imageurl", url);
        JsonObject icon = new JsonObject();
        icon.addProperty("imageurl", url);
        return Backend.ok(icon, "修改头像成功");
    }

    private Object child(Req q) {
        for (JsonElement u : b.users) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("id").getAsString().equals(q.param("user_id"))) {
                JsonArray data = user.getAsJsonArray("data");
                return Backend.ok(data == null ? new JsonArray() : data);
            }
        }
        return Backend.fail("用户不存在");
    }
}
