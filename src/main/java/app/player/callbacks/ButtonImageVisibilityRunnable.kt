/*
 * Sets one gamepad button image's visibility by actionId: ids 0 and 1 drive the B image, and 2 and
 * any other id drive the A image.
 */
package app.player.callbacks

import android.view.View
import net.oblelix.activity.player.GamepadFragment

class ButtonImageVisibilityRunnable(private val overlay: GamepadFragment, private val actionId: Int) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                // INVISIBLE, not GONE, so the image keeps its place when left auto-fire is off.
                overlay.buttonBImage.visibility = if (overlay.autoFireLeftOn) View.VISIBLE else View.INVISIBLE
            }
            1 -> {
                overlay.buttonBImage.visibility = View.VISIBLE
            }
            2 -> {
                overlay.buttonAImage.visibility = if (overlay.autoFireRightOn) View.VISIBLE else View.INVISIBLE
            }
            else -> {
                overlay.buttonAImage.visibility = View.VISIBLE
            }
        }
    }
}
