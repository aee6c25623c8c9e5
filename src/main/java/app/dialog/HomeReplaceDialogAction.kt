package app.dialog

import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

/**
 * Puts the given [SavePreviewDialog] into the activity's dialog container.
 *
 * @param activity The activity that will host the fragment.
 * @param dialog The dialog to show.
 */
class HomeReplaceDialogAction(private val activity: HomeActivity,
                              private val dialog: SavePreviewDialog) : () -> Unit {

    /** The container used to receive this dialog. */
    private val containerId = R.id.dialog_container

    /** {@inheritDoc} */
    override operator fun invoke() {
        // These steps match ReplaceDialogAction, but for a SavePreviewDialog hosted by a
        // HomeActivity. It uses the same zoom animations and the same dialog_container.
        val manager = activity.supportFragmentManager
        val transaction = CommonUtils.createTransaction(manager, manager, R.anim.zoom_in, R.anim.zoom_out)
        transaction.replace(containerId, dialog)
        transaction.commit()
    }
}
