/*
 * Event object that carries nothing but an integer reward type.
 */
package lib.app.core.event

class RewardEvent(val rewardType: Int)
