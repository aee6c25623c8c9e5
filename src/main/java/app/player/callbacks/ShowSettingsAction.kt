/*
 * Opens the gamepad settings dialog. It animates the dialog container to alpha 1, plays a sound,
 * and gives the dialog its listener, root size and fragment manager. It then schedules the dialog
 * to be shown and records it in movieState.
 */
package app.player.callbacks

import android.os.Bundle
import app.anim.ViewAnimations
import app.dialog.GamepadConfigFragment
import app.dialog.ShowPlayerDialogAction
import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity

class ShowSettingsAction(private val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {
        ViewAnimations.animate(activity.dialogContainer, 0, 0.0f, activity.dialogContainer,
            300
        ).alpha(1.0f)
        val width = activity.rootWidth
        val height = activity.rootHeight
        val listener = SettingsDialogCallback(activity)
        // The dialog sound, as the other player dialogs play it.
        PicoPico.playSoundEffect(2)
        val dialog = GamepadConfigFragment()
        dialog.listener = listener
        // the dialog lays itself out from the player's root size
        dialog.arguments = Bundle()
        dialog.arguments?.putInt("root_width", width)
        dialog.arguments?.putInt("root_height", height)
        dialog.manager = activity.supportFragmentManager
        // Showing is deferred through runDelayedUi, while movieState is set right away, so a
        // dismiss may already find the dialog.
        activity.runDelayedUi(ShowPlayerDialogAction(activity, dialog))
        activity.movieState = dialog
    }

}
