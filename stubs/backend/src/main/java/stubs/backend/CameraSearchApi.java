// Stand-in for the shop's HTTP API (stubs/backend): the camera's searches. Shapes from
// network/api/NetBaseApiService.kt (SearchBarCodeReq {barCode} -> SearchBarCodeResp {goodsID, keyWord}) and
// shopguide/common/api/ShopGuideApiService.kt (SearchPicReq {imgBase64} -> SearchResultResp). A bar code is
// looked up in the seed's "barcodes"; a picture stands for the category its bytes hash to.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class CameraSearchApi {
    /** Length of the brand owner's prefix at the start of an EAN-13 code. */
    private static final int PREFIX = 7;

    private final Store store;
    private final Catalog catalog;

    CameraSearchApi(Store store) {
        this.store = store;
        this.catalog = new Catalog(store);
    }

    void register(Router r) {
        r.post("/restapi/search/barCode", Auth.NONE, Shape.HEAD, this::barCode);
        r.post("/restapi/search/pic", Auth.NONE, Shape.HEAD, this::pic);
    }

    /**
     * A known code names its goods; an unknown code of a known brand owner gives that brand's name to
     * search for; any other code is not found.
     */
    private JsonElement barCode(Call call) {
        String code = call.str("barCode");
        JsonObject codes = Json.obj(store.seed, "barcodes");
        JsonObject out = new JsonObject();
        if (code != null && Json.str(codes, code) != null && !code.startsWith("_")) {
            out.addProperty("goodsID", Json.str(codes, code));
            return out;
        }
        for (Map.Entry<String, JsonElement> e : codes.entrySet()) {
            if (code != null && code.length() >= PREFIX && e.getKey().startsWith(code.substring(0, PREFIX))) {
                JsonObject item = catalog.itemOf(e.getValue().getAsString());
                JsonObject brand = catalog.find("brands", "brandID", Json.str(item, "brandID"));
                out.addProperty("keyWord", Json.str(brand, "chineseBrandName"));
                return out;
            }
        }
        throw new ApiException(Replies.CODE_BAD_REQUEST, "未找到该条形码对应的商品");
    }

    /** The SKUs of the first-level category the picture's bytes hash to; all SKUs when that one has none. */
    private JsonElement pic(Call call) {
        byte[] picture;
        try {
            picture = Base64.getDecoder().decode(String.valueOf(call.str("imgBase64")));
        } catch (IllegalArgumentException e) {
            picture = new byte[0];
        }
        if (picture.length == 0) {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "图片无法识别");
        }
        JsonArray categories = store.array("categories");
        JsonObject category = categories.get(Math.floorMod(Arrays.hashCode(picture), categories.size())).getAsJsonObject();
        JsonArray goods = cardsIn(category);
        if (goods.isEmpty()) {
            goods = cardsIn(null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", goods.size());
        out.add("goodsList", goods);
        out.addProperty("hasBrandNew", false);
        out.addProperty("requestID", call.traceId());
        return out;
    }

    /** The cards of every SKU whose goods sits under this first-level category (any, when null). */
    private JsonArray cardsIn(JsonObject category) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : store.array("goods")) {
            JsonObject item = e.getAsJsonObject();
            boolean under = category == null;
            for (JsonElement c : Json.arr(category, "children")) {
                under |= Json.str(c.getAsJsonObject(), "categoryID").equals(Json.str(item, "categoryID"));
            }
            if (under) {
                for (JsonElement s : Json.arr(item, "skus")) {
                    cards.add(catalog.card(Json.str(s.getAsJsonObject(), "goodsID")));
                }
            }
        }
        return cards;
    }
}
