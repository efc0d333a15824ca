// Stand-in for the start-up recorder of the analytics/attribution service: records nothing.
package lib.app.core.record

import lib.base.core.util.SpHelper

object AppInitializer {
    fun init(sp: SpHelper) {
    }
}
