package app.browse

import app.settings.ProcedureRunnable
import java.util.TimerTask

/** Each tick of the portal's blink timer runs the blink step on the UI thread. */
internal class PortalBlinkTask(private val fragment: GamePortalFragment, private val callback: () -> Unit) : TimerTask() {
    override fun run() {
        fragment.activity?.runOnUiThread(ProcedureRunnable(callback, 5))
    }
}
