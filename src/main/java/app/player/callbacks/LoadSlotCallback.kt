/*
 * Handles the load-slot dialog. Dismissal queues an empty action for resume. Choosing a slot
 * animates the dialog container over 300 ms, and afterwards a non-null state is passed on for
 * loading.
 */
package app.player.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.LoadSlotDialog
import app.util.CommonUtils
import net.oblelix.activity.player.PlayerActivity

class LoadSlotCallback(private val activity: PlayerActivity) : LoadSlotDialog.LoadSlotListener {
    override fun onDialogDismissed() {
        activity.runWhenResumed {}
    }

    override fun onSlotChosen(data: ByteArray?) {
        CommonUtils.animateView(
            3,
            activity.dialogContainer,
            300L,
            0.0f
        ).withEndAction(ViewFadeRunnable(activity.dialogContainer, {
            // Null data means no state is loaded and no fade follows.
            if (data != null) {
                // The state is loaded through the activity's runWhenPaused rather than directly
                // here.
                activity.runWhenPaused(LoadStateAction(activity, data))
            }
        }, 1))
    }
}
