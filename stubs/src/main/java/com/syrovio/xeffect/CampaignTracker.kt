// Stand-in for the install-attribution service: no campaign name is ever known.
package com.syrovio.xeffect

class CampaignTracker {
    fun getCampaignName(): String? = null
}
