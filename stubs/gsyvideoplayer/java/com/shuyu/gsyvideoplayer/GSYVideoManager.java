// Stand-in for GSYVideoPlayer's GSYVideoManager, written for this project's callers
// (GoodsDetailActivity, SplashActivity); not the library's code. There is no playback engine:
// the manager keeps the mute setting and the players that were set up, and releaseAllVideos()
// releases them.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class GSYVideoManager {

    private static GSYVideoManager instance;

    private final Set<NormalGSYVideoPlayer> players =
            Collections.newSetFromMap(new WeakHashMap<NormalGSYVideoPlayer, Boolean>());
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        List<NormalGSYVideoPlayer> copy;
        synchronized (manager.players) {
            copy = new ArrayList<>(manager.players);
            manager.players.clear();
        }
        for (NormalGSYVideoPlayer player : copy) {
            player.release();
        }
    }

    /** Called by a player when it is given a url. */
    public void addPlayer(NormalGSYVideoPlayer player) {
        synchronized (players) {
            players.add(player);
        }
    }

    /** Called by a player when it is released. */
    public void removePlayer(NormalGSYVideoPlayer player) {
        synchronized (players) {
            players.remove(player);
        }
    }
}
