/*
 * Invoked through runDelayedUi by ErrorDialogFactory, it places the error dialog into the dialog
 * container with zoom animations.
 */
package app.dialog

import app.base.HostActivity
import app.util.CommonUtils.createTransaction
import net.oblelix.R

internal class ShowErrorDialogAction(
    private val activity: HostActivity,
    private val dialog: RestartErrorDialog
) : () -> Unit {
    private val containerId: Int = R.id.dialog_container

    override operator fun invoke() {
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.createTransaction(R.anim.zoom_in, R.anim.zoom_out)
        // replace removes any fragment already held by that container.
        transaction.replace(containerId, dialog)
        transaction.commit()
    }
}
