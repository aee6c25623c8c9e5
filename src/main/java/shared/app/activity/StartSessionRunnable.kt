package shared.app.activity

import net.oblelix.activity.DirectLaunchActivity

/** Starts the direct launch's session on the UI thread once its pause is over. */
class StartSessionRunnable(private val activity: DirectLaunchActivity) : Runnable {
    override fun run() {
        DirectLaunchActivity.startSession(activity)
    }
}
