// Stand-in for the shop's HTTP API (stubs/backend): the server. Binds 127.0.0.1, answers the app's calls
// from in-memory state (Store, seeded from seed.json), logs each request line and each SMS code to stdout.
// Run it with `java -cp ... stubs.backend.BackendServer [port]` (default 8080); tests start it in-process
// with BackendServer.start(0) and point the app's host setting at baseUrl().
//
// Every endpoint lives in a *Api class (AccountApi, AccountSecurityApi, ConfigApi, ReportApi, StaticApi, StartApi, ShopGuideApi,
// SearchApi, GoodsApi, UserCenterApi, CartApi, EnterpriseApi, AddressApi, PayApi, OrderApi, WebApi, OrderListApi,
// CouponApi, PushApi, AnalyticsApi, MemberApi, CameraSearchApi, GiftCardApi) that registers its paths in the Router; a path no class registers answers
// 404, so a missing endpoint shows.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    private final PushApi push = new PushApi();
    private final AnalyticsApi analytics = new AnalyticsApi();
    private final AtomicLong traceCounter = new AtomicLong();

    private BackendServer(HttpServer http) throws IOException {
        this.http = http;
        this.store = new Store(baseUrl());
        new AccountApi(store).register(router);
        new AccountSecurityApi(store).register(router);
        new ConfigApi(store).register(router);
        new ReportApi(store).register(router);
        new StaticApi(store).register(router);
        new StartApi(store).register(router);
        new ShopGuideApi(store).register(router);
        new GoodsApi(store).register(router);
        new UserCenterApi(store).register(router);
        CartApi cart = new CartApi(store);
        cart.register(router);
        AddressApi addresses = new AddressApi(store);
        addresses.register(router);
        GiftCardApi cards = new GiftCardApi(store);
        cards.register(router);
        PayApi pay = new PayApi(store, cards);
        pay.register(router);
        new OrderApi(store, cart, addresses, pay).register(router);
        new EnterpriseApi(store).register(router);
        new SearchApi(store).register(router);
        new WebApi(store).register(router);
        new OrderListApi(store).register(router);
        new CouponApi(store).register(router);
        new MemberApi(store).register(router);
        new CameraSearchApi(store).register(router);
        push.register(router);
        analytics.register(router);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("[backend] listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- what tests read and set ----

    /** All state (seed, sessions, accounts, journal). */
    public Store store() {
        return store;
    }

    /** The last SMS code sent to a mobile number, or null. */
    public String lastSmsCode(String mobile) {
        return store.accounts.lastSmsCode(mobile);
    }

    /** Every body that reached the log-report upload, in order (each a ReportReq {data: [...]}). */
    public List<JsonObject> reportUploads() {
        return store.reportUploads();
    }

    /** Every ReportBean uploaded, flattened over the uploads. */
    public List<JsonObject> reportedLogs() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject upload : store.reportUploads()) {
            for (JsonElement e : Json.arr(upload, "data")) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The requests seen, as "METHOD /path", in order of completion. */
    public List<String> requestLines() {
        List<String> out = new ArrayList<>();
        for (Store.RecordedRequest r : store.requests()) {
            out.add(r.line());
        }
        return out;
    }

    /** The requests seen, with headers, body and the status they got. */
    public List<Store.RecordedRequest> requests() {
        return store.requests();
    }

    /** Push device id -> user id, as /restapi/notification/deviceBind and deviceUnbind left them. */
    public Map<String, String> pushBindings() {
        return push.bindings();
    }

    /** The events an analytics collector path ("/sa", "/track_ajax") took, in order. */
    public List<JsonObject> collectedEvents(String path) {
        return analytics.events(path);
    }

    /** The remote config (ConfigBeanResp fields) the next /restapi/config/list answers; changes are live. */
    public JsonObject config() {
        return store.config();
    }

    /** Expires every access token now; refresh tokens still work (the app's refresh-and-retry path). */
    public void expireAccessTokens() {
        store.sessions.expireAccessTokens();
    }

    /** Expires every access and refresh token now (authenticated calls answer 401, refresh fails). */
    public void expireAllTokens() {
        store.sessions.expireAll();
    }

    public void setAccessTokenLifetime(Duration d) {
        store.sessions.setAccessLifetimeMillis(d.toMillis());
    }

    public void setRefreshTokenLifetime(Duration d) {
        store.sessions.setRefreshLifetimeMillis(d.toMillis());
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        String traceId = String.format("T%08x%06d", System.currentTimeMillis() & 0xffffffffL, traceCounter.incrementAndGet());
        Call call = null;
        try {
            call = new Call(exchange, traceId);
            handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            if (call != null && !call.answered()) {
                call.send(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            int status = call == null ? 500 : call.status();
            String path = exchange.getRequestURI().getPath();
            System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " -> " + status
                    + " (" + (System.nanoTime() - started) / 1_000_000 + " ms)");
            if (call != null) {
                Map<String, List<String>> headers = new LinkedHashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, List.copyOf(v)));
                store.record(new Store.RecordedRequest(exchange.getRequestMethod(), path, headers, call.bodyText(), status));
            }
            exchange.close();
        }
    }

    private void handle(Call call) throws IOException {
        Router.Route route = router.find(call.method(), call.path());
        if (route == null) {
            boolean otherMethod = router.knowsPath(call.path());
            JsonObject body = new JsonObject();
            body.addProperty("status", otherMethod ? 405 : 404);
            body.addProperty("error", otherMethod ? "method not allowed" : "no such endpoint");
            body.addProperty("path", call.path());
            call.sendJson(otherMethod ? 405 : 404, body);
            return;
        }
        try {
            if (route.shape() != Router.Shape.RAW) {
                call.json(); // a body that is not a JSON object answers 400 before any handler runs
            }
            if (route.auth() != Router.Auth.NONE) {
                Sessions.Session s = store.sessions.resolve(call.token());
                if (s == null || (route.auth() == Router.Auth.USER && s.device)) {
                    throw ApiException.unauthorized();
                }
                call.session(s);
            }
            JsonElement result = route.handler().handle(call);
            switch (route.shape()) {
                case BASE -> call.sendJson(200, Replies.baseOk(result, call.traceId()));
                case HEAD -> call.sendJson(200, Replies.headOk(result == null ? null : result.getAsJsonObject(), call.traceId()));
                case PLAIN -> call.sendJson(200, result);
                case RAW -> {
                    if (!call.answered()) {
                        throw new IllegalStateException("RAW handler wrote nothing: " + call.path());
                    }
                }
            }
        } catch (ApiException e) {
            JsonObject body = switch (route.shape()) {
                case BASE -> Replies.baseFail(e.code, e.getMessage(), call.traceId());
                case HEAD -> Replies.headFail(e.code, e.getMessage(), call.traceId());
                case PLAIN, RAW -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("success", false);
                    o.addProperty("code", e.code);
                    o.addProperty("message", e.getMessage());
                    yield o;
                }
            };
            call.sendJson(e.httpStatus, body);
        }
    }
}
