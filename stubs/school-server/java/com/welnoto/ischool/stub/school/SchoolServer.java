package com.welnoto.ischool.stub.school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the school's backend, which cannot be had: an HTTP server on 127.0.0.1 that keeps
 * its state in memory, seeded from seed.json beside it, and computes every answer from that state
 * and the request. Each area of the API registers its routes in its own class.
 */
public class SchoolServer {
    /** A request: its form fields (repeated fields keep every value), uploaded files and user. */
    public static class Req {
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        public JsonObject user;
        public String token;

        public String get(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String get(String name, String fallback) {
            String value = get(name);
            return value == null ? fallback : value;
        }

        public long getLong(String name, long fallback) {
            String value = get(name);
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        }

        public int getInt(String name, int fallback) {
            return (int) getLong(name, fallback);
        }

        public List<String> all(String name) {
            return fields.containsKey(name) ? fields.get(name) : new ArrayList<>();
        }

        public long uid() {
            return user.get("uid").getAsLong();
        }
    }

    /** A failed call: its code and message go back as resultCode and resultMsg. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Route {
        /** Returns the data of the answer (null for none); throws Fail for a refused call. */
        JsonElement handle(Req req);
    }

    public final JsonObject state;
    /** The base URL, once started. */
    public String base;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer server;
    private long nextId = 100000;

    public SchoolServer() {
        try (InputStream in = SchoolServer.class.getClassLoader().getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        UserApi.register(this);
        ChildApi.register(this);
        SchoolApi.register(this);
        HonorApi.register(this);
        HomeApi.register(this);
        PushApi.register(this);
        AccountApi.register(this);
    }

    /** Starts on 127.0.0.1 (port 0: a free one) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        // Requests are taken at once, each on its own thread; the state changes under this lock.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public void route(String path, boolean needsLogin, Route route) {
        routes.put(path, req -> {
            if (needsLogin && req.user == null) {
                throw new Fail(401, "请先登录");
            }
            return route.handle(req);
        });
    }

    public synchronized long newId() {
        return nextId++;
    }

    public JsonArray table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, long id) {
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().get(key).getAsLong() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject userByUid(long uid) {
        return find("users", "uid", uid);
    }

    String login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("uid").getAsString());
        return token;
    }

    /** Keeps an uploaded file and returns the URL it is served from. */
    public String keepUpload(String base, byte[] content) {
        String name = "f" + newId();
        uploads.put(name, content);
        return base + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] file = uploads.get(path.substring(7));
            answer(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        JsonObject body = new JsonObject();
        Route route = routes.get(path);
        if (route == null) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        try {
            Req req = parse(exchange);
            JsonElement data;
            synchronized (this) {
                String token = req.token = exchange.getRequestHeaders().getFirst("token");
                req.user = token == null || !sessions.containsKey(token) ? null : userByUid(Long.parseLong(sessions.get(token)));
                data = route.handle(req);
            }
            body.addProperty("resultCode", 0);
            body.addProperty("resultMsg", "");
            if (data != null) {
                body.add("data", data);
            }
        } catch (Fail fail) {
            body.addProperty("resultCode", fail.code);
            body.addProperty("resultMsg", fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(exchange, 500, new byte[0]);
            return;
        }
        answer(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Req req = new Req();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(req, bytes.toByteArray(), type.substring(type.indexOf("boundary=") + 9));
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            String form = bytes.toString("UTF-8") + (query == null ? "" : "&" + query);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.fields.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), k -> new ArrayList<>())
                            .add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return req;
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String header = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameAt = header.indexOf("name=\"") + 6;
            String name = header.substring(nameAt, header.indexOf('"', nameAt));
            byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
            if (header.contains("filename=\"")) {
                req.files.computeIfAbsent(name, k -> new ArrayList<>()).add(raw);
            } else {
                req.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(raw, StandardCharsets.UTF_8));
            }
        }
    }
}
