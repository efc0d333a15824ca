/*
 * Multi-tab screen state: a busy LiveData, the current overlay and ad loader, and a weak activity
 * reference that does not keep the activity alive.
 */
package ui.multitab

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syrovio.xeffect.ad.banner.AdLoader
import java.lang.ref.WeakReference

class MainViewModel : ViewModel() {
    val busyState = MutableLiveData<Boolean>()
    var overlay: GuideOverlay? = null
    var adLoader: AdLoader? = null
    var activityRef: WeakReference<FragmentActivity>? = null
}
