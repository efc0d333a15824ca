/*
 * Bottom-bar selection callback that maps each menu item id to a root fragment class, then hands
 * the activity's existing instance of that class to showHideFragment.
 */
package lib.app.core.ui.main

import app.effect.home.EffectFragment
import app.galtalix.TabsFragment
import com.slightlysweetcam.youtuo.studio.R
import com.syrovio.xeffect.ui.main.SyrovioMainActivity
import ui.mine.AIMineFragment
import ui.multitab.MultiTabFragment

/**
 * Shows the root fragment of the selected bottom-bar item. Items without a fragment do nothing.
 */
class TabSelectHandler(private val activity: SyrovioMainActivity) : (Int) -> Unit {

    override fun invoke(id: Int) {
        // An unknown id returns from invoke inside the when, so no lookup is done and the current
        // tab stays as it is.
        val cls = when (id) {
            R.id.menu_item_effect -> EffectFragment::class.java
            R.id.menu_item_wallpaper -> MultiTabFragment::class.java
            R.id.menu_item_video -> TabsFragment::class.java
            R.id.menu_item_mine -> AIMineFragment::class.java
            else -> return
        }
        // Before the roots are committed nothing is found and nothing happens.
        activity.findFragment(cls)?.let { activity.showHideFragment(it) }
    }
}
