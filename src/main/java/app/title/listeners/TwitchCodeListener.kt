/*
 * Handles the OAuth code returned by the Twitch dialog. It fades the dialog container out,
 * re-enables touch, and then posts the code in a takeover request whose reply arrives later
 * through a TakeoverCallback. A null value removes the current fragment and shows an error dialog
 * for errorCode. Otherwise the id and the secret are stored in that order.
 */
package app.title.listeners

import app.api.ApiCallback
import app.api.TakeoverCallback
import app.cache.ViewFadeRunnable
import app.dialog.OAuthDialog
import app.util.CommonUtils
import app.settings.SetUserId
import app.settings.SetUserSecret
import net.oblelix.PicoPico
import net.oblelix.activity.title.TitleActivity
import net.oblelix.api.model.twitch.PostTwitchLinksRequest

// Takes over the account linked to the received OAuth code and stores its credentials.
internal class TwitchCodeListener(private val activity: TitleActivity) : OAuthDialog.UrlListener {
    override fun onResult(code: String) {
        val container = activity.dialogContainer

        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, {
                TitleActivity.enableTouch(activity)

                val api = PicoPico.api

                val callback = TakeoverCallback { errorCode, value ->
                    if (value == null) {
                        activity.removeFragment()

                        TitleActivity.showErrorDialog(activity, errorCode)
                    } else {
                        val id = value.data.id
                        activity.preferences!!.update(SetUserId(id))

                        val secret = value.data.secret
                        activity.preferences!!.update(SetUserSecret(secret))

                        // runOnUiThread moves the next step onto the main thread whichever thread
                        // delivers the callback. The niconico listener passes 4 here instead of 5.
                        activity.runOnUiThread(TitleActionRunnable(activity, 5))
                    }
                }

                val request = PostTwitchLinksRequest(code)
                val call = api.service.postTwitchTakeover(request)
                call.enqueue(ApiCallback(callback))
            }, 1))
    }

}
