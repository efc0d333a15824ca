package sdk.common.state

/**
 * A state code with an optional value; `what` 2 carries an ad-backed banner item.
 */
class EffectResult<T>(val what: Int, val data: T? = null)
