package app.profile

import app.anim.ViewAnimations
import app.dialog.ConfirmDialog
import app.dialog.NiconicoOAuthDialog
import app.dialog.OAuthDialog
import app.home.callbacks.TwitchUrlCallback
import net.oblelix.activity.home.HomeActivity

class TwitchLinkDialogListener(
    val fragment: ProfileFragment
) : ConfirmDialog.Listener {

    override fun onCancel() {}

    override fun onResult(confirmed: Boolean) {
        // Despite the class name, confirming opens the Niconico OAuth dialog, and
        // NiconicoLinkCallback2 receives the code. It rechecks isSelf and the activity before
        // opening.
        if (confirmed && fragment.isSelf) {
            val activity = fragment.activity as? HomeActivity ?: return
            val linkCallback = NiconicoLinkCallback2(fragment)
            val container = activity.dialogContainer
            ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)
            val dialog = NiconicoOAuthDialog()
            OAuthDialog.Launcher.show(
                activity, dialog,
                activity.cachedWidth, activity.cachedHeight, TwitchUrlCallback(activity,
                    linkCallback)
            )
            // The shown dialog is stored as the activity's current dialog.
            activity.dialog = dialog
        }
    }
}
