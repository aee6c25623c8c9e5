package app.home.callbacks

import app.api.ApiCallbackAdapter
import app.api.DefaultIconCallbackForwarder
import app.api.NiconicoIconCallbackForwarder
import app.api.TwitchIconCallbackForwarder
import app.cache.ViewFadeRunnable
import app.dialog.SelectIconDialog
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

/**
 * callback goes to the result handler of whichever icon source is chosen.
 */
class HomeDialogCallback(
    private val activity: HomeActivity,
    private val callback: () -> Unit,
) : SelectIconDialog.SelectIconListener {

    // Each option fades the dialog container out first, then sends its request.
    override fun onUseDefaultIcon() {
        // Without a logged-in user id nothing happens: no fade and no request.
        val userId = PicoPico.postLoginResponse?.my?.id ?: return
        val homeActivity = activity
        val dialogContainer = homeActivity.dialogContainer
        // The progress indicator appears only when this runs, after the fade has finished.
        val requestIcon: () -> Unit = {
            homeActivity.showProgress()
            val client = PicoPico.api
            val handler = DefaultIconResultHandler(homeActivity, userId, callback)
            val call = client.service.useDefaultIcon()
            call.enqueue(ApiCallbackAdapter(DefaultIconCallbackForwarder(handler)))
        }
        // The request starts only from the end action, once the 300 ms fade of dialogContainer
        // toward 0.0f completes.
        CommonUtils.animateView(3, dialogContainer, 300L, 0.0f).withEndAction(ViewFadeRunnable(dialogContainer, requestIcon, 1))
    }

    /**
     * Unlike the other two options, this one needs no user id, so it always proceeds.
     */
    override fun onUseTwitchIcon() {
        val homeActivity = activity
        val dialogContainer = homeActivity.dialogContainer
        val requestIcon: () -> Unit = {
            homeActivity.showProgress()
            val client = PicoPico.api
            val handler = TwitchIconResultHandler(homeActivity, callback)
            val call = client.service.useTwitchIcon()
            call.enqueue(ApiCallbackAdapter(TwitchIconCallbackForwarder(handler)))
        }
        CommonUtils.animateView(3, dialogContainer, 300L, 0.0f).withEndAction(ViewFadeRunnable(dialogContainer, requestIcon, 1))
    }

    override fun onUseNiconicoIcon() {
        val userId = PicoPico.postLoginResponse?.my?.id ?: return
        val homeActivity = activity
        val dialogContainer = homeActivity.dialogContainer
        val requestIcon: () -> Unit = {
            homeActivity.showProgress()
            val client = PicoPico.api
            val handler = NiconicoIconResultHandler(homeActivity, userId, callback)
            val call = client.service.useNiconicoIcon()
            call.enqueue(ApiCallbackAdapter(NiconicoIconCallbackForwarder(handler)))
        }
        CommonUtils.animateView(3, dialogContainer, 300L, 0.0f).withEndAction(ViewFadeRunnable(dialogContainer, requestIcon, 1))
    }
}
