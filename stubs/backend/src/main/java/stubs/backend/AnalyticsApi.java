// Stand-in for the analytics collectors the app posts to, paths on this server that the app reaches
// through its host setting (base/common/SensorsManager.kt, base/common/MZAnalytics.kt):
// - /sa: the Sensors SDK's batches, a form {crc, gzip, data_list} where data_list is the base64 of the JSON
//   array of events (gzipped when gzip=1); each event {type, event, properties, distinct_id, time, ...}.
// - /track_ajax: the second tracker (com.tordevel.sitesdk, MzSiteCore.buildEventData), one event per post as
//   a form {tid, t, inst, lt, dt, ni, sr, ul, cid, brand, mdm, appv, os, osv, net, ...}.
// Both answer 200 with an empty body when the post reads, 400 otherwise (the SDKs keep the events then);
// what they took is kept per path.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class AnalyticsApi {
    private final Map<String, List<JsonObject>> events = new HashMap<>();

    void register(Router r) {
        r.post("/sa", Auth.NONE, Shape.RAW, this::sensors);
        r.post("/track_ajax", Auth.NONE, Shape.RAW, this::site);
    }

    /** The events a collector path took, in order of arrival. */
    public synchronized List<JsonObject> events(String path) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : events.getOrDefault(path, List.of())) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private JsonElement sensors(Call call) throws IOException {
        Map<String, String> form = form(call.bodyText());
        String data = form.get("data_list");
        if (data == null || data.isEmpty()) {
            throw bad("data_list 为空");
        }
        List<JsonObject> batch = new ArrayList<>();
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(data);
            if ("1".equals(form.get("gzip"))) {
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                    bytes = in.readAllBytes();
                }
            }
            for (JsonElement e : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray()) {
                batch.add(e.getAsJsonObject());
            }
        } catch (RuntimeException | IOException e) {
            throw bad("data_list 无法解析");
        }
        take(call.path(), batch);
        call.send(200, "text/plain; charset=UTF-8", new byte[0]);
        return null;
    }

    private JsonElement site(Call call) throws IOException {
        Map<String, String> form = form(call.bodyText());
        if (form.get("tid") == null || form.get("t") == null) {
            throw bad("缺少 tid 或 t");
        }
        JsonObject event = new JsonObject();
        form.forEach(event::addProperty);
        take(call.path(), List.of(event));
        call.send(200, "text/plain; charset=UTF-8", new byte[0]);
        return null;
    }

    private synchronized void take(String path, List<JsonObject> batch) {
        events.computeIfAbsent(path, k -> new ArrayList<>()).addAll(batch);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static ApiException bad(String message) {
        return new ApiException(400, Replies.CODE_BAD_REQUEST, message);
    }
}
