// Stand-in for the shop's HTTP API (stubs/backend): the path -> handler map. Each route names the
// token it needs and the response form its handler's result is wrapped in. Handlers are grouped by area
// in *Api classes, each with a register(Router) method; add new endpoints there.
package stubs.backend;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    /** Which token a route needs in the accessToken header. */
    public enum Auth {
        /** none (device login, token refresh, config, report upload, static files) */
        NONE,
        /** any valid token: the anonymous client token from deviceLogin or a user token */
        CLIENT,
        /** a valid token of a logged-in user; a client token answers 401 like an unknown one */
        USER
    }

    /** How the handler's result becomes the answer. */
    public enum Shape {
        /** result is T of BaseResponse<T> (the /restfulapi/... calls) */
        BASE,
        /** result is the JsonObject of a CommonBody subclass's own fields (the /restapi/... calls); null = bare CommonBody */
        HEAD,
        /** result is sent as it is (beans with neither wrapper, e.g. ReportResp) */
        PLAIN,
        /** the handler writes the answer itself (images, pages) and returns null */
        RAW
    }

    @FunctionalInterface
    public interface Handler {
        JsonElement handle(Call call) throws IOException;
    }

    public record Route(String method, String path, boolean prefix, Auth auth, Shape shape, Handler handler) {
    }

    private final Map<String, Route> exact = new HashMap<>();
    private final List<Route> prefixed = new ArrayList<>();

    public void post(String path, Auth auth, Shape shape, Handler handler) {
        add(new Route("POST", path, false, auth, shape, handler));
    }

    public void get(String path, Auth auth, Shape shape, Handler handler) {
        add(new Route("GET", path, false, auth, shape, handler));
    }

    /** A GET route for every path starting with prefix (e.g. "/img/"). */
    public void getUnder(String prefix, Handler handler) {
        add(new Route("GET", prefix, true, Auth.NONE, Shape.RAW, handler));
    }

    private void add(Route route) {
        if (route.prefix()) {
            prefixed.add(route);
        } else if (exact.putIfAbsent(route.method() + " " + route.path(), route) != null) {
            throw new IllegalStateException("route registered twice: " + route.method() + " " + route.path());
        }
    }

    /** The route for this method and path, or null. */
    public Route find(String method, String path) {
        Route route = exact.get(method + " " + path);
        if (route != null) {
            return route;
        }
        for (Route r : prefixed) {
            if (r.method().equals(method) && path.startsWith(r.path())) {
                return r;
            }
        }
        return null;
    }

    /** True when some route has this path under another method (the answer is then 405, not 404). */
    public boolean knowsPath(String path) {
        for (Route r : exact.values()) {
            if (r.path().equals(path)) {
                return true;
            }
        }
        for (Route r : prefixed) {
            if (path.startsWith(r.path())) {
                return true;
            }
        }
        return false;
    }
}
