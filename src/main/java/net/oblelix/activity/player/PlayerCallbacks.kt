/*
 * Forwards gamepad fragment events to the player activity. The hit area is the activity's play
 * rectangle, read on every access. The handlers show the keyboard, schedule a map dialog for a
 * pause, or finish the activity.
 */
package net.oblelix.activity.player

import android.graphics.Rect
import android.view.View

import app.player.callbacks.ShowKeyboardAction
import app.player.callbacks.ShowMapDialogAction

class PlayerCallbacks(private val activity: PlayerActivity) : GamepadFragment.PadListener {
    override val hitArea: Rect get() = activity.playRect

    override fun onKeyboardShow() {
        // The keyboard action is scheduled only while gameState is null, but the container is
        // shown either way.
        activity.gameState ?: activity.runDelayedUi(ShowKeyboardAction(activity))
        activity.keyboardContainer.visibility = View.VISIBLE
    }

    override fun onHajaFire() {
        activity.runWhenPaused(ShowMapDialogAction(activity))
    }

    override fun onReset() {
        activity.finish()
    }
}
