/*
 * Static, app-wide gate that rejects a click within 500 ms of the last accepted one; rejected
 * clicks do not move the window.
 */
package base.common;

import android.os.SystemClock;

public class ClickGuard {
    private static Long lastClick;

    public static boolean isValidClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != null && now - lastClick < 500) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
