package app.dialog

import java.util.TimerTask

/**
 * Runs on the Timer thread, once per 20 ms tick, until cancelTimer stops it.
 */
class ProgressTimerTask(
        val dialog: GamepadAssignDialog) : TimerTask() {

    // Advances the bar by 2 per tick; a full bar hands the assignment over to the UI thread.
    override fun run() {
        val target = dialog
        if (target.progressValue < 100) {
            target.progressValue += 2
            target.progress.progress = target.progressValue
        } else {
            target.activity?.runOnUiThread(AssignStepRunnable(target))
        }
    }
}
