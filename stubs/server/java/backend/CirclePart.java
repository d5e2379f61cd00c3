/* Part of the backend stand-in (see Backend): the class circle — posts with pictures or a video, likes and comments. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

class CirclePart extends Part {
    /** Newest first; each post keeps its likers ({phone, nick}) and comments as stored records. */
    private final List<JsonObject> posts = new ArrayList<>();
    private int nextPostId, nextCommentId;

    CirclePart(Backend b) {
        super(b);
        b.route("/circle/all", this::all);
        b.route("/circle/thumb", this::thumb);
        b.route("/circle/comment", this::comment);
        b.route("/circle/delcomment", this::delComment);
        b.route("/circle/delcircle", this::delCircle);
        b.route("/circle/publish", this::publish);
    }

    @Override
    void reset() {
        posts.clear();
        nextPostId = 1;
        nextCommentId = 1;
        if (!b.seed.has("circles")) {
            return;
        }
        for (JsonElement e : b.seed.getAsJsonArray("circles")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject author = b.userByPhone(s.get("phone").getAsString());
            List<String> images = new ArrayList<>();
            for (JsonElement name : s.getAsJsonArray("images")) {
                images.add(b.saveFile(name.getAsString(), placeholderPng(name.getAsString())));
            }
            JsonObject post = newPost(s.get("id").getAsInt(), s.get("school_id").getAsString(), author,
                    s.get("content").getAsString(), s.get("createtime").getAsLong(), String.join(",", images), "");
            for (JsonElement liker : s.getAsJsonArray("likers")) {
                post.getAsJsonArray("likers").add(liker(b.userByPhone(liker.getAsString()), null));
            }
            for (JsonElement c : s.getAsJsonArray("comments")) {
                JsonObject sc = c.getAsJsonObject();
                JsonObject to = sc.has("tophone") ? b.userByPhone(sc.get("tophone").getAsString()) : null;
                post.getAsJsonArray("comments").add(newComment(sc.get("id").getAsInt(), post, b.userByPhone(sc.get("phone").getAsString()),
                        null, sc.get("content").getAsString(), to == null ? null : to.get("nick").getAsString(), to == null ? null : to.get("phone").getAsString()));
            }
            posts.add(post);
            nextPostId = Math.max(nextPostId, post.get("id").getAsInt() + 1);
        }
    }

    private JsonObject newPost(int id, String schoolId, JsonObject author, String content, long time, String imageurl, String video) {
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(id));
        p.addProperty("school_id", schoolId);
        p.addProperty("phone", author.get("phone").getAsString());
        p.addProperty("sendusernick", author.get("nick").getAsString());
        p.addProperty("iconurl", author.has("imageurl") ? author.get("imageurl").getAsString() : "");
        p.addProperty("content", content);
        p.addProperty("createtime", String.valueOf(time));
        p.addProperty("imageurl", imageurl);
        p.addProperty("video", video);
        p.add("likers", new JsonArray());
        p.add("comments", new JsonArray());
        return p;
    }

    private JsonObject newComment(int id, JsonObject post, JsonObject sender, String senderNick, String content, String toNick, String toPhone) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("circleId", post.get("id").getAsString());
        c.addProperty("content", content);
        c.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        c.addProperty("senduserphone", sender.get("phone").getAsString());
        c.addProperty("sendusernick", senderNick != null && !senderNick.isEmpty() ? senderNick : sender.get("nick").getAsString());
        c.addProperty("touserphone", toPhone);
        c.addProperty("tousernick", toNick);
        nextCommentId = Math.max(nextCommentId, id + 1);
        return c;
    }

    private static JsonObject liker(JsonObject user, String nick) {
        JsonObject l = new JsonObject();
        l.addProperty("phone", user.get("phone").getAsString());
        l.addProperty("nick", nick != null && !nick.isEmpty() ? nick : user.get("nick").getAsString());
        return l;
    }

    /** A post as the app's Circle bean reads it, seen by the given user. */
    private JsonObject view(JsonObject post, JsonObject user) {
        String phone = user.get("phone").getAsString();
        JsonObject v = post.deepCopy();
        v.remove("likers");
        v.remove("phone");
        v.remove("school_id");
        v.addProperty("thumbs", String.valueOf(post.getAsJsonArray("likers").size()));
        v.addProperty("thumbusers", likerNames(post));
        v.addProperty("isThumb", likerIndex(post, phone) >= 0 ? "1" : "0");
        v.addProperty("isMe", phone.equals(post.get("phone").getAsString()) ? "1" : "0");
        for (JsonElement c : v.getAsJsonArray("comments")) {
            c.getAsJsonObject().addProperty("me", phone.equals(c.getAsJsonObject().get("senduserphone").getAsString()));
        }
        return v;
    }

    private static String likerNames(JsonObject post) {
        List<String> names = new ArrayList<>();
        for (JsonElement l : post.getAsJsonArray("likers")) {
            names.add(l.getAsJsonObject().get("nick").getAsString());
        }
        return String.join(",", names);
    }

    private static int likerIndex(JsonObject post, String phone) {
        JsonArray likers = post.getAsJsonArray("likers");
        for (int i = 0; i < likers.size(); i++) {
            if (phone.equals(likers.get(i).getAsJsonObject().get("phone").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject post(String id) {
        for (JsonObject p : posts) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Object all(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : posts) {
            if (p.get("school_id").getAsString().equals(q.param("school_id"))) {
                list.add(view(p, user));
            }
        }
        return Backend.ok(b.page(list, q));
    }

    private Object thumb(Req q) {
        JsonObject user = q.user();
        JsonObject post = post(q.param("circle_id"));
        if (user == null) {
            return Backend.fail("请先登录");
        }
        if (post == null) {
            return Backend.fail("动态不存在");
        }
        int at = likerIndex(post, user.get("phone").getAsString());
        if ("1".equals(q.param("type")) && at < 0) {
            post.getAsJsonArray("likers").add(liker(user, q.param("nick")));
        } else if ("0".equals(q.param("type")) && at >= 0) {
            post.getAsJsonArray("likers").remove(at);
        }
        JsonObject data = new JsonObject();
        data.addProperty("thumbs", String.valueOf(post.getAsJsonArray("likers").size()));
        data.addProperty("thumbusers", likerNames(post));
        return Backend.ok(data);
    }

    private Object comment(Req q) {
        JsonObject user = q.user();
        JsonObject post = post(q.param("circle_id"));
        String content = q.param("content");
        if (user == null) {
            return Backend.fail("请先登录");
        }
        if (post == null) {
            return Backend.fail("动态不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return Backend.fail("评论内容不能为空");
        }
        JsonObject c = newComment(nextCommentId, post, user, q.param("sendusernick"), content, q.param("tousernick"), q.param("touserphone"));
        post.getAsJsonArray("comments").add(c);
        JsonObject answer = c.deepCopy();
        answer.addProperty("me", true);
        return Backend.ok(answer, "评论成功");
    }

    private Object delComment(Req q) {
        JsonObject user = q.user();
        if (user == null) {
            return Backend.fail("请先登录");
        }
        int id = q.intParam("comment_id", -1);
        for (JsonObject p : posts) {
            JsonArray comments = p.getAsJsonArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                JsonObject c = comments.get(i).getAsJsonObject();
                if (c.get("id").getAsInt() == id) {
                    if (!c.get("senduserphone").getAsString().equals(user.get("phone").getAsString())) {
                        return Backend.fail("只能删除自己的评论");
                    }
                    comments.remove(i);
                    return Backend.ok(null, "删除成功");
                }
            }
        }
        return Backend.fail("评论不存在");
    }

    private Object delCircle(Req q) {
        JsonObject user = q.user();
        JsonObject post = post(q.param("circle_id"));
        if (user == null) {
            return Backend.fail("请先登录");
        }
        if (post == null) {
            return Backend.fail("动态不存在");
        }
        if (!post.get("phone").getAsString().equals(user.get("phone").getAsString())) {
            return Backend.fail("只能删除自己的动态");
        }
        posts.remove(post);
        return Backend.ok(null, "删除成功");
    }

    /** Multipart: school_id, nick, content and the files under "files"; a video file becomes the post's video, the rest its pictures. */
    private Object publish(Req q) {
        JsonObject user = q.user();
        String content = q.param("content");
        if (user == null) {
            return Backend.fail("请先登录");
        }
        if (content == null || content.trim().isEmpty()) {
            return Backend.fail("动态内容不能为空");
        }
        List<String> images = new ArrayList<>();
        String video = "";
        for (Upload u : q.files("files")) {
            String url = b.saveFile(u.filename, u.data);
            if (u.filename.toLowerCase(Locale.US).matches(".*\\.(mp4|3gp|mov|avi|mkv|webm)")) {
                video = url;
            } else {
                images.add(url);
            }
        }
        String schoolId = q.param("school_id") != null ? q.param("school_id") : user.get("schoolId").getAsString();
        JsonObject post = newPost(nextPostId++, schoolId, user, content, System.currentTimeMillis(), String.join(",", images), video);
        if (q.param("nick") != null && !q.param("nick").isEmpty()) {
            post.addProperty("sendusernick", q.param("nick"));
        }
        posts.add(0, post);
        return Backend.ok(null, "发布成功");
    }

    /** A plain one-colour PNG standing in for a seeded picture. */
    private static byte[] placeholderPng(String name) {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
        g.fillRect(0, 0, 300, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
