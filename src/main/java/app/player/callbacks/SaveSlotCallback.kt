/*
 * Handles the save-slot dialog's outcome. Cancel passes RestartNoOp to runWhenResumed at once.
 * Save first passes the dialog container to CommonUtils.animateView over 300 ms. When that
 * animation ends, ViewFadeRunnable receives RestartDialogAction, which passes ReplayNoOp to
 * runWhenResumed.
 */
package app.player.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.SaveSlotDialog
import app.util.CommonUtils
import net.oblelix.activity.player.PlayerActivity

class SaveSlotCallback(val activity: PlayerActivity) : SaveSlotDialog.SaveSlotListener {

    class RestartDialogAction(val activity: PlayerActivity) : () -> Unit {
        override fun invoke() {
            activity.runWhenResumed(ReplayNoOp)
        }
    }

    object RestartNoOp : () -> Unit {
        override fun invoke() {
        }
    }

    override fun onCancel() {
        activity.runWhenResumed(RestartNoOp)
    }

    override fun onSave() {
        val container = activity.dialogContainer

        CommonUtils.animateView(3, container, 300L, 0f)
                .withEndAction(ViewFadeRunnable(container, RestartDialogAction(activity), 1))
    }

}
