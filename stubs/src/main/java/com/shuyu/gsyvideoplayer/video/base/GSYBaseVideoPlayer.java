// Stand-in for the GSYVideoPlayer library (not on Maven Central): only the members this app calls; no decoding, state changes only.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GSYBaseVideoPlayer extends FrameLayout {
    // 0 normal, 2 playing, 5 paused, 7 error
    private int state = 0;
    private String url;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public int getCurrentState() {
        return state;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public void startPlayLogic() {
        // Jumps straight to 2 with nothing loaded, whereas the library first passes through
        // preparing and then plays the URL given to setUp.
        state = 2;
    }

    public void onVideoPause() {
        if (state == 2) {
            state = 5;
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        if (state == 5) {
            state = 2;
        }
    }

    public void release() {
        state = 0;
    }
}
