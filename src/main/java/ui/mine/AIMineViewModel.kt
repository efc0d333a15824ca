/*
 * Mine-tab view model that awards daily sign-in points, keeping the last sign-in day and the point
 * total in the "sign_in" preferences file. signIn compares today's date string with the stored
 * one, adds points at most once per day, and publishes points and status through LiveData.
 */
package ui.mine

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sign-in state of the mine tab. Status 1 means signed in today, 3 means not yet.
 */
class AIMineViewModel(app: Application) : AndroidViewModel(app) {

    val signInPoints = MutableLiveData<Int>()
    val signInStatus = MutableLiveData<Int>()
    val signInHelper = SignInHelper(app)

    /**
     * Signs in once a day: the first sign-in of a day stores the day and adds 10 points.
     */
    fun signIn() {
        val now = System.currentTimeMillis()
        if (!signInHelper.isSignedIn(now)) {
            // Points accumulate: a stored 30 becomes 40, and a first sign-in starts from 0 and
            // gives 10.
            val points = signInHelper.prefs.getInt(signInHelper.key, 0) + 10
            signInHelper.prefs.edit()
                .putString("key_sign_in_day", signInHelper.dayOf(now))
                .putInt(signInHelper.key, points)
                .apply()
            signInPoints.postValue(points)
        }
        // Status 1 is posted on every call, repeat calls on the same day included, while points
        // are posted only after an award.
        signInStatus.postValue(1)
    }

    class SignInHelper(context: Context) {
        val prefs: SharedPreferences = context.getSharedPreferences("sign_in", Context.MODE_PRIVATE)
        val key = "key_sign_in_points"

        fun isSignedIn(timeMillis: Long): Boolean {
            return prefs.getString("key_sign_in_day", null) == dayOf(timeMillis)
        }

        fun dayOf(timeMillis: Long): String {
            // Formats in the device time zone, so a new day begins at local midnight; Locale.US
            // keeps the digits ASCII.
            return SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(timeMillis))
        }
    }
}
