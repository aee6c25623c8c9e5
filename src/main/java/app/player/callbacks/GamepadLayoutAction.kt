/*
 * Reapplies the saved gamepad size and horizontal offset to the screen layout, defaulting to 100
 * and 0 without prefs.
 */
package app.player.callbacks

import net.oblelix.activity.player.PlayerActivity

class GamepadLayoutAction(private val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {
        // Skipped while the root is unmeasured and its width is 0.
        if (activity.root.width > 0) {
            val size = when (val prefs = activity.settings.prefs) {
                null -> 100
                else -> prefs.getInt("gamepad_button_size", 100)
            }
            activity.layoutEmulatorScreen(
                size,
                activity.settings.prefs?.getInt("gamepad_button_horizontal", 0) ?: 0
            )
        }
    }

}
