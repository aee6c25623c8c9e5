/*
 * Handles the three icon choices in the select-icon dialog for the logged-in user. When a user id
 * is known, each choice fades the dialog container over 300 ms. Once the fade ends, it shows
 * progress and sends one icon request: deleting the user's icons for the default choice, or
 * posting Twitch or Niconico icons. The response passes through StatusCallback to a handler that
 * holds the user id and callback. Without a user id, every choice returns at once and the dialog
 * stays shown.
 */
package app.home.callbacks

import app.api.ApiCallback
import app.api.StatusCallback
import app.cache.ViewFadeRunnable
import app.dialog.SelectIconDialog
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

class SelectIconCallback(
    private val activity: HomeActivity,
    private val callback: () -> Unit,
) : SelectIconDialog.SelectIconListener {

    // Each option fades the dialog container out first, then sends its request.
    override fun onUseDefaultIcon() {
        val userId = PicoPico.postLoginResponse?.my?.id ?: return
        val dialogContainer = activity.dialogContainer
        // requestIcon is only built here, and ViewFadeRunnable runs it after the fade finishes.
        val requestIcon: () -> Unit = {
            activity.showProgress()
            val client = PicoPico.api
            val handler = ResponseCheckHandler(activity, userId, callback)
            val call = client.service.deleteUserIcons()
            call.enqueue(ApiCallback(StatusCallback(handler)))
        }
        CommonUtils.animateView(3, dialogContainer, 300L, 0.0f).withEndAction(ViewFadeRunnable(dialogContainer, requestIcon, 1))
    }

    override fun onUseTwitchIcon() {
        val userId = PicoPico.postLoginResponse?.my?.id ?: return
        val dialogContainer = activity.dialogContainer
        val requestIcon: () -> Unit = {
            activity.showProgress()
            val client = PicoPico.api
            val handler = ResponseCheckHandler(activity, userId, callback)
            val call = client.service.postTwitchIcons()
            call.enqueue(ApiCallback(StatusCallback(handler)))
        }
        CommonUtils.animateView(3, dialogContainer, 300L, 0.0f).withEndAction(ViewFadeRunnable(dialogContainer, requestIcon, 1))
    }

    override fun onUseNiconicoIcon() {
        val userId = PicoPico.postLoginResponse?.my?.id ?: return
        val dialogContainer = activity.dialogContainer
        // Unlike the other two choices, the Niconico response goes to HomeResponseHandler instead
        // of ResponseCheckHandler.
        val requestIcon: () -> Unit = {
            activity.showProgress()
            val client = PicoPico.api
            val handler = HomeResponseHandler(activity, userId, callback)
            val call = client.service.postNiconicoIcons()
            call.enqueue(ApiCallback(StatusCallback(handler)))
        }
        CommonUtils.animateView(3, dialogContainer, 300L, 0.0f).withEndAction(ViewFadeRunnable(dialogContainer, requestIcon, 1))
    }
}
