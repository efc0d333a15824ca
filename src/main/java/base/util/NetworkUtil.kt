/*
 * Reports whether the active network is connected, using the application context when given null;
 * having no active network gives false.
 */
package base.util

import android.content.Context
import android.net.ConnectivityManager
import com.syrovio.xeffect.App

object NetworkUtil {
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = (context ?: App.getContext()).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
