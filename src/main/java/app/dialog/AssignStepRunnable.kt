package app.dialog

import android.view.KeyEvent
import app.settings.SetGamepadAssignButtonA
import app.settings.SetGamepadAssignButtonB
import app.settings.SetGamepadAssignButtonSelect
import app.settings.SetGamepadAssignButtonStart
import net.oblelix.R

/**
 * Runs on the UI thread. ProgressTimerTask posts it once the bar is full.
 */
class AssignStepRunnable(
        val dialog: GamepadAssignDialog) : Runnable {

    // Stores the held key for the current button and moves on to the next one.
    override fun run() {
        val target = dialog
        // Ticks posted before the first step cancelled the timer would assign the same key again.
        if (target.timer == null) return
        when (target.step) {
            GamepadAssignDialog.ASSIGN_STEP_A -> {
                // keyCode is the key that was held while the bar filled. It is saved before the
                // step moves on.
                target.settings.update(SetGamepadAssignButtonA(target.keyCode))
                target.message.text = target.getString(R.string.gamepad_key_assign_b)
                // The preview for the next button shows its stored code, or the platform default
                // when none is stored.
                target.preview.text = target.getString(R.string.gamepad_key_assign_preview, target.settings.prefs?.getInt("gamepad_assign_button_b", KeyEvent.KEYCODE_BUTTON_B) ?: KeyEvent.KEYCODE_BUTTON_B)
                ++target.step
            }
            GamepadAssignDialog.ASSIGN_STEP_B -> {
                target.settings.update(SetGamepadAssignButtonB(target.keyCode))
                target.message.text = target.getString(R.string.gamepad_key_assign_start)
                target.preview.text = target.getString(R.string.gamepad_key_assign_preview, target.settings.prefs?.getInt("gamepad_assign_button_start", KeyEvent.KEYCODE_BUTTON_START) ?: KeyEvent.KEYCODE_BUTTON_START)
                ++target.step
            }
            GamepadAssignDialog.ASSIGN_STEP_START -> {
                target.settings.update(SetGamepadAssignButtonStart(target.keyCode))
                target.message.text = target.getString(R.string.gamepad_key_assign_select)
                target.preview.text = target.getString(R.string.gamepad_key_assign_preview, target.settings.prefs?.getInt("gamepad_assign_button_select", KeyEvent.KEYCODE_BUTTON_SELECT) ?: KeyEvent.KEYCODE_BUTTON_SELECT)
                ++target.step
            }
            GamepadAssignDialog.ASSIGN_STEP_SELECT -> {
                // On the last step, step is not advanced. The listener decides what happens next.
                target.settings.update(SetGamepadAssignButtonSelect(target.keyCode))
                target.listener.onAssignFinished()
            }
        }
        // keyCode stays set, so the same key must be released and pressed again before the next
        // button can fill.
        target.cancelTimer()
    }
}
