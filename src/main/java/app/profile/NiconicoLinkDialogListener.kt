/*
 * Handles the answer to the confirm dialog that asks to link Niconico, shown by
 * ProfileActionCallback on the user's own profile; cancelling or declining does nothing.
 */
package app.profile

import app.anim.ViewAnimations
import app.dialog.ConfirmDialog
import app.dialog.NiconicoOAuthDialog
import app.dialog.OAuthDialog
import app.home.callbacks.NiconicoUrlCallback
import net.oblelix.activity.home.HomeActivity

class NiconicoLinkDialogListener(
    val fragment: ProfileFragment
) : ConfirmDialog.Listener {

    override fun onCancel() {}

    override fun onResult(confirmed: Boolean) {
        // Confirming opens the Niconico OAuth dialog, and NiconicoLinkRequest receives the
        // code. It rechecks isSelf and the activity before opening.
        if (confirmed && fragment.isSelf) {
            val activity = fragment.activity as? HomeActivity ?: return
            val linkCallback = NiconicoLinkRequest(fragment)
            val container = activity.dialogContainer
            // Brings the dialog container to full alpha before the OAuth dialog is launched.
            ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)
            val dialog = NiconicoOAuthDialog()
            OAuthDialog.Launcher.show(
                activity, dialog,
                activity.cachedWidth, activity.cachedHeight, NiconicoUrlCallback(activity,
                    linkCallback)
            )
            // Stored on the activity as its current dialog, the same way the username edit dialog
            // is kept.
            activity.dialog = dialog
        }
    }
}
