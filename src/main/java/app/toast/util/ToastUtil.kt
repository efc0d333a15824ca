/*
 * Shows a short toast of a string resource through the application context, so it works without an
 * activity.
 */
package app.toast.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.syrovio.xeffect.App

object ToastUtil {
    fun show(@StringRes resId: Int) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show()
    }
}
