package lib.video.core.event

/**
 * Posted on RxBus when a reward ad grants its reward; code is the request id passed to the ad.
 */
class BusEvent(@JvmField val code: Int)
