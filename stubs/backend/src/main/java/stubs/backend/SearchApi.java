// Stand-in for the shop's HTTP API (stubs/backend): search and the other ways to find goods.
// Shapes from shopguide/common/api/ShopGuideApiService.kt and its beans: SearchGoodsListReq -> SearchResultResp
// (a page of goods cards, totalCount, the categories or brands met), the filter facets (CategoryListResp of
// base.bean.Category, BrandListResp of BrandGroup A-Z), the category tree and brand index, the search merchants
// and activity tags, a brand's categories and merchants, the brand stores, a merchant's introduction and store.
// Every list is computed from the seed catalogue (goods, brands, categories, merchants, promotions, goodsSales,
// merchantDetails) and the request.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class SearchApi {
    private final Store store;
    private final Catalog catalog;

    SearchApi(Store store) {
        this.store = store;
        this.catalog = new Catalog(store);
    }

    void register(Router r) {
        r.post("/restapi/search/list", Auth.NONE, Shape.HEAD, this::list);
        r.post("/restapi/search/filter/category", Auth.NONE, Shape.HEAD, c -> categoryTree(select(c.json(), false)));
        r.post("/restapi/search/filter/brand", Auth.NONE, Shape.HEAD, c -> brandIndex(select(c.json(), false)));
        r.post("/restapi/search/category", Auth.NONE, Shape.HEAD, c -> categoryTree(null));
        r.post("/restapi/search/brand", Auth.NONE, Shape.HEAD, c -> brandIndex(null));
        r.post("/restapi/search/merchant", Auth.NONE, Shape.HEAD, c -> merchants(null));
        r.post("/restapi/search/activity", Auth.NONE, Shape.HEAD, this::activity);
        r.post("/restapi/search/brand/category", Auth.NONE, Shape.HEAD, c -> brandCategories(c.str("brandId")));
        r.post("/restapi/search/brand/merchant", Auth.NONE, Shape.HEAD, c -> merchants(c.str("brandId")));
        r.post("/restapi/search/homepage/dfs", Auth.NONE, Shape.HEAD, this::dfs);
        r.post("/restapi/merchant/brandStore", Auth.NONE, Shape.HEAD, this::brandStore);
        r.post("/restapi/merchant/detail", Auth.NONE, Shape.HEAD, this::merchantDetail);
    }

    /** One matching SKU: its goods (item) and its card. */
    private record Hit(JsonObject item, JsonObject card) {
    }

    /**
     * SearchGoodsListReq {pageNumber (from 1), order (0 as listed, 1 sales, 2 price high-low, 3 price low-high),
     * pageSize, keys {type: key} (types 1-3 words, 4 a category, 5 a brand), filter, ...} -> a page of goods.
     */
    private JsonElement list(Call call) {
        JsonObject req = call.json();
        List<Hit> hits = select(req, true);
        int order = (int) Json.num(req, "order", 0);
        Comparator<Hit> byPrice = Comparator.comparing(h -> new BigDecimal(Json.str(h.card, "price")));
        if (order == 1) {
            JsonObject sales = Json.obj(store.seed, "goodsSales");
            hits.sort(Comparator.comparingLong((Hit h) -> Json.num(sales, Json.str(h.card, "goodsID"), 0)).reversed());
        } else if (order == 2) {
            hits.sort(byPrice.reversed());
        } else if (order == 3) {
            hits.sort(byPrice);
        }
        int page = (int) Math.max(1, Json.num(req, "pageNumber", 1));
        int size = (int) Math.max(1, Json.num(req, "pageSize", 10));
        JsonArray goods = new JsonArray();
        boolean hasBrandNew = false;
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            goods.add(hits.get(i).card);
        }
        for (Hit h : hits) {
            hasBrandNew |= h.card.get("brandNew").getAsBoolean();
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", hits.size());
        out.add("goodsList", goods);
        out.addProperty("hasBrandNew", hasBrandNew);
        out.addProperty("requestID", call.traceId());
        // The row above the results: the categories met by a word search, the brands met by a category search.
        JsonObject keys = Json.obj(req, "keys");
        if (keys != null && keys.has("4")) {
            JsonArray brands = new JsonArray();
            for (JsonElement group : Json.arr(brandIndex(hits), "brandList")) {
                brands.addAll(Json.arr(group.getAsJsonObject(), "brands"));
            }
            out.add("subBrandList", brands);
        } else if (keys != null && (keys.has("1") || keys.has("2") || keys.has("3"))) {
            JsonArray cats = new JsonArray();
            for (JsonElement first : Json.arr(categoryTree(hits), "categoryList")) {
                for (JsonElement second : Json.arr(first.getAsJsonObject(), "categoryGroup")) {
                    JsonObject c = second.getAsJsonObject();
                    JsonObject sub = new JsonObject();
                    for (String k : new String[]{"categoryID", "categoryIcon", "categoryName"}) {
                        sub.add(k, c.get(k));
                    }
                    cats.add(sub);
                }
            }
            out.add("subCategoryList", cats);
        }
        return out;
    }

    /** The SKUs a request selects, in catalogue order; the request's filter applies when withFilter. */
    private List<Hit> select(JsonObject req, boolean withFilter) {
        JsonObject keys = Json.obj(req, "keys");
        JsonObject filter = withFilter ? Json.obj(req, "filter") : null;
        List<String> activityGoods = null;
        JsonArray activityIds = Json.arr(req, "activityIds").deepCopy();
        if (Json.str(req, "goodsActivityId") != null) {
            activityIds.add(Json.str(req, "goodsActivityId"));
        }
        for (JsonElement id : activityIds) {
            JsonObject promo = catalog.find("promotions", "activityID", id.getAsString());
            if (promo != null || !id.getAsString().isEmpty()) {
                activityGoods = activityGoods == null ? new ArrayList<>() : activityGoods;
                for (JsonElement g : Json.arr(promo, "goodsIDs")) {
                    activityGoods.add(g.getAsString());
                }
            }
        }
        String merchantID = Json.str(req, "merchantID");
        String brandId = Json.str(req, "brandId");
        boolean onlyNew = "1".equals(Json.str(req, "isNew"));
        List<Hit> hits = new ArrayList<>();
        for (JsonElement e : store.array("goods")) {
            JsonObject item = e.getAsJsonObject();
            String category = Json.str(item, "categoryID");
            if (!matchesKeys(item, keys)
                    || (merchantID != null && !merchantID.equals(Json.str(item, "merchantID")))
                    || (brandId != null && !brandId.equals(Json.str(item, "brandID")))
                    || (onlyNew && !(item.has("brandNew") && item.get("brandNew").getAsBoolean()))
                    || !listed(filter, "brandList", Json.str(item, "brandID"))
                    || !listed(filter, "merchantList", Json.str(item, "merchantID"))
                    || (!listed(filter, "categoryList", category) && !listed(filter, "categoryList", parentOf(category)))) {
                continue;
            }
            for (JsonElement s : Json.arr(item, "skus")) {
                String goodsID = Json.str(s.getAsJsonObject(), "goodsID");
                JsonObject card = catalog.card(goodsID);
                BigDecimal price = new BigDecimal(Json.str(card, "price"));
                String from = Json.str(filter, "startPrice");
                String to = Json.str(filter, "endPrice");
                if ((activityGoods == null || activityGoods.contains(goodsID))
                        && (from == null || price.compareTo(new BigDecimal(from)) >= 0)
                        && (to == null || price.compareTo(new BigDecimal(to)) <= 0)) {
                    hits.add(new Hit(item, card));
                }
            }
        }
        return hits;
    }

    /** Each non-blank key of the request holds for the goods: words in its names, its category or its brand. */
    private boolean matchesKeys(JsonObject item, JsonObject keys) {
        if (keys == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> k : keys.entrySet()) {
            String key = k.getValue().isJsonNull() ? "" : k.getValue().getAsString().trim();
            if (key.isEmpty()) {
                continue;
            }
            String category = Json.str(item, "categoryID");
            if (k.getKey().equals("4")) {
                if (!key.equals(category) && !key.equals(parentOf(category))) {
                    return false;
                }
            } else if (k.getKey().equals("5")) {
                if (!key.equals(Json.str(item, "brandID"))) {
                    return false;
                }
            } else {
                JsonObject brand = catalog.find("brands", "brandID", Json.str(item, "brandID"));
                JsonObject merchant = catalog.find("merchants", "merchantID", Json.str(item, "merchantID"));
                String text = String.join(" ", String.valueOf(Json.str(item, "goodsName")),
                        String.valueOf(Json.str(item, "goodsSubName")),
                        String.valueOf(Json.str(brand, "chineseBrandName")), String.valueOf(Json.str(brand, "englishBrandName")),
                        String.valueOf(Json.str(merchant, "merchantName")),
                        String.valueOf(Json.str(category(category), "categoryName")),
                        String.valueOf(Json.str(category(parentOf(category)), "categoryName"))).toLowerCase(Locale.ROOT);
                for (String word : key.toLowerCase(Locale.ROOT).split("\\s+")) {
                    if (!text.contains(word)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** True when the filter has no entries under name, or value is one of them. */
    private static boolean listed(JsonObject filter, String name, String value) {
        JsonArray list = Json.arr(filter, name);
        return list.isEmpty() || (value != null && list.contains(new com.google.gson.JsonPrimitive(value)));
    }

    /** A category of the tree (either level) by id, or null. */
    private JsonObject category(String id) {
        for (JsonElement e : store.array("categories")) {
            JsonObject first = e.getAsJsonObject();
            if (first.get("categoryID").getAsString().equals(id)) {
                return first;
            }
            JsonObject child = childOf(first, id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static JsonObject childOf(JsonObject first, String id) {
        for (JsonElement c : Json.arr(first, "children")) {
            if (c.getAsJsonObject().get("categoryID").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private String parentOf(String id) {
        for (JsonElement e : store.array("categories")) {
            if (childOf(e.getAsJsonObject(), id) != null) {
                return Json.str(e.getAsJsonObject(), "categoryID");
            }
        }
        return null;
    }

    /** A Category bean; its link opens the result list of the category. */
    private static JsonObject categoryBean(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryID", Json.str(c, "categoryID"));
        o.addProperty("categoryName", Json.str(c, "categoryName"));
        o.addProperty("categoryIcon", Json.str(c, "categoryIcon"));
        o.addProperty("resourceName", Json.str(c, "categoryName"));
        o.addProperty("linkUrl", "obmetia://lehu/list?type=4&searchKey=" + Json.str(c, "categoryID")
                + "&searchName=" + Json.str(c, "categoryName"));
        return o;
    }

    /** CategoryListResp: the two-level tree, or only the branches that hold some of hits (null = whole tree). */
    private JsonObject categoryTree(List<Hit> hits) {
        JsonArray firsts = new JsonArray();
        for (JsonElement e : store.array("categories")) {
            JsonObject first = e.getAsJsonObject();
            JsonArray group = new JsonArray();
            for (JsonElement c : Json.arr(first, "children")) {
                String id = Json.str(c.getAsJsonObject(), "categoryID");
                if (hits == null || hits.stream().anyMatch(h -> id.equals(Json.str(h.item, "categoryID")))) {
                    group.add(categoryBean(c.getAsJsonObject()));
                }
            }
            if (!group.isEmpty()) {
                JsonObject o = categoryBean(first);
                o.add("categoryGroup", group);
                firsts.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("categoryList", firsts);
        return out;
    }

    /** BrandListResp: the brands (all, or those of hits) grouped by the first letter of the English name. */
    private JsonObject brandIndex(List<Hit> hits) {
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonElement e : store.array("brands")) {
            JsonObject b = e.getAsJsonObject();
            String id = Json.str(b, "brandID");
            if (hits != null && hits.stream().noneMatch(h -> id.equals(Json.str(h.item, "brandID")))) {
                continue;
            }
            String en = Json.str(b, "englishBrandName");
            String index = en == null ? "#" : en.substring(0, 1).toUpperCase(Locale.ROOT);
            JsonObject o = new JsonObject();
            o.addProperty("brandID", id);
            o.addProperty("brandShortID", id);
            o.addProperty("brandChineseName", Json.str(b, "chineseBrandName"));
            o.addProperty("brandEnglishName", en);
            o.addProperty("brandIcon", Json.str(b, "logo"));
            o.addProperty("linkUrl", "obmetia://lehu/list?type=5&searchKey=" + id + "&searchName=" + en);
            o.addProperty("detailUrl", Catalog.brandShopLink(b, true));
            groups.computeIfAbsent(index, k -> new JsonArray()).add(o);
        }
        JsonArray list = new JsonArray();
        groups.forEach((index, brands) -> {
            JsonObject g = new JsonObject();
            g.addProperty("index", index);
            g.add("brands", brands);
            list.add(g);
        });
        JsonObject out = new JsonObject();
        out.add("brandList", list);
        return out;
    }

    /** MerchantResp: every merchant, or those selling the brand. */
    private JsonObject merchants(String brandId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("merchants")) {
            JsonObject m = e.getAsJsonObject();
            String id = Json.str(m, "merchantID");
            if (brandId != null && select(brandKeys(brandId), false).stream().noneMatch(h -> id.equals(Json.str(h.item, "merchantID")))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("merchantID", id);
            o.addProperty("merchantName", Json.str(m, "merchantName"));
            o.addProperty("merchantShortName", Json.str(m, "merchantShortName"));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("merchantList", list);
        return out;
    }

    /** SearchActivityResp: the promotions that have a tag (seed searchActivities), named as the promotion. */
    private JsonElement activity(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("searchActivities")) {
            JsonObject tag = e.getAsJsonObject();
            JsonObject p = catalog.find("promotions", "activityID", Json.str(tag, "activityID"));
            if (p != null) {
                JsonObject o = tag.deepCopy();
                o.addProperty("activityName", Json.str(p, "name"));
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("activityList", list);
        return out;
    }

    /** BrandCateReq {brandId} -> CategoryListResp: the second-level categories the brand's goods are in. */
    private JsonObject brandCategories(String brandId) {
        JsonArray list = new JsonArray();
        for (JsonElement first : Json.arr(categoryTree(select(brandKeys(brandId), false)), "categoryList")) {
            list.addAll(Json.arr(first.getAsJsonObject(), "categoryGroup"));
        }
        JsonObject out = new JsonObject();
        out.add("categoryList", list);
        return out;
    }

    private static JsonObject brandKeys(String brandId) {
        JsonObject keys = new JsonObject();
        keys.addProperty("5", brandId == null ? "-" : brandId);
        JsonObject req = new JsonObject();
        req.add("keys", keys);
        return req;
    }

    /** BrandStoreResp: a brand store per brand, opening its brand shop. */
    private JsonElement brandStore(Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("brands")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", Json.str(b, "chineseBrandName") + " " + Json.str(b, "englishBrandName"));
            o.addProperty("logo", Json.str(b, "logo"));
            o.addProperty("image", Json.str(b, "logo"));
            o.addProperty("newImage", Json.str(b, "logo"));
            // The brand's H5 page on this server (the app opens brand stores as web pages).
            o.addProperty("url", "http://" + call.header("Host") + "/html/brand/" + Json.str(b, "brandID") + ".html?brandID="
                    + Json.str(b, "brandID"));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("brandStoreList", list);
        return out;
    }

    /** MerchantDetailReq {shopID} -> MerchantDetailResp: the merchant's introduction (seed merchantDetails). */
    private JsonElement merchantDetail(Call call) {
        String shopID = call.str("shopID");
        JsonObject m = catalog.find("merchants", "merchantID", shopID);
        if (m == null) {
            throw new ApiException(200, 40400, "店铺不存在");
        }
        JsonObject detail = Json.obj(Json.obj(store.seed, "merchantDetails"), shopID);
        JsonArray content = new JsonArray();
        JsonObject name = new JsonObject();
        name.addProperty("title", Json.str(m, "merchantName"));
        name.addProperty("subTitle", Json.str(m, "city"));
        name.addProperty("content", Json.str(detail, "intro"));
        name.addProperty("isImage", false);
        content.add(name);
        JsonObject pic = new JsonObject();
        pic.addProperty("title", "门店图片");
        pic.addProperty("content", Json.str(m, "pic"));
        pic.addProperty("isImage", true);
        content.add(pic);
        JsonObject out = new JsonObject();
        out.add("detailContent", content);
        out.addProperty("notice", Json.str(detail, "notice"));
        return out;
    }

    /** MerchantDetailReq {shopID} -> MerchantDFSResp: the store's picture and its category entries. */
    private JsonElement dfs(Call call) {
        JsonObject m = catalog.find("merchants", "merchantID", call.str("shopID"));
        if (m == null) {
            m = catalog.find("merchants", "merchantType", "1");
        }
        JsonObject out = new JsonObject();
        out.addProperty("DFSImage", Json.str(m, "pic"));
        out.add("category", Json.obj(store.seed, "homeModules").get("category").deepCopy());
        return out;
    }
}
