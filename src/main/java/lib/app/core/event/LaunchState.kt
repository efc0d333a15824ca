/*
 * Process-wide launch flags that any caller reads and writes directly.
 */
package lib.app.core.event

object LaunchState {
    var pending = false
    var launchType = 0
    var launchSubType = 0
}
