/*
 * Robolectric tests of the mine tab. open() builds the main activity, taps the mine menu item and
 * returns the AIMineFragment, and each test then checks that fragment's view model, views or
 * started intents. Sign-in state lives in the preferences of AIMineViewModel.SignInHelper: points
 * under helper.key and a day string under "key_sign_in_day". One test seeds that state before
 * open(), another after the view model has loaded it. NoRealTime replaces the time source only in
 * the test whose @Config lists it.
 */
package ui.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.calltab.ui.CallListFragment
import app.wallpaper.ui.awaitMain
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.effect.video.ui.VideoCollectActivity
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import com.syrovio.xeffect.ui.mine.creation.CreationActivity
import com.syrovio.xeffect.ui.mine.widget.SignInView
import com.syrovio.xeffect.ui.setting.SettingActivity
import com.syrovio.xeffect.ui.setting.SyrovioAboutUsActivity
import com.syrovio.xeffect.ui.setting.SyrovioFeedBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.syrovio.xeffect.RealTimeProvider

/** A time source that has no time to give. */
@Implements(RealTimeProvider::class)
class NoRealTime {
    /**
     * Robolectric swaps this in for RealTimeProvider.get when a test lists the shadow, so the code
     * under test reads null.
     */
    @Implementation
    fun get(): Long? = null
}

@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    /**
     * Set by open(), so tests that use it must call open() first or the lateinit read throws.
     */
    private lateinit var main: ActivityController<SyrovioMainActivity>
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L

    /**
     * The field is looked up by its private name; if it were absent, getDeclaredField would throw
     * NoSuchFieldException here.
     */
    @Before
    fun resetFactory() {
        // the factory singleton keeps the first test's application (and so its preferences)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun click(view: View) {
        view.performClick()
        // Runs whatever the click posted to the main looper before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(): AIMineFragment {
        main = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup()
        click(main.get().findViewById(R.id.menu_item_mine))
        return main.get().findFragment(AIMineFragment::class.java)!!
    }

    @Test
    fun tabOpensWithCollectEntryPointsAndTodayStatus() {
        // Seeded before open(), so the tab loads 30 points and today's day; the lines below expect
        // status 1 for a day already signed in.
        val helper = AIMineViewModel.SignInHelper(RuntimeEnvironment.getApplication())
        helper.prefs.edit().putInt(helper.key, 30).putString("key_sign_in_day", helper.dayOf(System.currentTimeMillis())).commit()
        val mine = open()
        assertTrue(mine.isSupportVisible)
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.mine_tv_collect).visibility)
        awaitMain { mine.mViewModel.signInStatus.value != null }
        assertEquals(30, mine.mViewModel.signInPoints.value)
        assertEquals(1, mine.mViewModel.signInStatus.value)
    }

    @Test
    fun signInAddsPointsOncePerDay() {
        val mine = open()
        val helper = mine.mViewModel.signInHelper
        val now = System.currentTimeMillis()
        awaitMain { mine.mViewModel.signInStatus.value != null }
        // With no seeded preferences the fresh tab reports status 3; the seed on the next line
        // comes only after this load.
        assertEquals(3, mine.mViewModel.signInStatus.value)
        helper.prefs.edit().putInt(helper.key, 5).putString("key_sign_in_day", helper.dayOf(now - day)).commit()  // signed in yesterday
        val button = mine.requireView().findViewById<SignInView>(R.id.sign_in_view_bg).getChildAt(0) as Button
        repeat(2) { click(button) }  // the second tap is the same day
        // The 5 seeded points plus one sign-in of 10 give 15; the second tap on the same day adds
        // nothing.
        assertEquals(15, helper.prefs.getInt(helper.key, 0))
        assertEquals(helper.dayOf(System.currentTimeMillis()), helper.prefs.getString("key_sign_in_day", null))
        assertEquals(listOf(15, 1), listOf(mine.mViewModel.signInPoints.value, mine.mViewModel.signInStatus.value))
        // The stored day matches now but not now plus one day, so the sign-in counts for today
        // only.
        assertTrue(helper.isSignedIn(now) && !helper.isSignedIn(now + day))
    }

    /**
     * instrumentedPackages names RealTimeProvider so Robolectric instruments it; without that the
     * NoRealTime shadow would not replace its get().
     */
    @Test
    @Config(shadows = [NoRealTime::class], instrumentedPackages = ["com.syrovio.xeffect.RealTimeProvider"])
    fun missingTimeSourceReadsPointsButNoStatus() {
        val mine = open()
        awaitMain { mine.mViewModel.signInPoints.value != null }
        // With a null time the points still load, but the status stays null.
        assertEquals(null, mine.mViewModel.signInStatus.value)
    }

    @Test
    fun entriesOpenTheirScreens() {
        val root = open().requireView()
        val screens = listOf(R.id.mine_tv_creation to CreationActivity::class.java, R.id.mine_tv_collect to VideoCollectActivity::class.java,
            R.id.mine_tv_setting to SettingActivity::class.java, R.id.setting_tv_about_us to SyrovioAboutUsActivity::class.java,
            R.id.setting_tv_feedback to SyrovioFeedBackActivity::class.java)
        // Clicks the entries in order, then the two policy entries, and after each click takes the
        // next intent Robolectric recorded, so started[i] belongs to the i-th id.
        val started = (screens.map { it.first } + R.id.setting_tv_user_agreement + R.id.setting_tv_privacy_policy).map {
            click(root.findViewById(it))
            shadowOf(main.get()).nextStartedActivity
        }
        assertEquals(screens.map { it.second.name }, started.take(5).map { it.component!!.className })
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), started.drop(5).map { it.action })
        assertEquals(listOf("http://resource.example/app/service.html", "http://resource.example/app/privacy.html"), started.drop(5).map { it.dataString })
        // the collect screen is the favourites list, empty here
        val collect = Robolectric.buildActivity(VideoCollectActivity::class.java, started[1]).setup().get()
        val list = collect.supportFragmentManager.findFragmentById(android.R.id.content) as CallListFragment
        assertTrue(list.collectMode)
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.collect_none).visibility)
    }

    @Test
    fun bottomBannerHidesAndReloadsWhileNoAdShown() {
        val mine = open()
        val container = mine.requireView().findViewById<View>(R.id.ad_bottom_container)
        assertEquals(View.GONE, container.visibility)
        // Setting VISIBLE by hand before each tab switch lets the check tell a fresh hide apart
        // from the starting GONE.
        for (shown in listOf(false, true)) {
            mine.adShown = shown
            container.visibility = View.VISIBLE
            click(main.get().findViewById(R.id.menu_item_effect))
            click(main.get().findViewById(R.id.menu_item_mine))
            // a reload fails at once (no ad) and hides the container again
            assertEquals(if (shown) View.VISIBLE else View.GONE, container.visibility)
        }
        main.pause().stop().destroy()
    }
}
