// Stand-in for the billing/money service: it always answers unpaid.
package com.cool.libcoolmoney.event

import app.common.money.channel.PayChannel

/**
 * Bus event of a paid task; only a paid task would post it.
 */
class RewardConfig(val task: PayChannel, val code: Int)
