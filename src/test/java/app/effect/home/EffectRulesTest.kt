/*
 * Checks three rules behind the effects home: how the remote play order string becomes the
 * banner's action list, how EffectFragment.actionToCode maps action names to codes, and how
 * ClickThrottle drops taps. RemotePlayOrder is a Robolectric shadow of RemoteConfigs whose
 * getString returns a value the test sets, or the caller's default when none is set. It applies
 * only to the test that lists it in Config, and end() clears the value afterwards.
 */
package app.effect.home

import android.os.Looper
import app.effects.ui.EffectViewModel
import app.remote.config.RemoteConfigs
import com.cool.base.util.ClickThrottle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/** Answers the remote "play_order" value a test sets; the remote config service can't be had here. */
@Implements(RemoteConfigs::class)
class RemotePlayOrder {
    /**
     * Module id and key are ignored, so every string lookup answers with the test's order.
     */
    @Implementation
    fun getString(moduleId: Int, key: String, default: String): String = order ?: default

    companion object {
        /**
         * Null makes getString fall back to the caller's default.
         */
        var order: String? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class EffectRulesTest {
    @After
    fun end() {
        RemotePlayOrder.order = null
    }

    @Test
    @Config(shadows = [RemotePlayOrder::class], instrumentedPackages = ["app.remote.config"])
    fun playOrderParsing() {
        fun banner(order: String): List<String?> {
            RemotePlayOrder.order = order
            val vm = EffectViewModel(RuntimeEnvironment.getApplication())
            vm.loadEffects()
            return vm.effectsLiveData.value!!.items.map { it.action }
        }
        val default = listOf("action_incall", "ACTION_BABY", "hair_style", "aging", "cutout", "cartoon", "filter", "action_earse")
        // One entry, or an empty string, is not enough and yields the default order.
        assertEquals(default, banner("5")) // fewer than two entries
        assertEquals(default, banner(""))
        // In "5,3,5,2,8" the unknown 3 is dropped while the repeated 5 is kept, giving four
        // actions.
        assertEquals(listOf("aging", "aging", "cartoon", "hair_style"), banner("5,3,5,2,8")) // 3: unknown
        // A non-numeric entry is not skipped: parsing throws.
        assertThrows(NumberFormatException::class.java) { banner("5,x") }
    }

    @Test
    fun actionToCodeMapsEveryAction() {
        val codes = mapOf(
            "filter" to 1, "hair" to 3, "cutout" to 4, "aging" to 0, "young" to 6, "cartoon" to 2,
            "hair_style" to 8, "ONE_BUTTON_CHANGE" to 10, "action_incall" to 9, "ACTION_BABY" to 11,
            "action_earse" to 13, "wallpaper" to 0, "" to 0
        )
        val f = EffectFragment()
        // "wallpaper" and the empty string both fall to 0, the same code as "aging".
        assertEquals(codes, codes.mapValues { f.actionToCode(it.key) })
    }

    @Test
    fun throttleDropsClicksWithinInterval() {
        val looper = shadowOf(Looper.getMainLooper())
        val t = ClickThrottle(500)
        // The first call is never fast and records its time.
        val seen = mutableListOf(t.isFastClick())
        // 300 ms later the call counts as fast and does not move the recorded time.
        looper.idleFor(Duration.ofMillis(300)); seen += t.isFastClick() // dropped, not recorded
        looper.idleFor(Duration.ofMillis(200)); seen += t.isFastClick() // 500 ms after the last accepted
        // 499 ms after the last accepted call is still within the 500 ms interval.
        looper.idleFor(Duration.ofMillis(499)); seen += t.isFastClick()
        assertEquals(listOf(false, true, false, true), seen)
    }
}
