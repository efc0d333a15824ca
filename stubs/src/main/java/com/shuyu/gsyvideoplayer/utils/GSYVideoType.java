// Stand-in for the GSYVideoPlayer library (not on Maven Central): only the members this app calls; no decoding, state changes only.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int SCREEN_MATCH_FULL = -4;

    private static int showType = 0;

    public static void setShowType(int type) {
        // The library scales the video view by this type, but here the value is only stored.
        showType = type;
    }
}
