// Stand-in for the remote switch service: every switch is on.
package lib.app.core.ad

object RemoteSwitches {
    var showEffectEntry: Boolean = true

    fun isEnabled(key: String): Boolean = true

    fun isGaltalixEnabled(): Boolean = true

    fun isCollectEnabled(): Boolean = true
}
