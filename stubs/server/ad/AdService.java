/*
 * Stand-in (not part of the app): what the ad stand-in (AdServer) answers. It keeps what the SDK sends (devices and the
 * ids it gave them, custom parameters per user, the impressions it handed out and what was reported on them, rewards
 * given, purchase indexes per user) and answers from that and from the campaigns in stubs/data/ad/campaigns.json.
 * AdServer holds its lock around every call.
 */
package server.ad;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Listener;

final class AdService {
    private static final String TP = "https://tp.adserver.example";
    /** Error types of this service; the SDK hands them to the app's exception listener. */
    private static final int NO_CAMPAIGN = 100, UNKNOWN_IMPRESSION = 101, INVALID_TOKEN = 102, ALREADY_REWARDED = 103,
            REWARD_NOT_EARNED = 104, WRONG_PURCHASE_INDEX = 105, UNKNOWN_DEVICE = 106;
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** A device (the SDK's device id) with the ids and the access token this service gave it. */
    private static final class Device {
        final String id;
        final String marketAppId;
        final String accessToken;

        Device(int n, String accessToken) {
            this.id = "d" + n;
            this.marketAppId = "m" + n;
            this.accessToken = accessToken;
        }
    }

    /** An impression handed out, and what the SDK has reported on it since. */
    private static final class Issued {
        final JsonObject campaign;
        final String accessToken;
        final String user;
        final String rewardToken;
        final long rewardExpiry;
        boolean displayed;
        boolean clicked;
        boolean rewarded;

        Issued(JsonObject campaign, String accessToken, String user, String rewardToken, long rewardExpiry) {
            this.campaign = campaign;
            this.accessToken = accessToken;
            this.user = user;
            this.rewardToken = rewardToken;
            this.rewardExpiry = rewardExpiry;
        }
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<Integer, Issued> issued = new HashMap<Integer, Issued>();
    private final Map<String, JsonObject> customParameters = new HashMap<String, JsonObject>();
    private final Set<String> rewarded = new HashSet<String>();
    private final Map<String, Integer> purchaseIndexes = new HashMap<String, Integer>();
    private int lastImpression = 1000;
    private int lastSession;

    AdService(String file) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Forgets what was sent; impression ids keep counting so an id is never handed out twice. */
    void reset() {
        devices.clear();
        issued.clear();
        customParameters.clear();
        rewarded.clear();
        purchaseIndexes.clear();
    }

    /** The JSON reply for a path, or null for a path this service does not have. */
    String answer(String path, Map<String, String> form) {
        switch (path) {
            case "/app_sessions":
                return session(form);
            case "/ad_requests":
            case "/ad_requests/queued":
                return impressions(form).toString();
            case "/ad_impressions//active":
            case "/ad_requests/cached":
                return active(form);
            case "/message_box":
                return messageBox(form);
            case "/app_users/sign_in":
                device(form, "device_id");
                return "{}";
            case "/push_notifications/register":
                return pushRegistration(form);
            case "/purchases/index":
                return object("purchase_index", purchase(form, purchaseIndex(form))).toString();
            case "/purchases":
                return purchases(form);
            default:
                break;
        }
        String[] parts = path.split("/");
        if (parts.length >= 3 && parts.length <= 4 && parts[1].equals("ad_impressions")) {
            return impression(parts, form);
        }
        if (parts.length == 3 && parts[1].equals("push_notifications")) {
            return "{}";
        }
        if (parts.length == 3 && parts[1].equals("device_market_apps")) {
            return profile(parts[2], form);
        }
        return null;
    }

    /** A one-colour PNG for an image some campaign names ("<name>.png"), or null. */
    byte[] image(String file) {
        for (JsonElement element : data.getAsJsonArray("campaigns")) {
            JsonObject spec = element.getAsJsonObject().getAsJsonObject("image");
            if (spec != null && file.equals(spec.get("name").getAsString() + ".png") && !images.containsKey(file)) {
                images.put(file, Listener.png(spec.get("width").getAsInt(), spec.get("height").getAsInt(),
                        Integer.parseInt(spec.get("color").getAsString(), 16)));
            }
        }
        return images.get(file);
    }

    private String session(Map<String, String> form) {
        Device device = device(form, "device_id");
        JsonObject kept = customParameters.get(user(form, "device_id"));
        keepCustomParameters(form, "device_id");
        JsonObject session = new JsonObject();
        session.addProperty("id", ++lastSession);
        session.addProperty("device_id", device.id);
        session.addProperty("device_market_app_id", device.marketAppId);
        JsonObject reply = object("auth", object("access_token", device.accessToken));
        reply.add("session", session);
        reply.add("config", data.get("config"));
        if ("true".equals(form.get("restore_flag")) && kept != null) {
            reply.add("restore_data", object("custom_parameters", kept));
        }
        return reply.toString();
    }

    /** /ad_requests (and its queued replay): the campaigns for the event index that this request may get. */
    private JsonObject impressions(Map<String, String> form) {
        Device device = device(form, "device_id");
        keepCustomParameters(form, "device_id");
        JsonArray used = new JsonArray();
        for (String id : parseObject(form.get("push_tokens")).keySet()) {
            used.add(id);
        }
        JsonArray list = new JsonArray();
        boolean disableCache = false;
        boolean logic = false;
        for (JsonElement element : data.getAsJsonArray("campaigns")) {
            JsonObject campaign = element.getAsJsonObject();
            if (campaign.has("message_box_type") || !matches(campaign, form)) {
                continue;
            }
            list.add(issue(campaign, device, form));
            disableCache |= flag(adImpression(campaign), "disable_cache_flag");
            logic |= campaign.has("custom_parameters") || campaign.has("signed_in");
            if (!"true".equals(form.get("multiple_match_flag"))) {
                break;
            }
        }
        if (list.size() == 0) {
            JsonObject reply = error(NO_CAMPAIGN, "no campaign for event_index " + form.get("event_index"), -1);
            reply.getAsJsonObject("error").add("used_push_token_ids", used);
            return reply;
        }
        JsonObject cache = object("disable_cache_flag", disableCache);
        cache.addProperty("logic_flag", logic);
        JsonObject reply = object("auth", object("access_token", device.accessToken));
        reply.add("cache", cache);
        reply.add("used_push_token_ids", used);
        reply.add("impressions", list);
        return reply;
    }

    /** The cached impressions stay active while each is unshown, carries its token and still fits the request. */
    private String active(Map<String, String> form) {
        List<Integer> ids = numbers(form.get("ids"));
        boolean active = !ids.isEmpty();
        for (int id : ids) {
            Issued impression = issued.get(id);
            active &= impression != null && !impression.displayed
                    && impression.accessToken.equals(form.get("access_token")) && matches(impression.campaign, form);
        }
        if (active) {
            JsonObject reply = object("auth", object("access_token", device(form, "device_id").accessToken));
            reply.add("ad_impression", object("active", true));
            return reply.toString();
        }
        JsonObject reply = impressions(form);
        reply.add("ad_impression", object("active", false));
        return reply.toString();
    }

    private String messageBox(Map<String, String> form) {
        Device device = device(form, "device_id");
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("campaigns")) {
            JsonObject campaign = element.getAsJsonObject();
            if (campaign.has("message_box_type") && audience(campaign, form)
                    && campaign.get("message_box_type").getAsString().equals(form.get("message_box_type"))) {
                JsonObject impression = issue(campaign, device, form);
                int id = impression.getAsJsonObject("ad_impression").get("id").getAsInt();
                JsonObject item = campaign.getAsJsonObject("page").deepCopy();
                item.addProperty("id", id);
                item.addProperty("nudge_token", object("id", id).toString());
                item.addProperty("sdk_data", impression.toString());
                items.add(item);
            }
        }
        return items.toString();
    }

    /** Display (PUT /ad_impressions/{id}), click (GET .../clicked) and reward check (PUT .../rewarded). */
    private String impression(String[] parts, Map<String, String> form) {
        Issued impression = NUMBER.matcher(parts[2]).matches() ? issued.get(Integer.valueOf(parts[2])) : null;
        if (impression == null) {
            return error(UNKNOWN_IMPRESSION, "unknown ad impression " + parts[2], -1).toString();
        }
        if (parts.length == 3) {
            impression.displayed = true;
            return "{}";
        }
        if (parts[3].equals("clicked")) {
            impression.clicked = true;
            return "{}";
        }
        if (!parts[3].equals("rewarded")) {
            return null;
        }
        JsonObject reward = impression.campaign.getAsJsonObject("impression").getAsJsonObject("reward_data");
        if (impression.rewardToken == null || !impression.rewardToken.equals(form.get("token"))) {
            return error(INVALID_TOKEN, "reward token does not belong to ad impression " + parts[2], -1).toString();
        }
        if (impression.rewarded) {
            return error(ALREADY_REWARDED, "reward of ad impression " + parts[2] + " already given", -1).toString();
        }
        if (reward.get("reward_type").getAsInt() == 1 && !impression.clicked) {
            return error(REWARD_NOT_EARNED, "advertised app was not opened from ad impression " + parts[2], -1)
                    .toString();
        }
        boolean valid = System.currentTimeMillis() < impression.rewardExpiry;
        JsonObject result = object("valid", valid);
        if (valid) {
            impression.rewarded = true;
            rewarded.add(impression.user + "#" + impression.campaign.get("id"));
            result.add("in_app_items", reward.get("in_app_items"));
        }
        return object("reward", result).toString();
    }

    private String pushRegistration(Map<String, String> form) {
        device(form, "device_id");
        String pushId = form.get("push_id");
        boolean known = pushId != null && !pushId.isEmpty() && !pushId.equals("null");
        JsonObject registration = object("status", known ? 1 : 2);
        registration.addProperty("retry_timer_milliseconds", -1);
        return object("registration", registration).toString();
    }

    private String profile(String marketAppId, Map<String, String> form) {
        for (Device device : devices.values()) {
            if (device.marketAppId.equals(marketAppId)) {
                keepCustomParameters(form, "device_id");
                return "{}";
            }
        }
        return error(UNKNOWN_DEVICE, "unknown device market app " + marketAppId, -1).toString();
    }

    /** A purchase must carry the index after the last one kept for its user; any other index is refused. */
    private String purchases(Map<String, String> form) {
        int expected = purchaseIndex(form) + 1;
        String sent = form.get("purchase_index");
        if (!String.valueOf(expected).equals(sent)) {
            return error(WRONG_PURCHASE_INDEX, "purchase_index " + sent + ", expected " + expected, -1).toString();
        }
        purchaseIndexes.put(user(form, "device_unique_id"), expected);
        keepCustomParameters(form, "device_unique_id");
        return object("purchase", purchase(form, expected)).toString();
    }

    private int purchaseIndex(Map<String, String> form) {
        Integer index = purchaseIndexes.get(user(form, "device_unique_id"));
        return index == null ? 0 : index;
    }

    private JsonObject purchase(Map<String, String> form, int index) {
        Device device = device(form, "device_unique_id");
        JsonObject purchase = object("index", index);
        purchase.addProperty("device_id", device.id);
        purchase.addProperty("device_market_app_id", device.marketAppId);
        return purchase;
    }

    /** Event index, blocked campaigns, audience, promotion listener, cache fetch and rewards already given. */
    private boolean matches(JsonObject campaign, Map<String, String> form) {
        JsonObject impression = campaign.getAsJsonObject("impression");
        return campaign.getAsJsonArray("event_indexes").contains(new JsonPrimitive(number(form.get("event_index"))))
                && !numbers(form.get("blocked_ad_campaign_ids")).contains(campaign.get("id").getAsInt())
                && audience(campaign, form)
                && (!impression.has("action_data") || "true".equals(form.get("promotion_flag")))
                && !("true".equals(form.get("cached_flag")) && flag(adImpression(campaign), "disable_cache_flag"))
                && !(impression.has("reward_data") && rewarded.contains(user(form, "device_id") + "#" + campaign.get("id")));
    }

    /** "signed_in": whether a USER must (or must not) be signed in; "custom_parameters": least numbers, exact flags. */
    private boolean audience(JsonObject campaign, Map<String, String> form) {
        String user = form.get("user_id");
        boolean signedIn = user != null && !user.isEmpty() && !user.equals("null") && "1".equals(form.get("user_type"));
        if (campaign.has("signed_in") && campaign.get("signed_in").getAsBoolean() != signedIn) {
            return false;
        }
        JsonObject wanted = campaign.getAsJsonObject("custom_parameters");
        JsonObject sent = parseObject(form.get("custom_parameters"));
        for (String key : wanted == null ? new HashSet<String>() : wanted.keySet()) {
            JsonPrimitive want = wanted.getAsJsonPrimitive(key);
            JsonElement have = sent.get(key);
            if (have == null || !have.isJsonPrimitive() || (want.isBoolean() ? !want.equals(have)
                    : !have.getAsJsonPrimitive().isNumber() || have.getAsDouble() < want.getAsDouble())) {
                return false;
            }
        }
        return true;
    }

    /** A copy of the campaign's impression with a new id, its image URL and fresh action and reward tokens. */
    private JsonObject issue(JsonObject campaign, Device device, Map<String, String> form) {
        int id = ++lastImpression;
        JsonObject impression = campaign.getAsJsonObject("impression").deepCopy();
        impression.getAsJsonObject("ad_impression").addProperty("id", id);
        if (campaign.has("image")) {
            impression.getAsJsonObject("ad_impression").addProperty("image_url",
                    TP + "/images/" + campaign.getAsJsonObject("image").get("name").getAsString() + ".png");
        }
        if (impression.has("action_data")) {
            impression.getAsJsonObject("action_data").addProperty("action_token", token());
        }
        String rewardToken = null;
        long rewardExpiry = 0;
        JsonObject reward = impression.getAsJsonObject("reward_data");
        if (reward != null) {
            JsonObject token = object("ad_campaign_id", campaign.get("id"));
            token.addProperty("key", token());
            rewardToken = token.toString();
            reward.addProperty("token", rewardToken);
            long seconds = reward.has("expire_seconds") ? reward.get("expire_seconds").getAsLong() : 0;
            rewardExpiry = seconds > 0 ? System.currentTimeMillis() + 1000L * seconds : Long.MAX_VALUE;
        }
        issued.put(id, new Issued(campaign, device.accessToken, user(form, "device_id"), rewardToken, rewardExpiry));
        return impression;
    }

    /** The device named by the given form field, with ids and an access token of this service on first sight. */
    private Device device(Map<String, String> form, String field) {
        String key = String.valueOf(form.get(field));
        Device device = devices.get(key);
        if (device == null) {
            device = new Device(devices.size() + 1, token());
            devices.put(key, device);
        }
        return device;
    }

    /** Custom parameters are kept per user (or device) and given back when a session asks to restore them. */
    private void keepCustomParameters(Map<String, String> form, String deviceField) {
        JsonObject parameters = parseObject(form.get("custom_parameters"));
        if (parameters.size() > 0) {
            customParameters.put(user(form, deviceField), parameters);
        }
    }

    private static String user(Map<String, String> form, String deviceField) {
        String user = form.get("user_id");
        return user != null && !user.isEmpty() && !user.equals("null") ? "user:" + user : "device:" + form.get(deviceField);
    }

    private String token() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static JsonObject adImpression(JsonObject campaign) {
        return campaign.getAsJsonObject("impression").getAsJsonObject("ad_impression");
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    private static JsonObject error(int type, String message, long retryMilliseconds) {
        JsonObject error = object("type", type);
        error.addProperty("message", message);
        error.addProperty("retry_timer_milliseconds", retryMilliseconds);
        return object("error", error);
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, value instanceof JsonElement ? (JsonElement) value
                : value instanceof String ? new JsonPrimitive((String) value)
                : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive((Number) value));
        return object;
    }

    private static JsonObject parseObject(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static List<Integer> numbers(String text) {
        List<Integer> numbers = new ArrayList<Integer>();
        Matcher matcher = NUMBER.matcher(text == null ? "" : text);
        while (matcher.find()) {
            numbers.add(Integer.valueOf(matcher.group()));
        }
        return numbers;
    }

    private static int number(String text) {
        List<Integer> numbers = numbers(text);
        return numbers.isEmpty() ? -1 : numbers.get(0);
    }
}
