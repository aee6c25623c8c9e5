package app.player.callbacks

import app.dialog.GameOverDialog
import net.oblelix.activity.player.PlayerActivity

/**
 * Closing the "time up" or "game over" dialog of a recorded play ends it: finish returns the score
 * and frames to the home screen.
 */
class GameOverDialogCallback(private val activity: PlayerActivity) : GameOverDialog.DismissListener {
    override fun onDismiss() {
        activity.finish()
    }
}
