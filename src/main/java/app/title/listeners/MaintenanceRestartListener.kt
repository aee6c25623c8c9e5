package app.title.listeners

import app.cache.ViewFadeRunnable
import app.dialog.RestartErrorDialog
import app.util.CommonUtils
import net.oblelix.activity.title.TitleActivity

// Fades the dialog container out, then re-enables touch on the title screen.
internal class MaintenanceRestartListener(private val activity: TitleActivity) : RestartErrorDialog.RestartListener {
    override fun onRestart() {
        val container = activity.dialogContainer

        // enableTouch runs only inside the end action, so touch stays off until the fade-out
        // animation has finished.
        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, { TitleActivity.enableTouch(activity) }, 1))
    }

}
