package app.dialog

import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

/**
 * Like ShowDialogAction, but puts a player dialog (settings or save slots) into the player
 * activity's dialog container, using zoom animations.
 */
class ShowPlayerDialogAction(
        val activity: PlayerActivity,
        val fragment: BaseDialogFragment) : () -> Unit {

    val containerId = R.id.dialog_container

    override operator fun invoke() {
        activity.supportFragmentManager.let {
            CommonUtils.createTransaction(it, it,
                    R.anim.zoom_in, R.anim.zoom_out).apply {
                replace(containerId, fragment)
                commit()
            }
        }
    }
}
