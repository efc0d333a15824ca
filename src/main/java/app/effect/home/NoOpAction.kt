/*
 * Empty action used where a callback is required but nothing should happen.
 */
package app.effect.home

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
