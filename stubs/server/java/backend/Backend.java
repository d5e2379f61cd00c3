/*
 * Stand-in for the app's backend (the server behind C.Url.SERVICE_PATH): a small working replacement
 * on the JDK's HttpServer. State lives in memory, seeded from stubs/server/seed.json; each Part keeps
 * the state of one area and registers its paths. Answers are the JSON the app's result beans read:
 * {"status": 0 on success, "msg": ..., "data": ...}.
 * Run alone: java -cp <test classpath> backend.Backend [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {
    public interface Route {
        Object handle(Req q) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final File SEED = new File(System.getProperty("backend.seed", "stubs/server/seed.json"));

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    public JsonObject seed;
    public JsonArray users;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        parts.add(new AuthPart(this));
        parts.add(new CirclePart(this));
        parts.add(new ContactsPart(this));
        parts.add(new GroupPart(this));
        parts.add(new AccountPart(this));
        parts.add(new SchoolPart(this));
        parts.add(new AttencePart(this));
        parts.add(new MailCameraPart(this));
        reset();
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seeded state: every part reloads its data. */
    public synchronized void reset() {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED.getAbsolutePath(), e);
        }
        users = seed.getAsJsonArray("users").deepCopy();
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            user.addProperty("password", md5(user.get("password").getAsString()));
        }
        files.clear();
        for (Part part : parts) {
            part.reset();
        }
    }

    /** The part of that class (tests reach a part's state through it). */
    public <T extends Part> T part(Class<T> type) {
        for (Part part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static Map<String, Object> ok(Object data) {
        return ok(data, "成功");
    }

    public static Map<String, Object> ok(Object data, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 1);
        answer.put("msg", msg);
        answer.put("data", null);
        return answer;
    }

    public JsonObject userByPhone(String phone) {
        for (JsonElement u : users) {
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user record as the app may see it: without the password. */
    public JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Stores an uploaded file and answers the URL it is served under. */
    public String saveFile(String name, byte[] data) {
        String key = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return url() + "/files/" + key;
    }

    /** The rows of page `page` (1-based), `rows` long (10 when not sent). */
    public JsonArray page(JsonArray all, Req q) {
        int page = Math.max(1, q.intParam("page", 1));
        int rows = Math.max(1, q.intParam("rows", 10));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * rows; i < all.size() && i < page * rows; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=utf-8";
        int code = 200;
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                body = files.get(path.substring(7));
                type = "application/octet-stream";
            } else {
                Route route = routes.get(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
                if (route == null) {
                    code = 404;
                    body = GSON.toJson(fail("no such path: " + path)).getBytes(StandardCharsets.UTF_8);
                } else {
                    Req q = new Req(this, exchange, readAll(exchange.getRequestBody()));
                    Object answer;
                    synchronized (this) {
                        answer = route.handle(q);
                    }
                    if (answer instanceof String && ((String) answer).startsWith("<")) {
                        type = "text/html;charset=utf-8";
                        body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                    } else {
                        body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            code = 500;
            body = GSON.toJson(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
