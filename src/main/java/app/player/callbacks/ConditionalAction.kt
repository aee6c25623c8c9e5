/*
 * Runs the wrapped action only if enabled, which is fixed at construction, is true.
 */
package app.player.callbacks

class ConditionalAction(val enabled: Boolean, val action: () -> Unit) : () -> Unit {

    override fun invoke() {
        if(enabled)
            action()
    }

}
