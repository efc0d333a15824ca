// Stand-in for the ad slot config of the ad service: no slot is configured (0).
package lib.app.core.ad

class AppConfig {
    val adSlot: Int = 0

    companion object {
        private val instance = AppConfig()

        fun getInstance(): AppConfig = instance
    }
}
