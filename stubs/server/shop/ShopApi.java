/*
 * Stand-in for the shop's server (not part of the app): the replies of the protoV3 API, one per request type,
 * built from the data in stubs/data/shop and the state kept in memory (sessions, brand zzim, used in-app tokens).
 */
package server.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ShopApi {
    /** request type → the API (lower-case file name) that serves it */
    private static final Map<String, String> PATHS = Map.of("searchlist", "searchitemproc",
            "brandinfo", "brandinfoproc", "setzzimbrand", "setzzimbrandproc", "autocomplete", "keywordproc",
            "bestkeyword", "keywordproc", "lnbpersonal", "lnbproc", "login", "loginproc", "logout", "dologout",
            "firstconnection", "startupproc");
    private static final Set<String> usedTokens = ConcurrentHashMap.newKeySet();

    private ShopApi() {
    }

    /** The reply to one request on the API `name`, or null when there is no such API. */
    static JsonObject answer(HttpExchange ex, String name, JsonObject req) {
        String type = str(req, "type");
        ShopCatalog c = ShopServer.catalog;
        String base = ShopServer.base(ex);
        if (name.equals("deviceproc")) {
            return device(req);
        }
        if (name.equals("inappmsgproc")) {
            return inapp(type, req);
        }
        if (!PATHS.containsValue(name)) {
            return null;
        }
        if (!name.equals(PATHS.get(type))) {
            return fail("지원하지 않는 요청입니다.");
        }
        switch (type) {
            case "searchlist":
                JsonElement filter = req.get("filter");
                return c.search(filter != null && filter.isJsonObject() ? filter.getAsJsonObject() : new JsonObject(),
                        num(str(req, "offset"), 0), num(str(req, "size"), 12), ShopServer.user(ex), base);
            case "brandinfo":
                return c.brandInfo(str(req, "brandid"), base);
            case "setzzimbrand":
                return c.setZzim(str(req, "brandid"), str(req, "kind"));
            case "autocomplete":
                return c.autocomplete(str(req, "seedstr"));
            case "bestkeyword":
                return c.bestKeywords();
            case "lnbpersonal":
                return lnb(ShopServer.user(ex), str(req, "lastconfirmtime"), base);
            case "login":
                return login(ex, str(req, "id"), str(req, "password"), base);
            case "logout":
                ShopServer.endSession(ex);
                ShopServer.logouts.incrementAndGet();
                return ok();
            default:
                return startup(base);
        }
    }

    /** Checks the signed password the app sends against the stored one, signed the same way. */
    private static JsonObject login(HttpExchange ex, String id, String password, String base) {
        JsonObject user = ShopServer.catalog.users.get(id.trim().toLowerCase(Locale.ROOT));
        if (user == null || !sign(id, user.get("password").getAsString()).equalsIgnoreCase(password)) {
            return fail("아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        if (user.has("lock")) {
            JsonObject reply = fail(user.get("lock").getAsString());
            reply.addProperty("rdurl", ShopServer.abs(base, user.get("rdurl").getAsString()));
            return reply;
        }
        ShopServer.setSession(ex, user.get("id").getAsString());
        JsonObject reply = ok();
        reply.addProperty("cart", user.get("cart").getAsInt());
        reply.addProperty("newfollower", user.get("newfollower").getAsInt());
        reply.addProperty("newproductzzim", user.get("newproductzzim").getAsInt());
        reply.addProperty("myiconid", user.get("myiconid").getAsInt());
        reply.addProperty("ulevelstr", user.get("level").getAsString());
        reply.addProperty("ucouponcnt", user.get("coupon").getAsInt());
        reply.addProperty("umile", user.get("mileage").getAsInt());
        reply.addProperty("recentordercnt", user.get("orders").getAsInt());
        return reply;
    }

    /** MD5(lower(trim(id)) + SHA256(MD5(trim(password)))), upper-case hex, as the app signs it. */
    static String sign(String id, String password) {
        return hash("MD5", id.trim().toLowerCase() + hash("SHA-256", hash("MD5", password.trim())));
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject lnb(JsonObject user, String lastConfirmTime, String base) {
        ShopCatalog c = ShopServer.catalog;
        JsonObject reply = ok();
        reply.addProperty("recentordercnt", user == null ? 0 : user.get("orders").getAsInt());
        reply.addProperty("newnotiexists", c.newNotices(lastConfirmTime));
        reply.add("lnbbgtype", c.menus.get("lnbbgtype"));
        reply.add("lnbcate", c.lnbCategories(base));
        reply.add("lnbnavi", c.links(c.menus.getAsJsonArray("lnbnavi"), "navlink", base));
        return reply;
    }

    private static JsonObject startup(String base) {
        ShopCatalog c = ShopServer.catalog;
        JsonObject s = c.startup;
        JsonObject reply = ok();
        reply.add("event", s.get("event"));
        reply.add("lastversionname", s.get("lastversionname"));
        reply.add("lastversioncode", s.get("lastversioncode"));
        String event = s.get("maineventurl").getAsString();
        reply.addProperty("maineventurl", event.isEmpty() ? "" : base64(ShopServer.abs(base, event)));
        reply.add("maineventtype", s.get("maineventtype"));
        reply.add("topmenu", c.links(c.menus.getAsJsonArray("topmenu"), "topurl", base));
        reply.add("ngmmt", s.get("ngmmt"));
        return reply;
    }

    private static JsonObject device(JsonObject req) {
        if (str(req, "uuid").isEmpty() && str(req, "nid").isEmpty()) {
            return fail("기기 정보가 없습니다.");
        }
        return ok();
    }

    /** An in-app message action (act) answered once per token. */
    private static JsonObject inapp(String act, JsonObject req) {
        JsonObject messages = ShopServer.catalog.startup.getAsJsonObject("inapp");
        String token = str(req, "ntoken");
        if (!messages.has(act) || token.isEmpty()) {
            return fail("종료되었거나 올바르지 않은 메시지입니다.");
        }
        if (!usedTokens.add(act + "/" + token)) {
            return fail("이미 처리된 메시지입니다.");
        }
        JsonObject reply = ok();
        reply.add("resultmsg", messages.get(act));
        return reply;
    }

    static String base64(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A string field of a request; absent or null is "". */
    static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "ok");
        return reply;
    }

    static JsonObject fail(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "fail");
        reply.addProperty("faildesc", desc);
        return reply;
    }

    static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }
}
