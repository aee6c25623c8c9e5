package app.player.callbacks

import android.os.Bundle
import app.anim.ViewAnimations
import app.dialog.GamepadConfigFragment
import app.dialog.ShowPlayerDialogAction2
import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity

class ShowSettingsAction(private val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {
        // Same 300 ms fade-in of the container as the help dialog.
        ViewAnimations.animate(activity.dialogContainer, 0, 0.0f, activity.dialogContainer,
            300
        ).alpha(1.0f)
        val width = activity.lastSeekTick
        val height = activity.lastKeyState
        val listener = SettingsDialogCallback(activity)
        // Global mode 2 is set before the dialog is built.
        PicoPico.globals.setMode(2)
        val dialog = GamepadConfigFragment()
        dialog.listener = listener
        // the dialog lays itself out from the player's root size
        dialog.arguments = Bundle()
        // The arguments Bundle is new, so these two ints are its only entries.
        dialog.arguments?.putInt("root_width", width)
        dialog.arguments?.putInt("root_height", height)
        dialog.hostFragmentManager = activity.supportFragmentManager
        activity.runDelayedUi(ShowPlayerDialogAction2(activity, dialog))
        // Stored so the refresh action can dismiss this dialog later.
        activity.movieState = dialog
    }

}
