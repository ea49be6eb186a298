/*
 * Stand-in for the shop's server (not part of the app): the catalogue read from stubs/data/shop (users, categories,
 * brands, products, events, keywords, notices, menus, start-up values) and the searches over it; brand zzim is
 * kept in memory.
 */
package server.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class ShopCatalog {
    static final String HOME = "(HOME)";

    final Map<String, JsonObject> users = byKey("users.json", "id");
    final Map<String, JsonObject> categories = byKey("categories.json", "categoryid");
    final Map<String, JsonObject> brands = byKey("brands.json", "brandid");
    final JsonArray products = ShopServer.read("products.json").getAsJsonArray();
    final JsonArray events = ShopServer.read("events.json").getAsJsonArray();
    final JsonArray notices = ShopServer.read("notices.json").getAsJsonArray();
    final JsonObject keywords = ShopServer.read("keywords.json").getAsJsonObject();
    final JsonObject menus = ShopServer.read("menus.json").getAsJsonObject();
    final JsonObject startup = ShopServer.read("startup.json").getAsJsonObject();
    private final Set<String> zzim = ConcurrentHashMap.newKeySet();

    ShopCatalog() throws IOException {
    }

    private static Map<String, JsonObject> byKey(String file, String key) throws IOException {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : ShopServer.read(file).getAsJsonArray()) {
            map.put(e.getAsJsonObject().get(key).getAsString().toLowerCase(Locale.ROOT), e.getAsJsonObject());
        }
        return map;
    }

    private static String s(JsonObject o, String key) {
        return ShopApi.str(o, key);
    }

    /** One page of the products the filter selects, with the side data of the first page. */
    JsonObject search(JsonObject filter, int offset, int size, JsonObject user, String base) {
        String categoryId = s(filter, "categoryid");
        if (categoryId.equalsIgnoreCase(HOME)) {
            categoryId = "";
        }
        if (!categoryId.isEmpty() && !categories.containsKey(categoryId)) {
            return ShopApi.fail("존재하지 않는 카테고리입니다.");
        }
        List<JsonObject> all = filter(filter);
        String current = categoryId;
        List<JsonObject> matches = select(all, p -> current.isEmpty() || within(s(p, "categoryid"), current));
        matches.sort(order(s(filter, "displaytype")));
        offset = Math.max(0, offset);
        size = Math.max(0, size);

        JsonObject reply = ShopApi.ok();
        reply.addProperty("requestoffset", offset);
        reply.addProperty("requestsize", size);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matches.size(), offset + size); i++) {
            page.add(product(matches.get(i), user, base));
        }
        reply.add("product", page);
        reply.addProperty("numofproduct", matches.size());
        reply.add("relatedbrands", relatedBrands(matches));
        reply.add("relatedkeywords", relatedKeywords(matches, s(filter, "keyword")));
        reply.add("relatedevents", relatedEvents(matches, base));

        List<String> path = path(categoryId);
        JsonObject home = new JsonObject();
        home.addProperty("name", "홈");
        home.addProperty("categoryid", HOME);
        home.addProperty("ishot", "N");
        home.addProperty("numofitem", all.size());
        JsonArray prev = ShopApi.array(home);
        for (String id : path) {
            prev.add(category(id, all, path));
        }
        reply.add("prevcategory", prev);
        List<String> children = children(categoryId);
        reply.add("nextcategory", categoryList(children, all));
        // a leaf: its own level stays listed, the app shows the last step as the location
        reply.add("lastcategory", children.isEmpty() ? categoryList(children(parent(categoryId)), all)
                : new JsonArray());
        JsonArray banners = new JsonArray();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            if (!categoryId.isEmpty() && path.contains(s(event, "categoryid"))) {
                JsonObject banner = new JsonObject();
                banner.addProperty("imgurl", base + "/images/event/" + s(event, "eventid") + ".png");
                banner.addProperty("linkurl", ShopServer.abs(base, s(event, "url")));
                banner.addProperty("pageType", "event");
                banners.add(banner);
            }
        }
        reply.add("catebanner", banners);
        return reply;
    }

    /** The products the filter's keyword, brand, price, colour, delivery and result-text terms select. */
    private List<JsonObject> filter(JsonObject filter) {
        String keyword = s(filter, "keyword").trim().toLowerCase(Locale.ROOT);
        String resultText = s(filter, "rstxt").trim().toLowerCase(Locale.ROOT);
        String brandId = s(filter, "brandid");
        String delivery = s(filter, "delitp");
        int low = ShopApi.num(s(filter, "pricelimitlow"), 0);
        int high = ShopApi.num(s(filter, "pricelimithigh"), -1);
        Set<String> colors = new HashSet<>();
        if (filter.has("color") && filter.get("color").isJsonArray()) {
            filter.getAsJsonArray("color").forEach(c -> colors.add(c.getAsString()));
        }
        return select(products, p -> {
            int price = p.get("price").getAsInt();
            String text = words(p);
            return text.contains(keyword) && text.contains(resultText)
                    && (brandId.isEmpty() || s(p, "brandid").equalsIgnoreCase(brandId))
                    && (delivery.isEmpty() || s(p, "delivery").equalsIgnoreCase(delivery))
                    && price >= low && (high <= 0 || price <= high)
                    && (colors.isEmpty() || p.getAsJsonArray("colors").asList().stream()
                            .anyMatch(c -> colors.contains(c.getAsString())));
        });
    }

    /** What a keyword is matched against: the name, the brand's names and the category path's names. */
    private String words(JsonObject p) {
        JsonObject brand = brands.get(s(p, "brandid"));
        StringBuilder text = new StringBuilder(s(p, "name")).append(' ').append(s(brand, "hangulname"))
                .append(' ').append(s(brand, "englishname"));
        for (String id : path(s(p, "categoryid"))) {
            text.append(' ').append(s(categories.get(id), "name"));
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static List<JsonObject> select(Iterable<?> items, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (Object item : items) {
            JsonObject o = item instanceof JsonObject ? (JsonObject) item : ((JsonElement) item).getAsJsonObject();
            if (test.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private static Comparator<JsonObject> order(String displayType) {
        switch (displayType.toLowerCase(Locale.ROOT)) {
            case "new":
                return Comparator.comparing((JsonObject p) -> s(p, "regdate")).reversed();
            case "best":
                return Comparator.comparingInt((JsonObject p) -> p.get("sales").getAsInt()).reversed();
            case "ws":
                return Comparator.comparingInt((JsonObject p) -> p.get("wish").getAsInt()).reversed();
            case "highprice":
                return Comparator.comparingInt((JsonObject p) -> p.get("price").getAsInt()).reversed();
            case "lowprice":
                return Comparator.comparingInt((JsonObject p) -> p.get("price").getAsInt());
            default:
                return (a, b) -> 0;
        }
    }

    private JsonObject product(JsonObject p, JsonObject user, String base) {
        String id = s(p, "productid");
        int price = p.get("price").getAsInt();
        int original = p.get("originalprice").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("productid", id);
        item.addProperty("manufacturer", s(brands.get(s(p, "brandid")), "hangulname"));
        item.addProperty("name", s(p, "name"));
        item.addProperty("originalprice", original);
        item.addProperty("currentprice", price);
        item.addProperty("numofwish", p.get("wish").getAsInt());
        item.addProperty("wishstate", user != null && user.getAsJsonArray("wish").contains(p.get("productid")) ? 1 : 0);
        item.addProperty("url",
                ShopApi.base64(base + ShopServer.WEB + "/category/category_itemPrd_detail.asp?itemid=" + id));
        item.addProperty("imageurl", ShopApi.base64(base + "/images/product/" + id + ".png"));
        item.addProperty("numofcomment", p.get("comments").getAsInt());
        JsonArray state = new JsonArray();
        if (p.has("soldout") && p.get("soldout").getAsBoolean()) {
            JsonObject soldOut = new JsonObject();
            soldOut.addProperty("name", "soldout");
            state.add(soldOut);
        }
        item.add("state", state);
        // the discount rate follows the price, in red; no discount leaves the text empty
        item.addProperty("dntxt", original > price ? (original - price) * 100 / original + "%" : "");
        item.addProperty("dncolor", original > price ? "#d60000" : "#818181");
        return item;
    }

    private JsonArray relatedBrands(List<JsonObject> matches) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : matches) {
            counts.merge(s(p, "brandid"), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
            JsonObject brand = brands.get(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("brandid", e.getKey());
            item.addProperty("brandname", s(brand, "hangulname"));
            item.addProperty("itemcnt", e.getValue());
            item.addProperty("isbestbrand", s(brand, "best"));
            list.add(item);
        });
        return list;
    }

    /** Keywords of the autocomplete list that occur in the matched products' names, the searched one left out. */
    private JsonArray relatedKeywords(List<JsonObject> matches, String keyword) {
        JsonArray list = new JsonArray();
        for (JsonElement e : keywords.getAsJsonArray("autocomplete")) {
            String word = e.getAsString();
            String lower = word.toLowerCase(Locale.ROOT);
            if (list.size() < 5 && !word.equalsIgnoreCase(keyword.trim())
                    && matches.stream().anyMatch(p -> s(p, "name").toLowerCase(Locale.ROOT).contains(lower))) {
                JsonObject item = new JsonObject();
                item.addProperty("keyword", word);
                list.add(item);
            }
        }
        return list;
    }

    private JsonArray relatedEvents(List<JsonObject> matches, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            if (matches.stream().anyMatch(p -> s(p, "brandid").equals(s(event, "brandid")))) {
                JsonObject title = new JsonObject();
                title.addProperty("title", s(event, "title"));
                title.addProperty("color", s(event, "color"));
                JsonObject item = new JsonObject();
                item.addProperty("evt_bannerimg", base + "/images/event/" + s(event, "eventid") + ".png");
                item.addProperty("evt_subcopy", s(event, "subcopy"));
                item.add("evt_title", ShopApi.array(title));
                item.addProperty("evt_bannerlink", ShopServer.abs(base, s(event, "url")));
                list.add(item);
            }
        }
        return list;
    }

    private String parent(String id) {
        return id.isEmpty() ? "" : s(categories.get(id), "parent");
    }

    /** The category ids from the top level down to id ("" is the root and gives an empty path). */
    private List<String> path(String id) {
        List<String> path = new ArrayList<>();
        for (String at = id; !at.isEmpty(); at = parent(at)) {
            path.add(0, at);
        }
        return path;
    }

    private boolean within(String id, String ancestor) {
        return path(id).contains(ancestor);
    }

    private List<String> children(String id) {
        List<String> list = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            if (s(c, "parent").equals(id)) {
                list.add(s(c, "categoryid"));
            }
        }
        return list;
    }

    /** The categories of a level that hold any of the products, each with its count. */
    private JsonArray categoryList(List<String> ids, List<JsonObject> all) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject category = category(id, all, path(id));
            if (category.get("numofitem").getAsInt() > 0) {
                list.add(category);
            }
        }
        return list;
    }

    private JsonObject category(String id, List<JsonObject> all, List<String> path) {
        JsonObject c = categories.get(id);
        JsonObject item = new JsonObject();
        item.addProperty("name", s(c, "name"));
        item.addProperty("categoryid", id);
        item.addProperty("ishot", c.has("ishot") ? s(c, "ishot") : "N");
        item.addProperty("numofitem", select(all, p -> within(s(p, "categoryid"), id)).size());
        JsonArray parents = new JsonArray();
        for (String parent : path.subList(0, path.indexOf(id))) {
            JsonObject p = new JsonObject();
            p.addProperty("categoryid", parent);
            parents.add(p);
        }
        item.add("parentcategoryid", parents);
        return item;
    }

    /** The LNB's category menu: the top level as groups, their sub-categories as entries. */
    JsonArray lnbCategories(String base) {
        JsonArray groups = new JsonArray();
        JsonArray entries = new JsonArray();
        for (String top : children("")) {
            JsonObject group = new JsonObject();
            group.addProperty("id", top);
            group.addProperty("name", s(categories.get(top), "name"));
            groups.add(group);
            for (String id : children(top)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("groupid", top);
                entry.addProperty("name", s(categories.get(id), "name"));
                entry.addProperty("url", base + ShopServer.WEB + "/category/category_itemPrd.asp?cateid=" + id);
                entries.add(entry);
            }
        }
        JsonObject menu = new JsonObject();
        menu.add("categoryGroupName", groups);
        menu.add("category", entries);
        return ShopApi.array(menu);
    }

    /** A copy of menu items with their link field made absolute. */
    JsonArray links(JsonArray items, String key, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty(key, ShopServer.abs(base, s(item, key)));
            list.add(item);
        }
        return list;
    }

    /** Notices posted after the given "yyyy-MM-dd HH:mm:ss" time (all of them for ""). */
    int newNotices(String lastConfirmTime) {
        return select(notices, n -> s(n, "date").compareTo(lastConfirmTime) > 0).size();
    }

    String noticeItems() {
        StringBuilder html = new StringBuilder("<ul>");
        for (JsonElement e : notices) {
            JsonObject n = e.getAsJsonObject();
            html.append("<li>").append(s(n, "date"), 0, 10).append(' ')
                    .append(ShopServer.escape(s(n, "title"))).append("</li>");
        }
        return html.append("</ul>").toString();
    }

    JsonObject brandInfo(String brandId, String base) {
        JsonObject brand = brands.get(brandId.toLowerCase(Locale.ROOT));
        if (brand == null) {
            return ShopApi.fail("브랜드 정보를 찾을 수 없습니다.");
        }
        String id = s(brand, "brandid");
        boolean zzimmed = zzim.contains(id);
        JsonObject reply = ShopApi.ok();
        reply.addProperty("brandid", id);
        reply.addProperty("brandstory", s(brand, "story"));
        reply.addProperty("icon", base + "/images/brand/" + id + "_icon.png");
        reply.addProperty("zzim", zzimmed ? "1" : "0");
        reply.addProperty("hangulname", s(brand, "hangulname"));
        reply.addProperty("englishname", s(brand, "englishname"));
        reply.addProperty("designis", s(brand, "designer"));
        JsonArray list = new JsonArray();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            if (s(event, "brandid").equals(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("evttitle", s(event, "title"));
                item.addProperty("evturl", ShopServer.abs(base, s(event, "url")));
                list.add(item);
            }
        }
        reply.add("eventlist", list);
        reply.addProperty("bgurl", base + "/images/brand/" + id + "_bg.png");
        reply.addProperty("numofzzim", String.valueOf(brand.get("numofzzim").getAsInt() + (zzimmed ? 1 : 0)));
        return reply;
    }

    JsonObject setZzim(String brandId, String kind) {
        JsonObject brand = brands.get(brandId.toLowerCase(Locale.ROOT));
        if (brand == null) {
            return ShopApi.fail("브랜드 정보를 찾을 수 없습니다.");
        }
        if (kind.equals("add")) {
            zzim.add(s(brand, "brandid"));
        } else if (kind.equals("delete")) {
            zzim.remove(s(brand, "brandid"));
        } else {
            return ShopApi.fail("잘못된 요청입니다.");
        }
        return ShopApi.ok();
    }

    /** Keywords containing the seed; Conv is the part that matched where it is written otherwise than the seed. */
    JsonObject autocomplete(String seed) {
        String lower = seed.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement e : keywords.getAsJsonArray("autocomplete")) {
            String word = e.getAsString();
            int at = word.toLowerCase(Locale.ROOT).indexOf(lower);
            if (!lower.isEmpty() && at >= 0 && list.size() < 10) {
                String matched = word.substring(at, at + lower.length());
                JsonObject item = new JsonObject();
                item.addProperty("Word", word);
                item.addProperty("Seed", seed.trim());
                item.addProperty("Conv", matched.equals(seed.trim()) ? "" : matched);
                list.add(item);
            }
        }
        JsonObject reply = ShopApi.ok();
        reply.add("keywords", list);
        return reply;
    }

    JsonObject bestKeywords() {
        JsonArray list = new JsonArray();
        for (JsonElement e : keywords.getAsJsonArray("popular")) {
            JsonObject item = new JsonObject();
            item.add("keyword", e);
            list.add(item);
        }
        JsonObject reply = ShopApi.ok();
        reply.add("keywords", list);
        return reply;
    }
}
