// Stand-in for the shop's HTTP API (stubs/backend): files the app loads by URL. Every path under /img/
// answers a small placeholder PNG (its colour drawn from the path, so different images differ); paths
// under /html/ answer the agreement pages of seed "pages" (keyed by path without the leading slash); paths under
// /apk/ answer the update download (seed "appVersion".downloadUrl): 64 KB named by the path, not a real APK.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves made-up content instead of the shop's own files: each image is a 64-pixel square drawn
 * once per path and then cached, each agreement page is bare HTML built from the seed's title and
 * paragraphs, and each update download is one text line repeated to fill 64 KB.
 */
public final class StaticApi {
    private static final int SIZE = 64;
    private final Store store;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    StaticApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.getUnder("/img/", this::image);
        r.getUnder("/html/", this::page);
        r.getUnder("/apk/", this::apk);
    }

    private JsonElement image(Call call) throws IOException {
        call.send(200, "image/png", pngs.computeIfAbsent(call.path(), StaticApi::placeholder));
        return null;
    }

    private JsonElement page(Call call) throws IOException {
        JsonObject page = Json.obj(Json.obj(store.seed, "pages"), call.path().substring(1));
        if (page == null) {
            call.send(404, "text/plain; charset=UTF-8", ("no page " + call.path()).getBytes(StandardCharsets.UTF_8));
            return null;
        }
        String title = escape(Json.str(page, "title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        for (JsonElement p : Json.arr(page, "paragraphs")) {
            html.append("<p>").append(escape(p.getAsString())).append("</p>");
        }
        html.append("</body></html>");
        call.send(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private JsonElement apk(Call call) throws IOException {
        byte[] line = ("stand-in update file " + call.path() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[64 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = line[i % line.length];
        }
        call.send(200, "application/vnd.android.package-archive", body);
        return null;
    }

    private static byte[] placeholder(String path) {
        int h = path.hashCode();
        Color fill = new Color(128 + ((h >> 16) & 0x7f), 128 + ((h >> 8) & 0x7f), 128 + (h & 0x7f));
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(fill.darker());
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        g.drawLine(0, 0, SIZE - 1, SIZE - 1);
        g.drawLine(0, SIZE - 1, SIZE - 1, 0);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
