// Stand-in for the shop's HTTP API (stubs/backend): one request as a handler sees it (method, path,
// headers, JSON body, the session its accessToken header resolves to) and the way to answer it.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Call {
    private final HttpExchange exchange;
    private final String traceId;
    private final byte[] body;
    private JsonObject json;
    private Sessions.Session session;
    private int status;

    Call(HttpExchange exchange, String traceId) throws IOException {
        this.exchange = exchange;
        this.traceId = traceId;
        try (InputStream in = exchange.getRequestBody()) {
            this.body = in.readAllBytes();
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String query() {
        return exchange.getRequestURI().getRawQuery();
    }

    public Headers headers() {
        return exchange.getRequestHeaders();
    }

    /** First value of a header, or "" when absent. */
    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    /** The accessToken header (RetrofitFactory.initCommonInterceptor: user token or client token), or "" . */
    public String token() {
        return header("accessToken");
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body; an empty body reads as {}. A body that is not a JSON object answers 400. */
    public JsonObject json() {
        if (json == null) {
            String text = bodyText().trim();
            if (text.isEmpty() || text.equals("null")) {
                json = new JsonObject();
            } else {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (!e.isJsonObject()) {
                        throw new ApiException(400, Replies.CODE_BAD_REQUEST, "请求参数错误");
                    }
                    json = e.getAsJsonObject();
                } catch (JsonParseException e) {
                    throw new ApiException(400, Replies.CODE_BAD_REQUEST, "请求参数错误");
                }
            }
        }
        return json;
    }

    /** The first of the named members of the body that holds a non-empty string, or null. */
    public String str(String... names) {
        return Json.str(json(), names);
    }

    public String traceId() {
        return traceId;
    }

    /** The session the accessToken header resolved to (set by the server before an Auth.CLIENT/USER handler runs). */
    public Sessions.Session session() {
        return session;
    }

    void session(Sessions.Session session) {
        this.session = session;
    }

    public int status() {
        return status;
    }

    public boolean answered() {
        return status != 0;
    }

    public void sendJson(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        this.status = status;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
