// Stand-in for the install-attribution service: no campaign name is ever known.
package com.syrovio.xeffect

open class CampaignTracker {
    open fun getCampaignName(): String? = null
}
