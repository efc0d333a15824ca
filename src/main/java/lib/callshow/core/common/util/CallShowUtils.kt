/*
 * Static steps of the call show setup: the default dialer role, contacts, storage and settings
 * permissions, the default ringtone, and a frame animation. Request methods hand the given request
 * code to a system screen or permission prompt, so the answer arrives in the activity's result
 * callbacks. Check methods only read the current state and never prompt.
 */
package lib.callshow.core.common.util

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telecom.TelecomManager
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.syrovio.xeffect.App

/**
 * The steps of setting a video as call show: default dialer, permissions, ringtone.
 */
object CallShowUtils {

    @JvmStatic
    fun isDefaultDialerApp(activity: Activity): Boolean {
        val telecomManager = activity.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        // True only when the telecom service names this package as default dialer; a null default
        // package compares unequal.
        return telecomManager.defaultDialerPackage == activity.packageName
    }

    /**
     * There is no vendor prompt, so this always returns false and the standard request follows.
     */
    @JvmStatic
    fun requestDefaultDialerVendor(activity: Activity, requestCode: Int): Boolean = false

    @JvmStatic
    fun requestDefaultDialer(activity: Activity, requestCode: Int): Boolean {
        // RoleManager exists from Android Q; below Q, roleManager stays null and the older
        // change-default-dialer intent is used.
        val roleManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.getSystemService(RoleManager::class.java)
        } else {
            null
        }
        // The role request is used only if the dialer role is available on the device; otherwise
        // the telecom intent names this package.
        val intent = if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
            roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
        } else {
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
        }
        // A missing handler activity comes back as false rather than as an exception.
        return try {
            activity.startActivityForResult(intent, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun showToast(msg: String, durationMs: Int) {
        // Only two toast lengths exist: for example, 3000 ms gives LENGTH_LONG, while 2000 ms or
        // less gives LENGTH_SHORT.
        val duration = if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Toast.makeText(App.getContext(), msg, duration).show()
    }

    @JvmStatic
    fun hasContactsPermission(context: Context, write: Boolean): Boolean {
        // Read access is always required; write access is checked only when write is true, so
        // hasContactsPermission(ctx, false) ignores WRITE_CONTACTS.
        return isGranted(context, Manifest.permission.READ_CONTACTS)
                && (!write || isGranted(context, Manifest.permission.WRITE_CONTACTS))
    }

    @JvmStatic
    fun requestContactsPermission(activity: Activity, requestCode: Int) {
        // Both contact permissions are asked for together, whatever the check needed.
        ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), requestCode)
    }

    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean {
        // From Android Q on, storage counts as granted without any check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @JvmStatic
    fun requestStoragePermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    @JvmStatic
    fun hasWriteSettingsPermission(context: Context): Boolean = Settings.System.canWrite(context)

    /**
     * Asked through the permission request, so the answer comes back in
     * onRequestPermissionsResult with this request code.
     */
    @JvmStatic
    fun requestWriteSettingsPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.WRITE_SETTINGS), requestCode)
    }

    @JvmStatic
    fun setRingtone(context: Context, uri: Uri): Boolean {
        return try {
            // Any exception, such as the SecurityException raised without a settings write grant,
            // turns into false.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun startFrameAnimation(@DrawableRes res: Int, view: ImageView) {
        // The animation starts only if the resource inflates to an AnimationDrawable; any other
        // drawable is shown still.
        view.setImageResource(res)
        (view.drawable as? AnimationDrawable)?.start()
    }

    private fun isGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
