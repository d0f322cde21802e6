// Stand-in for GSYVideoPlayer's ProxyCacheManager, written for this project's callers
// (MainActivity, SplashActivity); not the library's code. It hands out the stand-in
// HttpProxyCacheServer, which serves every url unchanged and caches nothing.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyCacheManager {

    private static ProxyCacheManager instance;

    public static synchronized ProxyCacheManager instance() {
        if (instance == null) {
            instance = new ProxyCacheManager();
        }
        return instance;
    }

    public HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer(context);
    }
}
