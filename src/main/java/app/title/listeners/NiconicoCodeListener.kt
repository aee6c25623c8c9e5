/*
 * Handles the OAuth code returned by the niconico dialog. It fades the dialog container out,
 * re-enables touch, and then posts the code in a takeover request whose reply arrives later
 * through a TakeoverCallback. A null value leads to an error dialog. Otherwise the returned id and
 * secret are saved to preferences and TitleActionRunnable with 4 runs on the UI thread.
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
import net.oblelix.api.model.niconico.PostNiconicoLinksRequest

// Takes over the account linked to the received OAuth code and stores its credentials.
internal class NiconicoCodeListener(private val activity: TitleActivity) : OAuthDialog.UrlListener {
    override fun onResult(code: String) {
        val container = activity.dialogContainer

        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, {
                TitleActivity.enableTouch(activity)

                val api = PicoPico.api

                val callback = TakeoverCallback { errorCode, value ->
                    if (value == null) {
                        // The current fragment is removed before the error dialog for errorCode is
                        // shown.
                        activity.removeFragment()

                        TitleActivity.showErrorDialog(activity, errorCode)
                    } else {
                        val id = value.data.id
                        activity.preferences!!.update(SetUserId(id))

                        val secret = value.data.secret
                        activity.preferences!!.update(SetUserSecret(secret))

                        activity.runOnUiThread(TitleActionRunnable(activity, 4))
                    }
                }

                // enqueue returns at once, so the fade's end action finishes before the callback
                // fires.
                val request = PostNiconicoLinksRequest(code)
                val call = api.service.postNiconicoTakeover(request)
                call.enqueue(ApiCallback(callback))
            }, 1))
    }

}
