// Stand-in for the GSYVideoPlayer library (not on Maven Central): only the members this app calls; no decoding, state changes only.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;

public class CommonUtil {
    public static int getScreenHeight(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }
}
