/*
 * Applies each gamepad-config change to the running player right away: overlay alpha, auto-fire,
 * button layout, frame-rate display and audio gain.
 */
package app.player.callbacks

import android.view.View
import app.dialog.GamepadConfigFragment
import net.oblelix.activity.player.PlayerActivity

class SettingsDialogCallback(private val activity: PlayerActivity) : GamepadConfigFragment.GamepadConfigListener {

    override fun onAlphaChanged(alpha: Int) {
        // Alpha arrives as a percentage, so 60 becomes 0.6f.
        activity.padFragment?.root?.alpha = alpha / 100.0f
    }

    override fun onAutoFireChanged(left: Int, right: Int) {
        activity.padFragment?.applyAutoFire(left, right)
    }

    override fun onButtonLayoutChanged(size: Int, horizontal: Int) {
        activity.layoutEmulatorScreen(size, horizontal)
    }

    override fun onClose() {
        activity.runWhenResumed {}
    }

    override fun onFrameRateToggled(visible: Boolean) {
        // GONE, so a hidden frame-rate view frees its space.
        activity.frameRate.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onGainChanged(gain: Int) {
        // Gain is set under the fragment's lock so it never overlaps other emulator calls. It is
        // dropped when no emulator fragment exists.
        activity.emulatorFragment?.let { em ->
            synchronized(em.lock) { em.emulatorView.updateGain(gain) }
        }
    }

}
