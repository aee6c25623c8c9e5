/*
 * When the map dialog is dismissed, passes a do-nothing action to runWhenResumed.
 */
package app.player.callbacks

import app.dialog.MapDialog
import net.oblelix.activity.player.PlayerActivity

class MapDialogCallback(val activity: PlayerActivity) : MapDialog.OnDismissListener {
    object ExitNoOp : () -> Unit {
        override fun invoke() {
        }
    }

    override fun onDismiss() {
        activity.runWhenResumed(ExitNoOp)
    }

}
