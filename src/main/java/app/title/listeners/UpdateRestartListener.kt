package app.title.listeners

import app.cache.ViewFadeRunnable
import app.dialog.RestartErrorDialog
import app.util.CommonUtils
import net.oblelix.activity.title.TitleActivity

// Fades the dialog container out, then re-enables touch on the title screen.
internal class UpdateRestartListener(private val activity: TitleActivity) : RestartErrorDialog.RestartListener {
    override fun onRestart() {
        val container = activity.dialogContainer

        // Touch is re-enabled only when the fade-out ends, never while the container is still
        // animating.
        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, { TitleActivity.enableTouch(activity) }, 1))
    }

}
