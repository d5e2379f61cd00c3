/* Part of the backend stand-in (see Backend): the school tab - banners, news (dynamics) and collections, the kitchen, the version check. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolPart extends Part {
    private JsonArray banners, dynamics, kitchens;
    private JsonObject version;
    private String versionUrl;
    /** Collected dynamic ids by user id, latest first. */
    private final Map<String, List<Integer>> collects = new HashMap<>();

    SchoolPart(Backend b) {
        super(b);
        b.route("/banner/all", this::bannerAll);
        b.route("/banner/detail", this::bannerDetail);
        b.route("/dynamic/list", this::dynamicList);
        b.route("/dynamic/detail", this::dynamicDetail);
        b.route("/dynamic/opera", this::dynamicOpera);
        b.route("/dynamic/collects", this::dynamicCollects);
        b.route("/kicthen/list", this::kitchenList);
        b.route("/kicthen/detail", this::kitchenDetail);
        b.route("/version/check", this::versionCheck);
    }

    @Override
    void reset() {
        banners = b.seed.getAsJsonArray("banners").deepCopy();
        dynamics = b.seed.getAsJsonArray("dynamics").deepCopy();
        kitchens = b.seed.getAsJsonArray("kitchens").deepCopy();
        version = b.seed.getAsJsonObject("version").deepCopy();
        String file = version.get("file").getAsString();
        versionUrl = b.saveFile(file, ("installer package " + file).getBytes(StandardCharsets.UTF_8));
        collects.clear();
    }

    private boolean knownSchool(String schoolId) {
        for (JsonElement u : b.users) {
            if (u.getAsJsonObject().get("schoolId").getAsString().equals(schoolId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray bySchool(JsonArray all, String schoolId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("schoolId").getAsString().equals(schoolId)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject byId(JsonArray all, String id) {
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + esc(body) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object bannerAll(Req q) {
        if (!knownSchool(q.param("school_id"))) {
            return Backend.fail("学校不存在");
        }
        return Backend.ok(bySchool(banners, q.param("school_id")));
    }

    private Object bannerDetail(Req q) {
        JsonObject banner = byId(banners, String.valueOf(q.param("banner_id")));
        if (banner == null) {
            return html("消息详情", "该消息不存在");
        }
        return html(banner.get("title").getAsString(), banner.get("content").getAsString());
    }

    private List<Integer> collectsOf(JsonObject user) {
        String id = user.get("id").getAsString();
        if (!collects.containsKey(id)) {
            collects.put(id, new ArrayList<Integer>());
        }
        return collects.get(id);
    }

    /** A copy of the dynamic with the caller's isCollect flag. */
    private JsonObject withCollect(JsonObject dynamic, JsonObject user) {
        JsonObject copy = dynamic.deepCopy();
        boolean collected = user != null && collectsOf(user).contains(dynamic.get("id").getAsInt());
        copy.addProperty("isCollect", collected ? "1" : "0");
        return copy;
    }

    private Object dynamicList(Req q) {
        if (!knownSchool(q.param("school_id"))) {
            return Backend.fail("学校不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : b.page(bySchool(dynamics, q.param("school_id")), q)) {
            out.add(withCollect(e.getAsJsonObject(), q.user()));
        }
        return Backend.ok(out);
    }

    /** The app posts for the JSON; a visitor without a token (a shared link) gets the page. */
    private Object dynamicDetail(Req q) {
        JsonObject dynamic = byId(dynamics, String.valueOf(q.param("dynamic_id")));
        if (q.user() == null) {
            return dynamic == null ? html("动态详情", "该动态不存在")
                    : html(dynamic.get("title").getAsString(), dynamic.get("content").getAsString());
        }
        if (dynamic == null) {
            return Backend.fail("该动态不存在");
        }
        return Backend.ok(withCollect(dynamic, q.user()));
    }

    private Object dynamicOpera(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        JsonObject dynamic = byId(dynamics, String.valueOf(q.param("dynamic_id")));
        if (dynamic == null) {
            return Backend.fail("该动态不存在");
        }
        List<Integer> mine = collectsOf(user);
        Integer id = dynamic.get("id").getAsInt();
        mine.remove(id);
        if ("1".equals(q.param("state"))) {
            mine.add(0, id);
            return Backend.ok(null, "收藏成功");
        }
        return Backend.ok(null, "已取消收藏");
    }

    private Object dynamicCollects(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        JsonArray all = new JsonArray();
        for (Integer id : collectsOf(user)) {
            all.add(withCollect(byId(dynamics, String.valueOf(id)), user));
        }
        return Backend.ok(b.page(all, q));
    }

    private Object kitchenList(Req q) {
        if (!knownSchool(q.param("school_id"))) {
            return Backend.fail("学校不存在");
        }
        return Backend.ok(b.page(bySchool(kitchens, q.param("school_id")), q));
    }

    private Object kitchenDetail(Req q) {
        JsonObject kitchen = byId(kitchens, String.valueOf(q.param("kitchen_id")));
        return kitchen == null ? Backend.fail("该内容不存在") : Backend.ok(kitchen);
    }

    /** isnow 0 = a newer version exists (then url, desc and flushtype tell the app what to fetch). */
    private Object versionCheck(Req q) {
        JsonObject info = new JsonObject();
        boolean newer = compare(version.get("versionNo").getAsString(), String.valueOf(q.param("versionNo"))) > 0;
        info.addProperty("isnow", newer ? 0 : 1);
        info.addProperty("flushtype", version.get("flushtype").getAsInt());
        info.addProperty("url", newer ? versionUrl : "");
        info.addProperty("desc", newer ? version.get("desc").getAsString() : "");
        return Backend.ok(info);
    }

    /** Dotted version numbers compared part by part ("1.10" > "1.9"); non-numbers count as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Tests: make the latest version this one. */
    public void setLatestVersion(String versionNo) {
        version.addProperty("versionNo", versionNo);
    }
}
