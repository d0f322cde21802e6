// Stand-in for the shop's HTTP API (stubs/backend): the home tab and the store tab. Shapes from
// shopguide/common/api/ShopGuideApiService.kt and the beans it names: HomeConfigResp (bannerList, category,
// brand, bulletinBoard, feedList, flashSale, serverTime), HomeGoodsListReq/Resp (a page of the feed),
// SearchHintResp (hintText, hintTextList), MerchantListReq/Resp (merchants of one merchantType), FlashSaleReq/Resp
// (the flash-sale slots and their goods).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class ShopGuideApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Store store;
    private final Catalog catalog;

    ShopGuideApi(Store store) {
        this.store = store;
        this.catalog = new Catalog(store);
    }

    void register(Router r) {
        r.post("/restapi/search/homepage/v2", Auth.NONE, Shape.HEAD, this::homepage);
        r.post("/restapi/search/feedList", Auth.NONE, Shape.HEAD, this::feedList);
        r.post("/restapi/search/hint", Auth.NONE, Shape.HEAD, this::hint);
        r.post("/restapi/merchant/list", Auth.NONE, Shape.HEAD, this::merchantList);
        r.post("/restapi/promotion/getFlashSaleList", Auth.NONE, Shape.HEAD, this::flashSaleList);
    }

    private JsonObject home() {
        return Json.obj(store.seed, "homeModules");
    }

    /** The configured modules; the brand wall and the flash-sale strip are built from the catalogue now. */
    private JsonElement homepage(Call call) {
        JsonObject home = home();
        JsonObject out = new JsonObject();
        out.add("bannerList", home.get("bannerList").deepCopy());
        out.add("category", home.get("category").deepCopy());
        out.add("bulletinBoard", home.get("bulletinBoard").deepCopy());
        out.add("feedList", home.get("feedList").deepCopy());
        JsonObject brandWall = Json.obj(home, "brand").deepCopy();
        JsonArray brandList = new JsonArray();
        for (JsonElement id : Json.arr(brandWall, "brandIDs")) {
            JsonObject brand = catalog.find("brands", "brandID", id.getAsString());
            JsonObject tile = new JsonObject();
            tile.addProperty("bannerID", id.getAsString());
            tile.addProperty("name", Json.str(brand, "chineseBrandName"));
            tile.addProperty("ename", Json.str(brand, "englishBrandName"));
            tile.addProperty("imageUrl", Json.str(brand, "logo"));
            tile.addProperty("imageUrlV2", Json.str(brand, "logo"));
            tile.addProperty("linkUrl", Catalog.brandShopLink(brand, false));
            brandList.add(tile);
        }
        // The wall's "all brands" entry (subName brandall): the A-Z brand index.
        JsonObject all = new JsonObject();
        all.addProperty("name", "全部品牌");
        all.addProperty("subName", "brandall");
        all.addProperty("linkUrl", "obmetia://lehu/brand");
        brandList.add(all);
        brandWall.remove("brandIDs");
        brandWall.add("brandList", brandList);
        out.add("brand", brandWall);
        LocalDateTime now = LocalDateTime.now();
        JsonObject flashSale = flashSale(now);
        if (flashSale != null) {
            out.add("flashSale", flashSale);
        }
        out.addProperty("serverTime", now.format(TIME));
        out.addProperty("serverTimeSeconds", seconds(now));
        return out;
    }

    /** The slot running now, else the next one today, else tomorrow's first; with its goods at the slot's price. */
    private JsonObject flashSale(LocalDateTime now) {
        JsonObject chosen = null;
        LocalDateTime start = null;
        LocalDateTime end = null;
        for (int day = 0; day < 2 && chosen == null; day++) {
            LocalDate date = now.toLocalDate().plusDays(day);
            for (JsonElement e : store.array("flashSaleSlots")) {
                JsonObject slot = e.getAsJsonObject();
                LocalDateTime s = date.atTime(LocalTime.parse(Json.str(slot, "startTime")));
                LocalDateTime f = date.atTime(LocalTime.parse(Json.str(slot, "endTime")));
                if (f.isAfter(now)) {
                    chosen = slot;
                    start = s;
                    end = f;
                    break;
                }
            }
        }
        if (chosen == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("flashID", Json.str(chosen, "gid"));
        out.addProperty("flashSaleName", Json.str(chosen, "title"));
        out.addProperty("flashSaleTitle", "限时秒杀");
        out.addProperty("flashSaleStartTime", start.format(TIME));
        out.addProperty("flashSaleEndTime", end.format(TIME));
        out.addProperty("flashSaleStartTimeSeconds", seconds(start));
        out.addProperty("flashSaleEndTimeSeconds", seconds(end));
        out.add("listItem", slotGoods(chosen));
        return out;
    }

    /** A slot's goods at the slot's price (FSGoodsItem, FlashGoods). */
    private JsonArray slotGoods(JsonObject slot) {
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.arr(slot, "goods")) {
            JsonObject slotGoods = e.getAsJsonObject();
            JsonObject card = catalog.card(Json.str(slotGoods, "goodsID"));
            if (card == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String k : new String[]{"goodsID", "goodsName", "goodsSubName", "merchantID", "price"}) {
                item.add(k, card.get(k));
            }
            item.addProperty("pic", Json.str(card, "smallPic"));
            item.addProperty("buyPrice", Json.str(slotGoods, "buyPrice"));
            item.add("stock", slotGoods.get("stock"));
            items.add(item);
        }
        return items;
    }

    /**
     * FlashSaleReq {gid} -> FlashSaleResp: today's slots as groups and the goods of the slot asked for (gid 0: the
     * one running now, else the next), which is currentGid.
     */
    private JsonElement flashSaleList(Call call) {
        LocalDateTime now = LocalDateTime.now();
        long gid = Json.num(call.json(), "gid", 0);
        JsonObject running = flashSale(now);
        String current = gid > 0 ? Long.toString(gid) : running == null ? null : Json.str(running, "flashID");
        JsonArray groups = new JsonArray();
        JsonArray goods = new JsonArray();
        for (JsonElement e : store.array("flashSaleSlots")) {
            JsonObject slot = e.getAsJsonObject();
            LocalDateTime start = now.toLocalDate().atTime(LocalTime.parse(Json.str(slot, "startTime")));
            LocalDateTime end = now.toLocalDate().atTime(LocalTime.parse(Json.str(slot, "endTime")));
            JsonObject group = new JsonObject();
            group.add("gid", slot.get("gid"));
            group.addProperty("title", Json.str(slot, "title"));
            group.addProperty("displayTime", Json.str(slot, "startTime"));
            group.addProperty("startTime", start.format(TIME));
            group.addProperty("endTime", end.format(TIME));
            group.addProperty("startTimeSeconds", seconds(start));
            group.addProperty("endTimeSeconds", seconds(end));
            groups.add(group);
            if (Json.str(slot, "gid").equals(current)) {
                goods = slotGoods(slot);
            }
        }
        JsonObject out = new JsonObject();
        if (current != null) {
            out.addProperty("currentGid", Long.parseLong(current));
        }
        out.addProperty("serverTime", seconds(now));
        out.add("groups", groups);
        out.add("goodsList", goods);
        return out;
    }

    private static long seconds(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** HomeGoodsListReq {pageNumber (from 1), pageSize} -> one page of the feed's goods, hasMore while more follow. */
    private JsonElement feedList(Call call) {
        JsonArray ids = Json.arr(Json.obj(home(), "feedList"), "goodsIDs");
        int page = (int) Math.max(1, Json.num(call.json(), "pageNumber", 1));
        int size = (int) Math.max(1, Json.num(call.json(), "pageSize", 10));
        JsonArray list = new JsonArray();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(ids.size(), from + size); i++) {
            JsonObject card = catalog.card(ids.get(i).getAsString());
            if (card != null) {
                list.add(card);
            }
        }
        JsonObject out = new JsonObject();
        out.add("goodsList", list);
        out.addProperty("hasMore", from + size < ids.size());
        out.addProperty("requestID", call.traceId());
        out.addProperty("resourceName", Json.str(Json.obj(home(), "feedList"), "feedListTitle"));
        return out;
    }

    /** The search box's rotating hints: each opens the result list of its word. */
    private JsonElement hint(Call call) {
        JsonArray hints = new JsonArray();
        for (JsonElement word : Json.arr(home(), "searchHints")) {
            JsonObject h = new JsonObject();
            h.addProperty("text", word.getAsString());
            h.addProperty("linkUrl", "obmetia://lehu/list?type=1&searchKey=" + word.getAsString());
            hints.add(h);
        }
        JsonObject out = new JsonObject();
        if (hints.size() > 0) {
            out.add("hintText", hints.get(0));
        }
        out.add("hintTextList", hints);
        return out;
    }

    /** MerchantListReq {merchantType} -> the merchants of that type, as the Merchant bean. */
    private JsonElement merchantList(Call call) {
        String type = call.str("merchantType");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (type == null || type.equals(Json.str(m, "merchantType"))) {
                JsonObject out = new JsonObject();
                out.addProperty("detailID", Json.str(m, "merchantID"));
                out.addProperty("name", Json.str(m, "merchantShortName"));
                out.addProperty("fullName", Json.str(m, "merchantName"));
                out.addProperty("city", Json.str(m, "city"));
                out.addProperty("pinyin", Json.str(m, "pinyin")); // the city's: the list files merchants under its first letter
                out.addProperty("logo", Json.str(m, "logo"));
                out.addProperty("pic", Json.str(m, "pic"));
                out.addProperty("bigPic", Json.str(m, "pic"));
                out.add("isDutyFreeOpen", m.get("isDutyFreeOpen"));
                out.addProperty("detailUrl", "obmetia://lehu/merchant/detail?merchantID=" + Json.str(m, "merchantID"));
                list.add(out);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("merchantAmount", list.size());
        out.add("merchantList", list);
        return out;
    }
}
