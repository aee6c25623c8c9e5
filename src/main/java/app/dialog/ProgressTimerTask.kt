package app.dialog

import java.util.TimerTask

/**
 * Runs on the Timer thread, once per 20 ms tick, until cancelTimer stops it.
 */
class ProgressTimerTask(
        val dialog: GamepadAssignDialog) : TimerTask() {

    // Advances the bar by 2 per tick; a full bar hands the assignment over to the UI thread.
    override fun run() {
        if (dialog.progressValue < 100) {
            dialog.progressValue += 2
            dialog.progress.progress = dialog.progressValue
        } else {
            dialog.activity?.runOnUiThread(AssignStepRunnable(dialog))
        }
    }
}
