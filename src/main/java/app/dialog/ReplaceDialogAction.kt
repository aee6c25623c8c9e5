package app.dialog

import app.base.HostActivity
import app.util.CommonUtils
import net.oblelix.R

/**
 * Puts a [CmPlayDialog] into the activity's dialog container.
 * @param activity The activity that will host the fragment
 * @param dialog The dialog to show
 */
class ReplaceDialogAction(private val activity: HostActivity,
        private val dialog: CmPlayDialog) : () -> Unit {
    /**
     * The container used to receive this dialog.
     */
    private val containerId = R.id.dialog_container

    /** {@inheritDoc} */
    override operator fun invoke() {
        // These steps match the action in OAuthDialog.Launcher, using the same zoom in and zoom
        // out animations and the same dialog_container.
        val manager = activity.supportFragmentManager
        val transaction = CommonUtils.createTransaction(manager, manager,
                R.anim.zoom_in, R.anim.zoom_out)
        transaction.replace(containerId, dialog)
        transaction.commit()
    }
}
