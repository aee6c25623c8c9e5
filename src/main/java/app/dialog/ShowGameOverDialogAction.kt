/*
 * Invoked through runDelayedUi by GameOverDialogFactory, it places the game-over dialog into the
 * player activity's dialog container with zoom animations.
 */
package app.dialog

import app.util.CommonUtils.createTransaction
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

class ShowGameOverDialogAction(
    private val activity: PlayerActivity,
    private val dialog: GameOverDialog
) : () -> Unit {
    private val containerId: Int = R.id.dialog_container

    override operator fun invoke() {
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.createTransaction(R.anim.zoom_in, R.anim.zoom_out)
        // replace removes any fragment already in that container.
        transaction.replace(containerId, dialog)
        transaction.commit()
    }
}
