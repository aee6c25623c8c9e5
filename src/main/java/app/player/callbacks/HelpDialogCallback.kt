/*
 * When the help dialog closes, queues an empty action for the activity's resumed state.
 */
package app.player.callbacks

import app.dialog.HelpDialogFragment
import net.oblelix.activity.player.PlayerActivity

class HelpDialogCallback(private val activity: PlayerActivity) : HelpDialogFragment.DismissListener {
    override fun onDismiss() {
        activity.runWhenResumed {}
    }
}
