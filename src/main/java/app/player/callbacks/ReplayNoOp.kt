/*
 * A do-nothing action that SaveSlotCallback's RestartDialogAction passes to runWhenResumed.
 */
package app.player.callbacks

object ReplayNoOp : () -> Unit {
    override fun invoke() {
    }

}
