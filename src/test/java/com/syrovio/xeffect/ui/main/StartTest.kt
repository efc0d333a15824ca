/*
 * Smoke test that the launcher activity, after setup and a drained main looper, shows the tab bar
 * and a visible EffectFragment whose content list holds at least two items.
 */
package com.syrovio.xeffect.ui.main

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.effect.home.EffectFragment
import com.slightlysweetcam.youtuo.studio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTabBarAndEffectTab() {
        val activity = Robolectric.buildActivity(SyrovioMainActivity::class.java).setup().get()
        // Drains the work posted during setup, so the list adapter is filled before its items are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tab_layout).visibility)
        val effect = activity.findFragment(EffectFragment::class.java)!!
        assertTrue(effect.isSupportVisible)
        val list = effect.requireView().findViewById<RecyclerView>(R.id.main_rv_content)
        assertTrue(list.adapter!!.itemCount >= 2)
    }
}
