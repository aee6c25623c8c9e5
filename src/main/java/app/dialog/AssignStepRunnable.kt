/*
 * Runs on the UI thread once ProgressTimerTask finds the bar full. It saves the held key code
 * through SettingsStore for the current step, then prompts for the next button. Steps go A, B,
 * Start, Select, and the last one reports completion to the dialog's listener.
 */
package app.dialog

import android.view.KeyEvent
import app.settings.SetGamepadAssignButtonA
import app.settings.SetGamepadAssignButtonB
import app.settings.SetGamepadAssignButtonSelect
import app.settings.SetGamepadAssignButtonStart
import net.oblelix.R

class AssignStepRunnable(
        val dialog: GamepadAssignDialog) : Runnable {

    // Stores the held key for the current button and moves on to the next one.
    override fun run() {
        // Ticks posted before the first step cancelled the timer would assign the same key again.
        if (dialog.timer == null) return
        // Only the four step constants are handled; any other step value saves nothing and falls
        // through to cancelTimer.
        when (dialog.step) {
            GamepadAssignDialog.ASSIGN_STEP_A -> {
                dialog.settings.update(SetGamepadAssignButtonA(dialog.keyCode))
                dialog.message.text = dialog.getString(R.string.gamepad_key_assign_b)
                // The preview shows the code B currently has stored, or KEYCODE_BUTTON_B when
                // prefs is null or has no entry.
                dialog.preview.text = dialog.getString(R.string.gamepad_key_assign_preview, dialog.settings.prefs?.getInt("gamepad_assign_button_b", KeyEvent.KEYCODE_BUTTON_B) ?: KeyEvent.KEYCODE_BUTTON_B)
                ++dialog.step
            }
            GamepadAssignDialog.ASSIGN_STEP_B -> {
                dialog.settings.update(SetGamepadAssignButtonB(dialog.keyCode))
                dialog.message.text = dialog.getString(R.string.gamepad_key_assign_start)
                dialog.preview.text = dialog.getString(R.string.gamepad_key_assign_preview, dialog.settings.prefs?.getInt("gamepad_assign_button_start", KeyEvent.KEYCODE_BUTTON_START) ?: KeyEvent.KEYCODE_BUTTON_START)
                ++dialog.step
            }
            GamepadAssignDialog.ASSIGN_STEP_START -> {
                dialog.settings.update(SetGamepadAssignButtonStart(dialog.keyCode))
                dialog.message.text = dialog.getString(R.string.gamepad_key_assign_select)
                dialog.preview.text = dialog.getString(R.string.gamepad_key_assign_preview, dialog.settings.prefs?.getInt("gamepad_assign_button_select", KeyEvent.KEYCODE_BUTTON_SELECT) ?: KeyEvent.KEYCODE_BUTTON_SELECT)
                ++dialog.step
            }
            GamepadAssignDialog.ASSIGN_STEP_SELECT -> {
                dialog.settings.update(SetGamepadAssignButtonSelect(dialog.keyCode))
                // The step is not advanced here, so what follows completion is up to the listener.
                dialog.listener.onAssignFinished()
            }
        }
        // Cancelling ends the ticking. keyCode stays set, so repeat ACTION_DOWN events for the
        // same key are ignored, and the user must release and press again for the next button.
        dialog.cancelTimer()
    }
}
