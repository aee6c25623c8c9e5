/*
 * Receives the mode picked in a ranking mode dialog, fades the home dialog container, and only
 * when that animation ends passes the mode to the wrapped function through the fade runnable.
 */
package app.home.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.RankingModeDialog
import app.util.CommonUtils
import net.oblelix.activity.home.HomeActivity

class RankingModeCallback (
        private val activity: HomeActivity,
        private val listener: (RankingModeDialog.RankingMode) -> Unit) :
        RankingModeDialog.RankingModeListener {

    override fun onModeSelected(value: RankingModeDialog.RankingMode) {
        val dialogContainer = activity.dialogContainer
        val action = {
            listener.invoke(value)
        }
        CommonUtils.animateView(3, dialogContainer, 300L, 0f)
                .withEndAction(ViewFadeRunnable(dialogContainer, action, 1))
    }
}
