// Stand-in for the reward-ad SDK's ad slot indexes.
package lib.base.ad.config.slot

object AdIndex {
    const val INDEX_REWARD_AD = 0
}
