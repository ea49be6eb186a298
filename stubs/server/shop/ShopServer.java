/*
 * Stand-in for the shop's server (not part of the app): answers the protoV3 JSON API, the web pages the app opens,
 * the product/brand/event images and the image upload, on loopback, from the data files in stubs/data/shop.
 * Hosts (stubs/hosts): https://m.shop.example (443) and http on 80 (m.shop.example, testm.shop.example,
 * m.shopping.example) and 8080 (testm.shop.example). Tests can alter the next API reply of a type (editNext).
 */
package server.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import server.Listener;

public final class ShopServer {
    static final String API = "/apps/appcom/wish/protov3/";
    /** the web pages' folder, as the app writes it; paths are matched in lower case */
    static final String WEB = "/apps/appCom/wish/web2014";
    private static final String PAGES = WEB.toLowerCase(Locale.ROOT);
    private static final String UPLOAD = PAGES + "/common/imageupload.asp";
    static final String SESSION_COOKIE = "SHOPSID";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static boolean started;
    static ShopCatalog catalog;
    static JsonObject pages;
    /** session token → user id */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private static final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    static final AtomicInteger logouts = new AtomicInteger();
    /** request type → latch its replies wait on (a slow server), see hold */
    private static final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private static final Map<String, UnaryOperator<JsonObject>> edits = new ConcurrentHashMap<>();

    private ShopServer() {
    }

    /** Loads the data and opens the listeners once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            catalog = new ShopCatalog();
            pages = read("pages.json").getAsJsonObject();
            open(443, true, false);
            open(80, false, true);
            open(8080, false, false);
        } catch (Exception e) {
            throw new IllegalStateException("shop stand-in failed to start", e);
        }
        started = true;
    }

    /** The last API request of the given type, or null. */
    public static JsonObject lastRequest(String type) {
        return lastRequests.get(type);
    }

    /** Names the uploaded images were stored under, oldest first. */
    public static List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The next reply to an API request of this type goes through edit first; a null result answers HTTP 500. */
    public static void editNext(String type, UnaryOperator<JsonObject> edit) {
        edits.put(type, edit);
    }

    /** How many logout requests came in. */
    public static int logouts() {
        return logouts.get();
    }

    /** Replies to the API type wait, as from a slow server, until release(type) (at most 30 s). */
    public static void hold(String type) {
        held.put(type, new CountDownLatch(1));
    }

    public static void release(String type) {
        CountDownLatch latch = held.remove(type);
        if (latch != null) {
            latch.countDown();
        }
    }

    /** A listener on port; with front, the port is a RawQueryFront relaying to a listener on a free port. */
    private static void open(int port, boolean tls, boolean front) throws Exception {
        HttpServer server = null;
        try {
            server = Listener.open("127.0.0.1", front ? 0 : port, tls);
            if (front) {
                RawQueryFront.open(port, server.getAddress().getPort());
            }
        } catch (BindException e) {
            if (server != null) {
                server.stop(0);
            }
            // another JVM on this machine already serves the shop here
            System.err.println("shop stand-in: port " + port + " in use, left to the other instance");
            return;
        }
        server.createContext("/", ShopServer::handle);
        server.start();
    }

    static JsonElement read(String name) throws IOException {
        Path path = Paths.get("stubs", "data", "shop", name);
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(API) && path.endsWith(".asp")) {
                api(ex, path.substring(API.length(), path.length() - 4), body);
            } else if (path.equals(UPLOAD)) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(upload(ex, body)));
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith(PAGES + "/") && pages.has(path.substring(PAGES.length()))) {
                page(ex, pages.getAsJsonObject(path.substring(PAGES.length())), body);
            } else {
                send(ex, 404, "text/html; charset=utf-8", "<html><body>404 Not Found</body></html>");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String name, byte[] body) throws IOException {
        String json = Listener.form(new String(body, StandardCharsets.UTF_8)).get("json");
        JsonObject req;
        try {
            req = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            req = null;
        }
        JsonObject reply;
        if (req == null) {
            reply = ShopApi.fail("요청 형식이 올바르지 않습니다.");
        } else {
            lastRequests.put(ShopApi.str(req, "type"), req);
            CountDownLatch latch = held.get(ShopApi.str(req, "type"));
            try {
                if (latch != null) {
                    latch.await(30, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reply = ShopApi.answer(ex, name, req);
            UnaryOperator<JsonObject> edit = edits.remove(ShopApi.str(req, "type"));
            if (edit != null && (reply = edit.apply(reply)) == null) {
                send(ex, 500, "text/plain; charset=utf-8", "failed as asked");
                return;
            }
        }
        if (reply == null) {
            send(ex, 404, "text/plain; charset=utf-8", "unknown API " + name);
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
        }
    }

    /** The page base the app's web views use for this host: plain http, no port. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "m.shop.example";
        }
        int colon = host.indexOf(':');
        return "http://" + (colon < 0 ? host : host.substring(0, colon));
    }

    /** A data path ("/…") made absolute on the page base; other values are left as they are. */
    static String abs(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }

    /** The logged-in user of this request (session cookie), or null. */
    static JsonObject user(HttpExchange ex) {
        String token = session(ex);
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : catalog.users.get(id);
    }

    static String session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("(?:^|;)\\s*" + SESSION_COOKIE + "=([^;\\s]+)")
                .matcher(cookies == null ? "" : cookies);
        return m.find() ? m.group(1) : null;
    }

    static void setSession(HttpExchange ex, String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
    }

    static void endSession(HttpExchange ex) {
        String token = session(ex);
        if (token != null) {
            sessions.remove(token);
        }
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }

    private static void page(HttpExchange ex, JsonObject page, byte[] body) throws IOException {
        Map<String, String> params = Listener.form(ex.getRequestURI().getRawQuery());
        params.putAll(Listener.form(new String(body, StandardCharsets.UTF_8)));
        JsonObject user = user(ex);
        String base = base(ex);
        String title = page.get("title").getAsString();
        String content = page.has("login") && user == null
                ? "<p>로그인이 필요합니다.</p><p><a href=\"javascript:app({funcname:'popupLogin',backpath:''})\">로그인</a></p>"
                : page.get("body").getAsString();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(content);
        StringBuffer html = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            String value;
            if (key.equals("user")) {
                value = user == null ? "" : escape(user.get("name").getAsString());
            } else if (key.equals("base")) {
                value = base;
            } else if (key.equals("notices")) {
                value = catalog.noticeItems();
            } else {
                value = escape(params.getOrDefault(key, ""));
            }
            m.appendReplacement(html, Matcher.quoteReplacement(value));
        }
        m.appendTail(html);
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title>"
                + "<script>function app(o){location.href='callnativefunction:'+encodeURIComponent(JSON.stringify(o));}"
                + "function callback(f,d){document.getElementById('result').textContent=f+' '+decodeURIComponent(d);}"
                + "function goReload(){location.reload();}</script></head>\n<body><h1>" + title + "</h1>\n"
                + html + "\n<p id=\"result\"></p></body></html>\n");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Stores the first file part of a multipart upload under target/shop-uploads and answers its name; the picture
     * belongs to the logged-in user, so the request needs the session cookie.
     */
    private static JsonObject upload(HttpExchange ex, byte[] body) throws IOException {
        JsonObject reply = new JsonObject();
        if (user(ex) == null) {
            reply.addProperty("fail_desc", "로그인이 필요합니다.");
            return reply;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (b.find()) {
            for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
                if (!f.find()) {
                    continue;
                }
                byte[] data = part.substring(end + 4, Math.max(end + 4, part.length() - 2))
                        .getBytes(StandardCharsets.ISO_8859_1);
                if (data.length == 0) {
                    reply.addProperty("fail_desc", "이미지를 읽을 수 없습니다. 다른 사진을 골라 주세요.");
                    return reply;
                }
                String name = new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
                        .replaceAll("[\\p{Cntrl}:*?\"<>|]", "_");
                if (name.isEmpty()) {
                    name = "image.jpg";
                }
                Path dir = Files.createDirectories(Paths.get("target", "shop-uploads"));
                String stored = name;
                for (int n = 1; Files.exists(dir.resolve(stored)); n++) {
                    stored = n + "_" + name;
                }
                Files.write(dir.resolve(stored), data);
                uploads.add(stored);
                reply.addProperty("filename", stored);
                return reply;
            }
        }
        reply.addProperty("fail_desc", "업로드할 파일이 없습니다.");
        return reply;
    }

    /** A plain placeholder picture: one solid colour picked from the path, so different images tell apart. */
    private static byte[] image(String path) throws IOException {
        return Listener.png(120, 120, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            ex.getResponseBody().write(data);
        }
    }
}
