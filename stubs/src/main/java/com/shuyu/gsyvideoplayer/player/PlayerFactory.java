// Stand-in for the GSYVideoPlayer library (not on Maven Central): only the members this app calls; no decoding, state changes only.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    /**
     * Here the class is only stored and never read, unlike GSYVideoPlayer, whose getPlayManager
     * builds the player from it.
     */
    public static void setPlayManager(Class<?> cls) {
        playManager = cls;
    }
}
