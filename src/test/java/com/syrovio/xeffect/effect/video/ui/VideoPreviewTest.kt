/*
 * Drives VideoPreViewActivity under Robolectric against a local MP4 that is registered with
 * ShadowMediaPlayer. setUp copies the clip into the app's files directory, clears ActionTracker,
 * denies the write-settings app-op and resets the CallShowVideoStore singleton. Each screen is
 * opened through open(), which records its controller so tearDown can destroy any screen still
 * alive. The tests cover looping playback and release on destroy, a single media scan on save, the
 * dialer, contacts and write-settings request chain with its result routing, the back path to the
 * main screen, and the waiting mask timeout. Analytics lines are read back from the Statistics log
 * tag.
 */
package com.syrovio.xeffect.effect.video.ui

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import lib.base.core.bus.RxBus
import lib.video.core.event.BusEvent
import lib.video.core.store.CallShowVideoStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ui.multitab.ActionTracker
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPreviewTest {
    /**
     * Robolectric gives each test a fresh application, so every helper below works on the same
     * per-test instance.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity receives this absolute path as key_img_url, and the same path is the data
     * source key registered in setUp; one test deletes the file to reach the downloading branch.
     */
    private val clip = File(app.filesDir, "clip.mp4")
    /**
     * Every controller built by open() is kept here, so tearDown can end whichever screens a test
     * left running.
     */
    private val opened = mutableListOf<ActivityController<VideoPreViewActivity>>()

    @Before
    fun setUp() {
        // The clip must exist at the path handed to the activity; overwrite avoids a failure if
        // the file is already there.
        File("stubs/server/media/clip.mp4").copyTo(clip, overwrite = true)
        // ShadowMediaPlayer only handles data sources that have registered media info;
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.absolutePath), ShadowMediaPlayer.MediaInfo(5000, 0))
        resetTracker()
        // Each test starts without the write-settings app-op, so the last step of the call-show
        // chain fails unless the test grants it.
        canWrite(false)
        // The store singleton keeps the prefs of the first test's application.
        CallShowVideoStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // The activity's RxBus subscription and the player are static: end every opened screen.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        resetTracker()
    }

    /**
     * ActionTracker is static, so its flag and recorded actions are put back both before and after
     * each test.
     */
    private fun resetTracker() {
        ActionTracker.tracking = false
        ActionTracker.actions.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Only the message of each Statistics line is kept, in log order, so tests can match exact
     * logEvent strings.
     */
    private fun events() = ShadowLog.getLogsForTag("Statistics").map { it.msg }
    /**
     * Sets the package that TelecomManager reports as the default dialer; the tests pass the app's
     * own package before handing a dialer result back.
     */
    private fun setDialer(pkg: String) =
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(pkg)
    // "Modify system settings" is an app-op; Settings.System.canWrite reads it.
    private fun canWrite(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    /**
     * The text of the most recent toast, or null when none has been shown since the test began or
     * since ShadowToast.reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Calls the permission callback directly with empty arrays, so the outcome follows the grants
     * and the app-op set on the shadows; the request code selects which step of the chain resumes.
     */
    private fun permissionResult(a: Activity, code: Int) = a.onRequestPermissionsResult(code, arrayOf(), intArrayOf())

    /**
     * type is sent as key_action_type; the default 0 logs with the head_ prefix in the save test,
     * as type 3 does for finish.
     */
    private fun open(type: Int = 0): VideoPreViewActivity {
        val i = Intent(app, VideoPreViewActivity::class.java)
            .putExtra("key_img_url", clip.absolutePath).putExtra("key_action_type", type)
        val c = Robolectric.buildActivity(VideoPreViewActivity::class.java, i)
        opened += c
        // setup() runs create through resume, and idle() then drains the work the screen posted,
        // such as starting the player.
        return c.setup().get().also { idle() }
    }

    @Test
    fun previewPlaysLoopingLogsFinishAndReleasesOnDestroy() {
        open(14)
        // mediaPlayer is static on VideoPreView; the local keeps the instance so its shadow can
        // still be checked after the field is cleared on destroy.
        val player = VideoPreView.mediaPlayer
        assertEquals(DataSource.toDataSource(clip.absolutePath), shadowOf(player).dataSource)
        assertTrue(player.isLooping && player.isPlaying)
        assertEquals(3, VideoPreView.playerState)
        // Destroying the first screen must release the static player: the field becomes null,
        // playerState returns to 0 and the shadow reaches END.
        opened[0].pause().stop().destroy()
        assertNull(VideoPreView.mediaPlayer)
        assertEquals(0, VideoPreView.playerState)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // Two more screens, with types 15 and 3, make the finish events for types 14, 15 and 3
        // appear in that order as sing, face and head.
        open(15)
        open(3)
        assertEquals(listOf("sing", "face", "head").map { "logEvent ${it}_finish_f000" },
            events().filter { it.contains("_finish_f000") })
    }

    @Test
    fun saveScansOnceLogsAndAsksTheExitAd() {
        val a = open()
        val save = a.findViewById<View>(R.id.video_preview_save)
        save.performClick()
        // The second click must not scan or log again: the saved paths hold the clip once and the
        // save event appears exactly once.
        save.performClick()
        // After BusEvent(21) is posted and the looper drained, the AppExitAd tag must hold exactly
        // one log line.
        RxBus.get().post(BusEvent(21))
        idle()
        assertEquals(setOf(clip.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(1, events().count { it == "logEventValue head_save_f000 2" })
        assertEquals(1, ShadowLog.getLogsForTag("AppExitAd").size)
    }

    @Test
    fun setCallShowAsksDialerContactsAndWriteSettingsThenStoresTheVideo() {
        val a = open()
        // Tapping set-call-show first starts the default-dialer request, with request code 2.
        a.findViewById<View>(R.id.video_preview_setcallshow).performClick()
        val dialer = shadowOf(a).nextStartedActivityForResult
        assertEquals(2, dialer.requestCode)
        // The app becomes the default dialer before the result arrives, so the chain moves on to
        // the contacts request, code 3.
        setDialer(app.packageName)
        shadowOf(a).receiveResult(dialer.intent, Activity.RESULT_OK, null)
        val contacts = shadowOf(a).lastRequestedPermission
        assertEquals(3, contacts.requestCode)
        shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS)
        // With both contact permissions granted, the chain asks next for write settings, code 5.
        permissionResult(a, 3)
        assertEquals(5, shadowOf(a).lastRequestedPermission.requestCode)
        canWrite(true)
        // With the app-op now allowed, request 5 completes the chain: a success dialog shows, the
        // button hides and the clip path is stored.
        permissionResult(a, 5)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("设置成功", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.video_preview_setcallshow).visibility)
        val stored = app.getSharedPreferences("call_show_video_store", Context.MODE_PRIVATE).getString("videos", "")!!
        // The stored JSON escapes each / as \/, so the expected path is escaped the same way; the
        // stored text doubles as the failure message.
        assertTrue(stored, stored.contains("\"path\":\"${clip.absolutePath.replace("/", "\\/")}\""))
    }

    @Test
    fun setAsCallShowBranchesAndResultRouting() {
        val a = open()
        // Contacts refused: the chain goes on to write-settings (request 5), whose refusal toasts.
        permissionResult(a, 3)
        assertEquals(5, shadowOf(a).lastRequestedPermission.requestCode)
        permissionResult(a, 5)
        assertEquals(a.getString(R.string.toast_error_setting_write_system), toast())
        canWrite(true)
        val dialText = a.getString(R.string.toast_error_setting_dial, a.getString(R.string.flavors_app_name))
        // Write settings are allowed but the app is not the default dialer, so request 4 toasts
        // the dial error, which names the app.
        permissionResult(a, 4)
        assertEquals(dialText, toast())
        // Back from settings (123) while still not the default dialer.
        ShadowToast.reset()
        a.onActivityResult(123, Activity.RESULT_CANCELED, null)
        assertEquals(dialText, toast())
        // A refused vendor prompt (1) falls back to the standard request (2).
        a.onActivityResult(1, Activity.RESULT_CANCELED, null)
        assertEquals(2, shadowOf(a).nextStartedActivityForResult.requestCode)
        setDialer(app.packageName)
        // The clip is deleted before the chain completes, so request 5 toasts downloading instead
        // of storing, and the button stays visible.
        clip.delete()
        permissionResult(a, 5)
        assertEquals(a.getString(R.string.toast_downloading), toast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.video_preview_setcallshow).visibility)
    }

    @Test
    fun backReturnsToTheMainScreenWithTheTip() {
        val main = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup()
        ActionTracker.record(15)
        val a = open(15)
        // Back from a type-15 screen finishes it, starts SyrovioMainActivity and shows the tip
        // dialog whose alert title is checked below.
        a.findViewById<View>(R.id.baby_tv_back).performClick()
        idle()
        assertTrue(a.isFinishing)
        assertEquals(SyrovioMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertEquals("还有酷炫功能等你体验哦", tip.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        // Once the main screen is destroyed, onClose on a new type-0 screen only finishes it and
        // starts nothing.
        main.pause().stop().destroy()
        val b = open()
        b.onClose()
        assertTrue(b.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun waitingMaskHidesAfterTenSecondsWithTheNetworkToast() {
        val a = open()
        val mask = a.findViewById<View>(R.id.cl_mask_waiting_ad)
        // showWaitingMask(2) shows the mask with the call-show setting label.
        a.showWaitingMask(2)
        assertEquals(View.VISIBLE, mask.visibility)
        assertEquals(a.getString(R.string.call_show_setting), a.findViewById<TextView>(R.id.tv_mask_setting).text)
        // At 9999 ms the mask is still up and no toast has appeared; the next 1 ms reaches 10000
        // ms, which hides the mask and toasts the network failure without finishing the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999))
        assertEquals(View.VISIBLE, mask.visibility)
        assertNull(toast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(View.GONE, mask.visibility)
        assertEquals(a.getString(R.string.network_failed), toast())
        assertFalse(a.isFinishing)
    }
}
