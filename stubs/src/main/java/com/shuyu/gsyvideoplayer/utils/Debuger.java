// Stand-in for the GSYVideoPlayer library (not on Maven Central): only the members this app calls; no decoding, state changes only.
package com.shuyu.gsyvideoplayer.utils;

public class Debuger {
    private static boolean debug = false;

    public static void enable() {
        // The library turns on its debug logging here, but this flag is never read.
        debug = true;
    }
}
