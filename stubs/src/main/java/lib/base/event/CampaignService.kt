// Stand-in for the campaign/billing service: no campaign runs and no offer is ever made (unpaid).
package lib.base.event

import app.common.money.channel.PayChannel

open class CampaignService {
    fun start() {}

    fun pause() {}

    fun getPayChannel(id: Int): PayChannel? = null
}
