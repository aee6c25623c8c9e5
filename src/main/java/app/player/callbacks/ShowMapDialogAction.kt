/*
 * Fades the dialog container in, then reads the root size and the emulator view's map position. It
 * builds a MapDialog carrying these four ints as arguments, with MapDialogCallback as its dismiss
 * listener. The dialog is launched later through runDelayedUi and PlayerDialogLauncher and
 * recorded as movieState.
 */
package app.player.callbacks

import android.os.Bundle
import app.anim.ViewAnimations
import app.dialog.MapDialog
import app.dialog.PlayerDialogLauncher
import app.emulator.Msx1View
import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity

class ShowMapDialogAction(val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        val container = activity.dialogContainer
        ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)

        // The root size is read before the locked blocks and passed unchanged as root_width and
        // root_height.
        val rootWidth = activity.rootWidth
        val rootHeight = activity.rootHeight
        // The map position is only known for the MSX1 view; other views report 0
        val mapX: Int
        // Each coordinate is read while holding the fragment's lock; emulatorFragment must be
        // non-null, or the !! throws.
        synchronized(activity.emulatorFragment!!.lock) {
            val emulatorView = activity.emulatorFragment!!.emulatorView
            mapX = (emulatorView as? Msx1View)?.positionX ?: 0
        }
        val mapY: Int
        synchronized(activity.emulatorFragment!!.lock) {
            val emulatorView = activity.emulatorFragment!!.emulatorView
            mapY = (emulatorView as? Msx1View)?.positionY ?: 0
        }

        val listener = MapDialogCallback(activity)

        PicoPico.playSoundEffect(2)
        val dialog = MapDialog()
        dialog.listener = listener
        // All four arguments go into a fresh Bundle before the dialog is queued, so the launcher
        // sees them set.
        dialog.arguments = Bundle()
        dialog.arguments?.putInt("root_width", rootWidth)
        dialog.arguments?.putInt("root_height", rootHeight)
        dialog.arguments?.putInt("map_x", mapX)
        dialog.arguments?.putInt("map_y", mapY)
        dialog.manager = activity.supportFragmentManager
        activity.runDelayedUi(PlayerDialogLauncher(activity, dialog))

        activity.movieState = dialog
    }

}
