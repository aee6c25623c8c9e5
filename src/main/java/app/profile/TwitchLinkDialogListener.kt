/*
 * Handles the answer to the confirm dialog that asks to link Twitch, shown by
 * ProfileActionCallback; cancelling or declining leaves everything unchanged.
 */
package app.profile

import app.anim.ViewAnimations
import app.dialog.ConfirmDialog
import app.dialog.OAuthDialog
import app.dialog.TwitchOAuthDialog
import app.home.callbacks.TwitchUrlCallback
import net.oblelix.activity.home.HomeActivity

class TwitchLinkDialogListener(
    val fragment: ProfileFragment
) : ConfirmDialog.Listener {

    /**
     * Cancel needs no cleanup here.
     */
    override fun onCancel() {}

    /**
     * Confirming opens the Twitch OAuth dialog, and TwitchLinkCallback receives the code. It rechecks isSelf and the activity before opening.
     */
    override fun onResult(confirmed: Boolean) {
        if (confirmed && fragment.isSelf) {
            val activity = fragment.activity as? HomeActivity ?: return
            val linkCallback = TwitchLinkCallback(fragment)
            val container = activity.dialogContainer
            // Brings the dialog container to full alpha before the OAuth dialog launches, as the
            // Niconico listener does.
            ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)
            val dialog = TwitchOAuthDialog()
            OAuthDialog.Launcher.show(
                activity, dialog,
                activity.cachedWidth, activity.cachedHeight, TwitchUrlCallback(activity,
                    linkCallback))
            // Kept as the activity's current dialog, mirroring the username and Niconico dialogs.
            activity.dialog = dialog
        }
    }
}
