/*
 * A static, process-wide map from key to Entry. of creates and stores an empty entry on first
 * request so callers can fill its fields. release stops the stored player but leaves the entry in
 * the map.
 */
package com.syrovio.xeffect.ui.home;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Cover-video players of the effect list by key.
 */
public class VideoPlayerRegistry {
    public static final Map<String, Entry> cache = new HashMap<>();

    public static Entry of(String key) {
        Entry entry = cache.get(key);
        if (entry == null) {
            entry = new Entry();
            cache.put(key, entry);
        }
        return entry;
    }

    // Callers remove the entry themselves.
    public static void release(String key) {
        Entry entry = cache.get(key);
        // Unknown keys and entries without a player are ignored.
        if (entry != null && entry.player != null) {
            entry.player.release();
        }
    }

    public static class Entry {
        public GSYBaseVideoPlayer player;
        public int playPosition;
        public String playTag;

        public GSYBaseVideoPlayer getVideoPlayer() {
            return player;
        }
    }
}
