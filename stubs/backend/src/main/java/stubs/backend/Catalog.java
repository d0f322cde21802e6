// Stand-in for the shop's HTTP API (stubs/backend): reads the seed catalogue (goods with their SKUs,
// brands, merchants) and writes a SKU as the app's list bean shopguide/module/search/bean/Goods.kt
// (the goods tiles of the home feed and the result lists).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Catalog {
    private final Store store;

    Catalog(Store store) {
        this.store = store;
    }

    /** The seed entry of a list (e.g. "brands") whose key (e.g. "brandID") equals id, or null. */
    public JsonObject find(String list, String key, String id) {
        for (JsonElement e : store.array(list)) {
            JsonObject o = e.getAsJsonObject();
            if (id != null && id.equals(Json.str(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** The goods (item) that holds the SKU with this goodsID, or null. */
    public JsonObject itemOf(String goodsID) {
        for (JsonElement e : store.array("goods")) {
            if (skuOf(e.getAsJsonObject(), goodsID) != null) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject skuOf(JsonObject item, String goodsID) {
        for (JsonElement s : Json.arr(item, "skus")) {
            if (s.getAsJsonObject().get("goodsID").getAsString().equals(goodsID)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The brand shop's link (obmetia://lehu/brandShop, BrandShopActivity's extras): the brand's id and names, and
     * with home its home page (brandUrl, URL-encoded: the router hands brandShop links on undecoded and the home
     * tab decodes it; without one the shop opens on all its goods).
     */
    public static String brandShopLink(JsonObject brand, boolean home) {
        return "obmetia://lehu/brandShop?brandID=" + Json.str(brand, "brandID") + "&chineseBrandName="
                + Json.str(brand, "chineseBrandName") + "&englishBrandName=" + Json.str(brand, "englishBrandName")
                + (home ? "&brandUrl=" + URLEncoder.encode(Json.str(brand, "brandUrl"), StandardCharsets.UTF_8) : "");
    }

    /** A SKU as a Goods list entry, or null when no goods holds it. */
    public JsonObject card(String goodsID) {
        JsonObject item = itemOf(goodsID);
        if (item == null) {
            return null;
        }
        JsonObject sku = skuOf(item, goodsID);
        JsonObject brand = find("brands", "brandID", Json.str(item, "brandID"));
        JsonObject merchant = find("merchants", "merchantID", Json.str(item, "merchantID"));
        int stock = sku.get("stock").getAsInt();
        JsonObject g = new JsonObject();
        g.addProperty("goodsID", goodsID);
        g.addProperty("goodsCode", Json.str(sku, "goodsCode"));
        g.addProperty("goodsName", Json.str(item, "goodsName"));
        g.addProperty("goodsSubName", Json.str(item, "goodsSubName"));
        g.addProperty("brandCode", Json.str(item, "brandID"));
        g.addProperty("categoryCode", Json.str(item, "categoryID"));
        g.addProperty("chineseBrandName", brand == null ? null : Json.str(brand, "chineseBrandName"));
        g.addProperty("englishBrandName", brand == null ? null : Json.str(brand, "englishBrandName"));
        g.addProperty("merchantID", Json.str(item, "merchantID"));
        g.addProperty("merchantName", merchant == null ? null : Json.str(merchant, "merchantName"));
        g.addProperty("merchantShortName", merchant == null ? null : Json.str(merchant, "merchantShortName"));
        g.addProperty("price", Json.str(sku, "price"));
        g.addProperty("buyPrice", Json.str(sku, "price"));
        g.addProperty("originalPrice", Json.str(sku, "originalPrice"));
        g.addProperty("specificationString", Json.str(sku, "specification"));
        g.addProperty("smallPic", Json.str(sku, "pic"));
        JsonArray pics = new JsonArray();
        pics.add(Json.str(sku, "pic"));
        g.add("picList", pics);
        g.addProperty("stock", stock);
        g.addProperty("onSale", stock > 0);
        g.addProperty("brandNew", item.has("brandNew") && item.get("brandNew").getAsBoolean());
        g.addProperty("quantity", 0);
        return g;
    }
}
