// Stand-in for AndroidVideoCache's HttpProxyCacheServer, written for this project's callers
// (MainActivity, SplashActivity); not the library's code. There is no local caching proxy here:
// every url is served as it is and nothing is ever cached.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /** Without a proxy the player reads the original address. */
    public String getProxyUrl(String url) {
        return url;
    }

    /** Nothing is ever downloaded into a cache, so no url is cached. */
    public boolean isCached(String url) {
        return false;
    }

    /** There is no server socket to close; later calls still answer with the url itself. */
    public void shutdown() {
    }
}
