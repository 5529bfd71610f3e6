// Stand-in for the card company's API servers (points.example, point.example) and the Rtoaster SDK's tracking server.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers every endpoint the app and its SDK call, computed from {@code stubs/server/data.json}.
 * Tests run it in-process and may edit {@link #data}, the token maps, {@link #busy} and read {@link #tracks}
 * (under {@code synchronized (server)} while requests are in flight).
 * Run alone, from the project root, on port 8765:
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=apiserver.ApiServer -Dexec.classpathScope=test}
 * (another port: {@code java -cp target/test-classes:<test class path> apiserver.ApiServer PORT}).
 */
public class ApiServer {

    public static final String DATA_FILE = "stubs/server/data.json";
    private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-fA-F]{6})_(\\d{1,4})x(\\d{1,4})\\.png");

    /** One call to the SDK's endpoints: its path and JSON body. */
    public static class TrackCall {
        public final String path;
        public final JsonObject body;

        TrackCall(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }
    }

    /** users, messages, banners, app_control, popups (see data.json). */
    public JsonObject data;
    /** access token -> user id; ID token -> user id. */
    public final Map<String, String> accessTokens = new HashMap<>();
    public final Map<String, String> idTokens = new HashMap<>();
    /** transfer id -> {"user", "polls"}. */
    public final Map<String, JsonObject> transfers = new HashMap<>();
    public final List<TrackCall> tracks = Collections.synchronizedList(new ArrayList<TrackCall>());
    /** When true every app API answers 503, which the app shows as congestion. */
    public volatile boolean busy;
    public final int port;
    public final String baseUrl;

    private final HttpServer server;
    private final Gson gson = new Gson();

    private ApiServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        this.baseUrl = "http://127.0.0.1:" + this.port;
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads data.json and forgets tokens, transfers, track calls and the busy switch. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accessTokens.clear();
        idTokens.clear();
        transfers.clear();
        tracks.clear();
        busy = false;
    }

    public synchronized JsonObject user(String id) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (id.equals(str(u.getAsJsonObject(), "id"))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Invalidates every access and ID token of the user. */
    public synchronized void revokeTokens(String userId) {
        accessTokens.values().removeIf(userId::equals);
        idTokens.values().removeIf(userId::equals);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/v4/")) {
                JsonObject body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                tracks.add(new TrackCall(path, body));
                send(ex, 200, path.equals("/v4/track-recommend") ? recommend(body) : new JsonObject());
                return;
            }
            Matcher m = IMAGE.matcher(path);
            if (m.matches()) {
                sendPng(ex, m);
                return;
            }
            if (busy) {
                send(ex, 503, error("temporarily_unavailable", null));
                return;
            }
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(raw, StandardCharsets.UTF_8)));
            switch (path) {
                case "/app/android/control.json":
                    send(ex, 200, data.get("app_control"));
                    return;
                case "/app/android/message.json":
                    send(ex, 200, data.get("messages"));
                    return;
                case "/app/android/banner.json":
                    send(ex, 200, JsonParser.parseString(data.get("banners").toString().replace("{base}", baseUrl)));
                    return;
                case "/id/script/connect/token":
                    token(ex, p);
                    return;
                default:
            }
            if (!path.startsWith("/id/script/connect/")) {
                send(ex, 404, error("not_found", null));
                return;
            }
            JsonObject u = p.get("access_token") == null ? null : user(String.valueOf(accessTokens.get(p.get("access_token"))));
            if (u == null) {
                send(ex, 401, error("invalid_token", null));
                return;
            }
            String name = path.substring("/id/script/connect/".length());
            JsonObject r = answer(name, u, p);
            if (r == null) {
                send(ex, 404, error("not_found", null));
            } else if (r.has("error")) {
                send(ex, 400, r);
            } else {
                send(ex, 200, r);
            }
        } catch (RuntimeException e) {
            send(ex, 500, error("server_error", e.toString()));
        }
    }

    /** ID/password login (grant_type=password) and ID-token login (id_token=...). */
    private void token(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject u;
        // Neither branch reads grant_type or any client credentials, so a request carrying
        // id_token always takes the ID-token path and any other request is treated as a password
        // login, whereas OAuth 2.0 makes grant_type a required parameter of every token request.
        if (p.containsKey("id_token")) {
            u = idTokens.containsKey(p.get("id_token")) ? user(idTokens.get(p.get("id_token"))) : null;
        } else {
            u = p.get("username") == null ? null : user(p.get("username"));
            if (u != null && !str(u, "password").equals(p.get("password"))) {
                u = null;
            }
        }
        if (u == null) {
            send(ex, 401, error("invalid_grant", "invalid_credential"));
            return;
        }
        if (u.has("login_error")) {
            send(ex, 401, error("invalid_grant", str(u, "login_error")));
            return;
        }
        String access = "at-" + UUID.randomUUID();
        String id = "it-" + UUID.randomUUID();
        accessTokens.put(access, str(u, "id"));
        idTokens.put(id, str(u, "id"));
        JsonObject r = new JsonObject();
        r.addProperty("access_token", access);
        r.addProperty("token_type", "Bearer");
        // The reply gives a lifetime of 3600 seconds, yet nothing here ever expires a token: an
        // access or ID token stays valid until revokeTokens or reset removes it, whereas under
        // OAuth 2.0 expires_in is the lifetime of the issued access token.
        r.addProperty("expires_in", 3600);
        r.addProperty("scope", "openid");
        // The ID token is a random opaque string that only this stub's idTokens map can resolve,
        // whereas OpenID Connect defines an ID token as a signed JWT whose claims the client can
        // read.
        r.addProperty("id_token", id);
        send(ex, 200, r);
    }

    /** The data calls, for user u; null for an unknown name, an object with "error" for a refused request. */
    private JsonObject answer(String name, JsonObject u, Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonObject extra = new JsonObject();
        extra.addProperty("user_type", str(u, "user_type"));
        switch (name) {
            case "userinfo":
                for (String k : new String[]{"sub", "eorico_id", "user_id", "nickname", "given_name", "family_name", "gender", "birthday", "zipcode", "merge_status"}) {
                    r.addProperty(k, str(u, k));
                }
                for (String k : new String[]{"sso_opgw", "sso_eorico"}) {
                    JsonObject cookie = new JsonObject();
                    cookie.addProperty("name", k);
                    cookie.addProperty("value", p.get("access_token"));
                    cookie.addProperty("path", "/");
                    cookie.addProperty("domain", k.equals("sso_opgw") ? "points.example" : "www.shop.example");
                    JsonObject sso = new JsonObject();
                    sso.addProperty("status", "success");
                    sso.addProperty("cached_at", now());
                    sso.add("cookies", new JsonArray());
                    sso.getAsJsonArray("cookies").add(cookie);
                    r.add(k, sso);
                }
                r.add("dornevan_point", balances(u).get("dornevan_point"));
                r.add("smile_point", balances(u).get("smile_point"));
                JsonObject charge = u.getAsJsonObject("bill").deepCopy();
                if (!charge.has("cached_at")) {
                    charge.addProperty("cached_at", now());
                }
                r.add("charge_info", charge);
                return r;
            case "ptTransferReq":
                int amount;
                try {
                    amount = Integer.parseInt(p.get("use_sml_pt"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0 || amount > u.get("smile_points").getAsInt()) {
                    return error("invalid_request", "invalid_amount");
                }
                u.addProperty("smile_points", u.get("smile_points").getAsInt() - amount);
                u.addProperty("points", u.get("points").getAsInt() + 5 * amount);
                JsonObject row = new JsonObject();
                row.addProperty("create_date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                row.addProperty("expiration_date", "");
                row.addProperty("point_type", "ポイント交換");
                row.addProperty("out_line", "スマイルポイント " + amount + " から交換");
                row.addProperty("point", String.valueOf(5 * amount));
                row.addProperty("remaining_or_lapse", "");
                row.addProperty("balance", String.valueOf(u.get("points").getAsInt()));
                JsonArray history = new JsonArray();
                history.add(row);
                history.addAll(u.getAsJsonArray("point_history"));
                for (int i = 0; i < history.size(); i++) {
                    history.get(i).getAsJsonObject().addProperty("row_number", String.valueOf(i + 1));
                }
                u.add("point_history", history);
                String tid = "tid-" + UUID.randomUUID();
                JsonObject transfer = new JsonObject();
                transfer.addProperty("user", str(u, "id"));
                transfer.addProperty("polls", 0);
                transfers.put(tid, transfer);
                r.addProperty("tid", tid);
                return r;
            case "ptTransferRslt":
                JsonObject t = transfers.get(String.valueOf(p.get("tid")));
                if (t == null || !str(t, "user").equals(str(u, "id"))) {
                    return error("invalid_request", "unknown_tid");
                }
                t.addProperty("polls", t.get("polls").getAsInt() + 1);
                if (t.get("polls").getAsInt() == 1) {
                    r.addProperty("status", "ongoing");
                } else {
                    r = balances(u);
                    r.addProperty("status", "completed");
                }
                r.add("extra", extra);
                return r;
            case "ptBalance":
                r = u.getAsJsonObject("point_balance").deepCopy();
                r.addProperty("balance_total", String.valueOf(u.get("points").getAsInt()));
                break;
            case "ptStatement":
                r.addProperty("total_count", String.valueOf(u.getAsJsonArray("point_history").size()));
                r.add("point_statement_info", u.get("point_history"));
                break;
            case "fixedContract":
            case "unfixedContract":
                JsonObject c = u.getAsJsonObject(name.equals("fixedContract") ? "fixed" : "unfixed");
                if (c.has("months")) {
                    r.addProperty("amountym_text", str(c, "amountym_text"));
                    r.add("amountym_list", wrap(c.getAsJsonArray("months"), "amountym_info"));
                }
                r.add("contract_list", wrap(c.getAsJsonArray("contracts"), "contract_info"));
                break;
            case "fixedStatement":
            case "unfixedStatement":
                JsonElement s = u.getAsJsonObject(name.equals("fixedStatement") ? "fixed" : "unfixed")
                        .getAsJsonObject("statements").get(String.valueOf(p.get("contract_index")));
                if (s != null && name.equals("fixedStatement")) {
                    s = s.getAsJsonObject().get(String.valueOf(p.get("amountym_index")));
                }
                if (s == null) {
                    return error("invalid_request", "no_statement");
                }
                r = s.getAsJsonObject().deepCopy();
                r.add("payment_list", wrap(r.getAsJsonArray("payment_list"), "payment_detail"));
                r.addProperty("payment_data_count", String.valueOf(r.getAsJsonArray("payment_list").size()));
                break;
            case "cardFrame":
                if (!u.has("card_frame")) {
                    return error("invalid_result", "contract_invalid");
                }
                r = u.getAsJsonObject("card_frame").deepCopy();
                break;
            default:
                return null;
        }
        r.addProperty("process_date", now());
        r.add("extra", extra);
        return r;
    }

    /** The user's {"dornevan_point":{"balance_total"}, "smile_point":{"value","status"}}. */
    private static JsonObject balances(JsonObject u) {
        JsonObject r = new JsonObject();
        JsonObject point = new JsonObject();
        point.addProperty("balance_total", String.valueOf(u.get("points").getAsInt()));
        r.add("dornevan_point", point);
        JsonObject smile = new JsonObject();
        smile.addProperty("status", u.has("smile_status") ? str(u, "smile_status") : "success");
        smile.addProperty("value", String.valueOf(u.get("smile_points").getAsInt()));
        smile.addProperty("cached_at", now());
        r.add("smile_point", smile);
        return r;
    }

    /** The pop-ups of the requested element ids, contents as an escaped JSON string. */
    private JsonObject recommend(JsonObject body) {
        JsonArray list = new JsonArray();
        JsonObject popups = data.getAsJsonObject("popups");
        if (body.has("elementIds")) {
            for (JsonElement id : body.getAsJsonArray("elementIds")) {
                if (popups.has(id.getAsString())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("elementId", id.getAsString());
                    item.addProperty("contents", popups.get(id.getAsString()).toString().replace("{base}", baseUrl));
                    list.add(item);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("recommendResponseList", list);
        return r;
    }

    private static JsonArray wrap(JsonArray items, String key) {
        JsonArray r = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.add(key, e);
            r.add(o);
        }
        return r;
    }

    private static JsonObject error(String error, String opgwError) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        if (opgwError != null) {
            JsonObject extra = new JsonObject();
            extra.addProperty("opgw_error", opgwError);
            r.add("extra", extra);
        }
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** Now, RFC 3339 in JST. */
    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date());
    }

    private static Map<String, String> params(String form) throws IOException {
        Map<String, String> r = new HashMap<>();
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return r;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                r.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return r;
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        write(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour placeholder PNG: /img/rrggbb_WxH.png. */
    private static void sendPng(HttpExchange ex, Matcher m) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, Integer.parseInt(m.group(2))), Math.max(1, Integer.parseInt(m.group(3))), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode("#" + m.group(1)).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        write(ex, 200, "image/png", out.toByteArray());
    }

    private static void write(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API stand-in listening on " + s.baseUrl);
    }
}
