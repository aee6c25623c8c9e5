/*
 * Fades the dialog container to full opacity and plays a sound effect. It builds a LoadSlotDialog
 * whose only argument is the game's code, and hands it to PlayerDialogLauncher through
 * runDelayedUi. It also records the dialog as movieState.
 */
package app.player.callbacks

import android.os.Bundle
import app.anim.ViewAnimations
import app.dialog.LoadSlotDialog
import app.dialog.PlayerDialogLauncher
import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity

/**
 * Shows a LoadSlotDialog for the current game, and LoadSlotCallback receives its result.
 */
class ShowLoadSlotDialogAction(val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        val container = activity.dialogContainer
        ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)

        val game = activity.game
        val listener = LoadSlotCallback(activity)

        PicoPico.playSoundEffect(2)
        val dialog = LoadSlotDialog()
        dialog.manager = activity.supportFragmentManager
        dialog.listener = listener
        // arguments is a fresh Bundle from here on, so the safe call below always reaches
        // putString.
        dialog.arguments = Bundle()
        dialog.arguments?.putString("game_code", game.code)
        activity.runDelayedUi(PlayerDialogLauncher(activity, dialog))

        activity.movieState = dialog
    }

}
