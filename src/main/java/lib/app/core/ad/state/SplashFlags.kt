/*
 * Process-wide mutable splash screen flags, shared by every caller through one object.
 */
package lib.app.core.ad.state

object SplashFlags {
    var fromBackground = false
    var adSuppressed = false
    var splashShown = false
    var splashMode = 0
}
