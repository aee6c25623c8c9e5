package app.player.callbacks

import android.graphics.Bitmap
import android.os.Bundle
import app.anim.ViewAnimations
import app.dialog.SaveSlotDialog
import app.dialog.ShowPlayerDialogAction
import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity

/**
 * Shows a SaveSlotDialog holding payload and thumbnail for the current game. SaveSlotCallback
 * handles cancel and save.
 */
class ShowSaveSlotDialogAction(
        val activity: PlayerActivity,
        val payload: ByteArray,
        val thumbnail: Bitmap) : () -> Unit {

    override fun invoke() {
        val container = activity.dialogContainer
        // This is the same 300 ms container fade-in used by the other dialog actions.
        ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)

        val game = activity.game
        val listener = SaveSlotCallback(activity)

        PicoPico.playSoundEffect(2)
        val dialog = SaveSlotDialog()
        dialog.manager = activity.supportFragmentManager
        dialog.listener = listener
        dialog.payload = payload
        dialog.thumbnail = thumbnail
        dialog.arguments = Bundle()
        dialog.arguments?.putString("game_code", game.code)
        // Launched through ShowPlayerDialogAction, unlike the load dialog, which uses
        // PlayerDialogLauncher.
        activity.runDelayedUi(ShowPlayerDialogAction(activity, dialog))

        activity.movieState = dialog
    }
}
