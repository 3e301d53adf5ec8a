/*
 * Stand-in for the app's own backend, which answers over HTTPS on port 30777 at host names that
 * resolve nowhere here (alerts-api.example, api.example, updates.example, bot.alerts.example).
 * One server answers for all of them:
 *
 *   POST /RegisterFirebaseDevice/RegisterDevice   body {"DeviceToken": "..."}; the token is recorded
 *   GET  /static/faqs.json, /static/blogs.json    files of the data folder
 *   POST /Bot<token>/getUpdates                   a small Telegram Bot API: getUpdates,
 *   POST /Bot<token>/getChatAdministrators        getChatAdministrators and getChatMember, answered
 *   POST /Bot<token>/getChatMember                from <data>/bot.json, re-read on every request
 *
 * Bot parameters come form-encoded (as com.pengrad java-telegram-bot-api sends them), in the query
 * string or as a JSON object. bot.json holds {"chats": [...], "messages": [...]}:
 *   chat:    {"id", "type", "title" (or "first_name"/"username" for a private chat),
 *             "members": [{"user": {"id", "first_name", "username"?}, "status"}]}
 *   message: {"chat_id", "from_id", "text", "date"}; a date <= 0 means that many seconds before now.
 * Message i of the file (from 0) is update 1000 + i carrying message_id i + 1. As on Telegram, an
 * offset confirms the updates below it: later calls, with or without offset, no longer return them.
 *
 * Run: java -Dbackend.keystore=server.p12 -Dbackend.data=stubs/backend/data stubs.backend.BackendStub
 * (certificates and hosts file: stubs/backend/certs.sh).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStub {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final int FIRST_UPDATE_ID = 1000;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private JsonObject lastGoodBotData = new JsonObject();
    private long confirmedOffset;

    /** Starts from -Dbackend.keystore, -Dbackend.data (default stubs/backend/data), -Dbackend.port (default 30777). */
    public static BackendStub start() throws Exception {
        String keystore = System.getProperty("backend.keystore");
        if (keystore == null) {
            throw new IllegalStateException("set -Dbackend.keystore=<server.p12 made by stubs/backend/certs.sh>");
        }
        return start(Integer.getInteger("backend.port", 30777), Paths.get(keystore),
                Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see port()); keystore is PKCS12 with password changeit. */
    public static BackendStub start(int port, Path keystore, Path dataDir) throws Exception {
        return new BackendStub(port, keystore, dataDir);
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start();
        System.out.println("backend stub on https://127.0.0.1:" + stub.port() + ", data " + stub.dataDir.toAbsolutePath());
    }

    private BackendStub(int port, Path keystore, Path dataDir) throws Exception {
        this.dataDir = dataDir;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A pool that grows: getUpdates long polls hold their thread while they wait.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Device tokens registered so far, in order. */
    public List<String> registeredTokens() {
        return new ArrayList<>(tokens);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/RegisterFirebaseDevice/RegisterDevice")) {
                register(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/")) {
                staticFile(ex, path.substring("/static/".length()));
            } else if (path.startsWith("/Bot") && path.indexOf('/', 1) > 0) {
                bot(ex, path.substring(path.lastIndexOf('/') + 1), params(ex, body));
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (InterruptedException stopping) {
            // stop() during a long poll: nothing to answer
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    // ---- device registration ----

    private void register(HttpExchange ex, String body) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "{\"error\":\"POST only\"}");
            return;
        }
        String token = null;
        try {
            JsonElement json = JsonParser.parseString(body);
            JsonElement t = json.isJsonObject() ? json.getAsJsonObject().get("DeviceToken") : null;
            if (t != null && t.isJsonPrimitive()) {
                token = t.getAsString();
            }
        } catch (RuntimeException badJson) {
            // answered below as a bad request
        }
        if (token == null || token.isEmpty()) {
            send(ex, 400, "{\"registered\":false,\"error\":\"body must be {\\\"DeviceToken\\\": \\\"...\\\"}\"}");
            return;
        }
        tokens.add(token);
        System.out.println("[backend] registered device token " + token);
        send(ex, 200, "{\"registered\":true}");
    }

    // ---- static files ----

    private void staticFile(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!(name.equals("faqs.json") || name.equals("blogs.json")) || !Files.isRegularFile(file)) {
            send(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        send(ex, 200, Files.readString(file));
    }

    // ---- Telegram Bot API ----

    private void bot(HttpExchange ex, String method, Map<String, String> p) throws Exception {
        // Telegram treats Bot API method names case-insensitively; here only these exact spellings
        // match, and any other spelling gets 404.
        switch (method) {
            // Telegram ends one of two getUpdates calls running at once with a 409 Conflict error;
            // here concurrent calls are all served.
            case "getUpdates": {
                long offset;
                synchronized (this) {
                    // Telegram also takes a negative offset to fetch updates counted from the end
                    // of the queue. Here a negative offset never lowers confirmedOffset, so it
                    // simply reads on from the last confirmed point.
                    confirmedOffset = Math.max(confirmedOffset, number(p.get("offset"), 0));
                    offset = confirmedOffset;
                }
                // Telegram accepts limit values from 1 to 100 and honours allowed_updates. Here
                // the limit is used as sent, so 0 gives an empty batch, and allowed_updates is
                // ignored.
                long limit = number(p.get("limit"), 100);
                long deadline = System.currentTimeMillis() + 1000 * number(p.get("timeout"), 0);
                JsonArray updates = updates(botData(), offset, limit);
                // A Telegram long poll returns as soon as an update arrives. This one rechecks
                // bot.json every 500 ms, so a reply can lag by up to half a second.
                while (updates.size() == 0 && System.currentTimeMillis() < deadline) {
                    Thread.sleep(500);
                    updates = updates(botData(), offset, limit);
                }
                ok(ex, updates);
                return;
            }
            case "getChatAdministrators": {
                // Telegram also accepts an @username for chat_id; here a chat is found only when
                // its id text equals the trimmed value.
                JsonObject chat = chat(botData(), p.get("chat_id"));
                if (chat == null) {
                    error(ex, 400, "Bad Request: chat not found");
                    return;
                }
                JsonArray admins = new JsonArray();
                for (JsonElement m : members(chat)) {
                    String status = m.getAsJsonObject().get("status").getAsString();
                    if (status.equals("creator") || status.equals("administrator")) {
                        admins.add(chatMember(m.getAsJsonObject()));
                    }
                }
                ok(ex, admins);
                return;
            }
            case "getChatMember": {
                JsonObject chat = chat(botData(), p.get("chat_id"));
                if (chat == null) {
                    error(ex, 400, "Bad Request: chat not found");
                    return;
                }
                JsonObject member = member(chat, number(p.get("user_id"), Long.MIN_VALUE));
                if (member == null) {
                    error(ex, 400, "Bad Request: user not found");
                    return;
                }
                ok(ex, chatMember(member));
                return;
            }
            default:
                error(ex, 404, "Not Found");
        }
    }

    /** bot.json as it is now; while it does not parse (say, half saved), the last good copy. */
    private synchronized JsonObject botData() {
        try {
            lastGoodBotData = JsonParser.parseString(Files.readString(dataDir.resolve("bot.json"))).getAsJsonObject();
        } catch (Exception e) {
            System.out.println("[backend] bot.json unreadable, using the last good copy: " + e);
        }
        return lastGoodBotData;
    }

    private static JsonArray updates(JsonObject data, long offset, long limit) {
        JsonArray result = new JsonArray();
        JsonArray messages = data.has("messages") ? data.getAsJsonArray("messages") : new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < messages.size() && result.size() < limit; i++) {
            int updateId = FIRST_UPDATE_ID + i;
            if (updateId < offset) {
                continue;
            }
            JsonObject m = messages.get(i).getAsJsonObject();
            JsonObject chat = chat(data, m.get("chat_id").getAsString());
            long fromId = m.get("from_id").getAsLong();
            long date = m.has("date") ? m.get("date").getAsLong() : 0;

            JsonObject message = new JsonObject();
            message.addProperty("message_id", i + 1);
            message.add("from", user(data, chat, fromId));
            message.add("chat", chatWithoutMembers(chat, m.get("chat_id").getAsLong()));
            message.addProperty("date", date <= 0 ? now + date : date);
            if (m.has("text")) {
                message.add("text", m.get("text"));
            }
            JsonObject update = new JsonObject();
            update.addProperty("update_id", updateId);
            update.add("message", message);
            result.add(update);
        }
        return result;
    }

    private static JsonObject chat(JsonObject data, String id) {
        if (id == null || !data.has("chats")) {
            return null;
        }
        for (JsonElement c : data.getAsJsonArray("chats")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray members(JsonObject chat) {
        return chat.has("members") ? chat.getAsJsonArray("members") : new JsonArray();
    }

    private static JsonObject member(JsonObject chat, long userId) {
        for (JsonElement m : members(chat)) {
            if (m.getAsJsonObject().getAsJsonObject("user").get("id").getAsLong() == userId) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** The sender as listed in the message's chat, else in any chat, else a bare user. */
    private static JsonObject user(JsonObject data, JsonObject chat, long id) {
        JsonObject m = chat == null ? null : member(chat, id);
        JsonArray chats = data.has("chats") ? data.getAsJsonArray("chats") : new JsonArray();
        for (int i = 0; m == null && i < chats.size(); i++) {
            m = member(chats.get(i).getAsJsonObject(), id);
        }
        JsonObject user = m != null ? withBotFlag(m.getAsJsonObject("user")) : new JsonObject();
        if (m == null) {
            user.addProperty("id", id);
            user.addProperty("is_bot", false);
            user.addProperty("first_name", "User " + id);
        }
        return user;
    }

    private static JsonObject withBotFlag(JsonObject user) {
        JsonObject copy = user.deepCopy();
        if (!copy.has("is_bot")) {
            copy.addProperty("is_bot", false);
        }
        return copy;
    }

    private static JsonObject chatWithoutMembers(JsonObject chat, long id) {
        JsonObject copy = new JsonObject();
        if (chat == null) {
            copy.addProperty("id", id);
            copy.addProperty("type", "supergroup");
            return copy;
        }
        for (Map.Entry<String, JsonElement> e : chat.entrySet()) {
            if (!e.getKey().equals("members")) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    /** A Telegram ChatMember: status and user, plus the flag Telegram sends for owners and admins. */
    private static JsonObject chatMember(JsonObject member) {
        // Telegram's administrator entries also carry permission fields such as can_manage_chat;
        // this object holds only status, user and is_anonymous.
        JsonObject result = new JsonObject();
        String status = member.get("status").getAsString();
        result.addProperty("status", status);
        result.add("user", withBotFlag(member.getAsJsonObject("user")));
        if (status.equals("creator") || status.equals("administrator")) {
            result.addProperty("is_anonymous", false);
        }
        return result;
    }

    // ---- plumbing ----

    /** Query string plus the body, read as form fields or as a JSON object. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        // The Bot API also accepts multipart/form-data. Such a body is not parsed here but split
        // on & as though it were form fields.
        Map<String, String> p = new HashMap<>();
        formFields(ex.getRequestURI().getRawQuery(), p);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            formFields(text, p);
        }
        return p;
    }

    private static void formFields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void ok(HttpExchange ex, JsonElement result) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("ok", true);
        body.add("result", result);
        send(ex, 200, body.toString());
    }

    private static void error(HttpExchange ex, int code, String description) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("ok", false);
        body.addProperty("error_code", code);
        body.addProperty("description", description);
        send(ex, code, body.toString());
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
