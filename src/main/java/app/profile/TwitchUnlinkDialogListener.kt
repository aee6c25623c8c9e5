/*
 * Cancel is ignored; a confirmed answer on the user's own profile shows progress, then asks the
 * API to remove the Twitch link.
 */
package app.profile

import app.api.ApiCallback
import app.dialog.ConfirmDialog
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

/** Confirming unlinks the user's own Twitch account; TwitchUnlinkHandler gets the status. */
class TwitchUnlinkDialogListener(
    val fragment: ProfileFragment
) : ConfirmDialog.Listener {

    override fun onCancel() {}

    override fun onResult(confirmed: Boolean) {
        if (confirmed && fragment.isSelf) {
            // A detached fragment, or one not in a HomeActivity, returns here without showing
            // progress.
            val activity = fragment.activity as? HomeActivity ?: return
            activity.showProgress()
            PicoPico.api.service.deleteTwitchUnlinks().enqueue(ApiCallback(TwitchUnlinkHandler(activity, fragment)))
        }
    }
}
