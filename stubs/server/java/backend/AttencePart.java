/* Part of the backend stand-in (see Backend): attendance messages and calendar, leave requests, system messages. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves attendance check-ins, leave requests, a monthly calendar of marked days and system
 * messages from in-memory JSON arrays that reset() deep-copies from the backend's seed, giving
 * each check-in a generated 8x8 PNG (green for state 1, red otherwise) saved through the backend.
 * The constructor registers every handler as a route on the Backend; handlers read request
 * parameters and answer with Backend.ok or Backend.fail, lists paged by b.page. A leave request
 * moves from state "0" to "2" when its applicant cancels it, or to "1" or "-1" when a teacher of
 * its class decides; apply appends new requests with ids counting on from the seeded count.
 * datelist marks this month's days from absences, then overwrites with 2 each day covered by a
 * pending or approved leave.
 */
class AttencePart extends Part {
    private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private JsonArray attends, leaves, absences, sysmsgs;
    private int nextLeaveId;

    AttencePart(Backend b) {
        super(b);
        b.route("/attence/infolist", this::infolist);
        b.route("/attence/list", this::leaveList);
        b.route("/attence/cancel", this::cancel);
        b.route("/attence/opera", this::opera);
        b.route("/attence/apply", this::apply);
        b.route("/attence/datelist", this::datelist);
        b.route("/sysmsg/list", q -> Backend.ok(b.page(newestFirst(sysmsgs), q)));
        b.route("/sysmsg/detail", this::sysmsgDetail);
    }

    @Override
    void reset() {
        attends = b.seed.getAsJsonArray("attends").deepCopy();
        leaves = b.seed.getAsJsonArray("leaves").deepCopy();
        absences = b.seed.getAsJsonArray("absences").deepCopy();
        sysmsgs = b.seed.getAsJsonArray("sysmsgs").deepCopy();
        nextLeaveId = leaves.size() + 1;
        // each check-in comes with the gate camera's picture
        for (JsonElement e : attends) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("iconurl", b.saveFile("attend_" + a.get("id").getAsString() + ".png", picture(a.get("state").getAsInt())));
        }
    }

    private static byte[] picture(int state) {
        try {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, state == 1 ? 0x43A047 : 0xE53935);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray newestFirst(JsonArray all) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            out.add(all.get(i));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Check-ins of the cards in cnos (comma-separated), newest first. */
    private Object infolist(Req q) {
        List<String> cards = Arrays.asList(String.valueOf(q.param("cnos")).split(","));
        JsonArray found = new JsonArray();
        for (JsonElement e : attends) {
            if (cards.contains(str(e.getAsJsonObject(), "card"))) {
                found.add(e);
            }
        }
        found = sortByTime(found);
        return Backend.ok(b.page(found, q));
    }

    private static JsonArray sortByTime(JsonArray in) {
        List<JsonElement> list = new java.util.ArrayList<>();
        in.forEach(list::add);
        list.sort((x, y) -> Long.compare(Long.parseLong(str(y.getAsJsonObject(), "time")), Long.parseLong(str(x.getAsJsonObject(), "time"))));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** A parent's own requests, or for a teacher the requests of the classes taught; newest first. */
    private Object leaveList(Req q) {
        String phone = String.valueOf(q.param("phone"));
        JsonObject user = b.userByPhone(phone);
        boolean teacher = "1".equals(q.param("isteacher")) && user != null && user.get("isteacher").getAsInt() == 1;
        JsonArray found = new JsonArray();
        for (JsonElement e : newestFirst(leaves)) {
            JsonObject leave = e.getAsJsonObject();
            if (teacher ? teaches(user, str(leave, "classId")) : phone.equals(str(leave, "applyPhone"))) {
                found.add(leave);
            }
        }
        return Backend.ok(b.page(found, q));
    }

    private static boolean teaches(JsonObject teacher, String classId) {
        for (JsonElement c : teacher.getAsJsonArray("data")) {
            if (classId.equals(str(c.getAsJsonObject(), "classid"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject leave(Req q) {
        for (JsonElement e : leaves) {
            if (str(e.getAsJsonObject(), "id").equals(q.param("leave_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Object cancel(Req q) {
        JsonObject leave = leave(q);
        JsonObject user = q.user();
        if (leave == null) {
            return Backend.fail("申请不存在");
        }
        if (user == null || !str(user, "phone").equals(str(leave, "applyPhone"))) {
            return Backend.fail("只能撤销自己的申请");
        }
        if (!"0".equals(str(leave, "state"))) {
            return Backend.fail("申请已处理，不能撤销");
        }
        leave.addProperty("state", "2");
        return Backend.ok(null, "撤销成功");
    }

    private Object opera(Req q) {
        JsonObject leave = leave(q);
        JsonObject user = q.user();
        String type = String.valueOf(q.param("type"));
        if (leave == null) {
            return Backend.fail("申请不存在");
        }
        if (user == null || user.get("isteacher").getAsInt() != 1 || !teaches(user, str(leave, "classId"))) {
            return Backend.fail("只有本班老师可以审批");
        }
        if (!type.equals("1") && !type.equals("-1")) {
            return Backend.fail("审批类型错误");
        }
        if (!"0".equals(str(leave, "state"))) {
            return Backend.fail("申请已处理");
        }
        leave.addProperty("state", type);
        return Backend.ok(null, "审批成功");
    }

    private Object apply(Req q) throws Exception {
        String start = q.param("starttime"), end = q.param("endtime"), reason = q.param("applyReason");
        if (start == null || end == null || reason == null || reason.isEmpty() || q.param("cardno") == null) {
            return Backend.fail("请假信息不完整");
        }
        if (MINUTE.parse(end).before(MINUTE.parse(start))) {
            return Backend.fail("结束时间不能早于开始时间");
        }
        JsonObject leave = new JsonObject();
        leave.addProperty("id", String.valueOf(nextLeaveId++));
        leave.addProperty("applyPhone", q.param("applyPhone"));
        leave.addProperty("applyName", q.param("applyName") == null ? "" : q.param("applyName"));
        JsonObject applicant = b.userByPhone(String.valueOf(q.param("applyPhone")));
        leave.addProperty("iconurl", applicant == null ? "" : str(applicant, "imageurl"));
        leave.addProperty("schoolId", q.param("schoolId"));
        leave.addProperty("classId", q.param("classId"));
        leave.addProperty("cardno", q.param("cardno"));
        leave.addProperty("starttime", start);
        leave.addProperty("endtime", end);
        leave.addProperty("createtime", MINUTE.format(new Date()));
        leave.addProperty("applyReason", reason);
        leave.addProperty("state", "0");
        leaves.add(leave);
        return Backend.ok(null, "申请成功");
    }

    /** This month's marked days of card cno: leave (2) from pending or approved requests, absences (1, 3). */
    private Object datelist(Req q) throws Exception {
        String card = String.valueOf(q.param("cno"));
        Calendar month = Calendar.getInstance();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        String prefix = new SimpleDateFormat("yyyy-MM-").format(month.getTime());
        int[] state = new int[days + 1];
        for (JsonElement e : absences) {
            JsonObject a = e.getAsJsonObject();
            if (card.equals(str(a, "cardno")) && a.get("day").getAsInt() <= days) {
                state[a.get("day").getAsInt()] = a.get("state").getAsInt();
            }
        }
        for (JsonElement e : leaves) {
            JsonObject leave = e.getAsJsonObject();
            if (!card.equals(str(leave, "cardno")) || !("0".equals(str(leave, "state")) || "1".equals(str(leave, "state")))) {
                continue;
            }
            Calendar day = Calendar.getInstance();
            day.setTime(MINUTE.parse(str(leave, "starttime")));
            Date end = MINUTE.parse(str(leave, "endtime"));
            while (!day.getTime().after(end)) {
                if (day.get(Calendar.YEAR) == month.get(Calendar.YEAR) && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    state[day.get(Calendar.DAY_OF_MONTH)] = 2;
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
            }
        }
        JsonArray data = new JsonArray();
        for (int d = 1; d <= days; d++) {
            if (state[d] != 0) {
                JsonObject item = new JsonObject();
                item.addProperty("date", prefix + String.format("%02d", d));
                item.addProperty("state", state[d]);
                data.add(item);
            }
        }
        return Backend.ok(data);
    }

    private Object sysmsgDetail(Req q) {
        for (JsonElement e : sysmsgs) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "id").equals(q.param("sysmsg_id"))) {
                return "<html><head><meta charset=\"utf-8\"><title>" + html(str(m, "title")) + "</title></head><body><h3>"
                        + html(str(m, "title")) + "</h3><p>" + html(str(m, "content")) + "</p></body></html>";
            }
        }
        return "<html><body><p>消息不存在</p></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
