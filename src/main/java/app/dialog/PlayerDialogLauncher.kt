/*
 * When invoked, shows the given dialog fragment in the player activity's dialog container, using a
 * transaction built with the zoom_in and zoom_out animation resources.
 */
package app.dialog

import app.base.HostActivity
import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

class PlayerDialogLauncher(activity: PlayerActivity, private val fragment: BaseDialogFragment): () -> Unit {
    private val activity: HostActivity = activity
    private val dialogContainerId: Int = R.id.dialog_container

    override fun invoke() {
        val supportFragmentManager = activity.supportFragmentManager
        val overlayTransaction = CommonUtils.createTransaction(supportFragmentManager, supportFragmentManager, R.anim.zoom_in, R.anim.zoom_out)
        // replace removes any fragment already in that container, so only this dialog remains
        // there.
        overlayTransaction.replace(dialogContainerId, fragment)
        overlayTransaction.commit()
    }
}
