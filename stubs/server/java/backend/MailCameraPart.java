/* Part of the backend stand-in (see Backend): mail to the school, feedback, the cameras and the camera cloud the SDK stand-in asks. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class MailCameraPart extends Part {
    private JsonArray mails, devices;
    private final JsonArray feedbacks = new JsonArray();
    /** access token -> serials it may play */
    private final Map<String, Set<String>> tokens = new HashMap<>();
    private int nextMailId;

    MailCameraPart(Backend b) {
        super(b);
        b.route("/mail/add", this::addMail);
        b.route("/mail/list", this::mailList);
        b.route("/feedback/add", this::addFeedback);
        b.route("/device/list", this::deviceList);
        b.route("/api/lapp/device/info", this::deviceInfo);
    }

    @Override
    void reset() {
        mails = b.seed.getAsJsonArray("mails").deepCopy();
        devices = b.seed.getAsJsonArray("devices").deepCopy();
        nextMailId = mails.size() + 1;
        while (feedbacks.size() > 0) {
            feedbacks.remove(0);
        }
        tokens.clear();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Object addMail(Req q) {
        String content = q.param("content");
        if (content == null || content.isEmpty() || q.param("school_id") == null) {
            return Backend.fail("提交内容不能为空");
        }
        JsonObject user = q.user();
        JsonObject mail = new JsonObject();
        mail.addProperty("id", String.valueOf(nextMailId++));
        mail.addProperty("school_id", q.param("school_id"));
        mail.addProperty("phone", user == null ? "" : str(user, "phone"));
        mail.addProperty("nick", q.param("nick"));
        mail.addProperty("content", content);
        mail.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        mail.addProperty("reply", "");
        mails.add(mail);
        return Backend.ok(null, "提交成功");
    }

    /** The school's mails, newest first. */
    private Object mailList(Req q) {
        JsonArray found = new JsonArray();
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (str(mails.get(i).getAsJsonObject(), "school_id").equals(q.param("school_id"))) {
                found.add(mails.get(i));
            }
        }
        return Backend.ok(b.page(found, q));
    }

    private Object addFeedback(Req q) {
        String content = q.param("content");
        if (content == null || content.isEmpty()) {
            return Backend.fail("提交内容不能为空");
        }
        JsonObject feedback = new JsonObject();
        JsonObject user = q.user();
        feedback.addProperty("phone", user == null ? "" : str(user, "phone"));
        feedback.addProperty("nick", q.param("nick"));
        feedback.addProperty("content", content);
        feedback.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        feedbacks.add(feedback);
        return Backend.ok(null, "提交成功");
    }

    /** The devices of the classes in classIds, and a fresh access token for them. */
    private Object deviceList(Req q) {
        List<String> classes = Arrays.asList(String.valueOf(q.param("classIds")).split(","));
        JsonArray list = new JsonArray();
        Set<String> serials = new HashSet<>();
        for (JsonElement e : devices) {
            if (classes.contains(str(e.getAsJsonObject(), "classid"))) {
                list.add(e);
                serials.add(str(e.getAsJsonObject(), "serial"));
            }
        }
        String token = "at." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, serials);
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", token);
        data.add("list", list);
        return Backend.ok(data);
    }

    /** Camera cloud: may this access token play deviceSerial? */
    private Object deviceInfo(Req q) {
        Set<String> serials = tokens.get(q.param("accessToken"));
        if (serials == null) {
            return Backend.fail("accessToken无效");
        }
        String serial = String.valueOf(q.param("deviceSerial"));
        for (JsonElement e : devices) {
            JsonObject device = e.getAsJsonObject();
            if (serials.contains(serial) && serial.equals(str(device, "serial"))) {
                return device.get("isuse").getAsInt() == 1 ? Backend.ok(device) : Backend.fail("设备不可用");
            }
        }
        return Backend.fail("设备不存在");
    }
}
