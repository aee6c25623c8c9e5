/*
 * Handles a submitted user name once dialogContainer's animation ends. An unchanged name is
 * ignored; a changed one shows progress and enqueues putUsersUpdate with that name.
 */
package app.home.callbacks

import app.api.ApiCallback
import app.api.UserNameUpdateCallback
import app.cache.ViewFadeRunnable
import app.dialog.TextEditDialog
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.PutUsersUpdateRequest

class NameUpdateCallback (private val oldName: String,
                          private val callback: (String) -> Unit,
                          private val activity: HomeActivity) : TextEditDialog.OnSubmitListener {

    override fun onSubmit(text: String) {
        activity.dialogContainer.animateView(
            3, 300L, 0.0f
        ).withEndAction(ViewFadeRunnable(activity.dialogContainer, {
            if (oldName != text) {
                activity.showProgress()
                // This local shadows the constructor callback, which the right side still refers
                // to. StatusCodeHandler passes the new name to that callback only on HTTP 200.
                val callback = StatusCodeHandler(text, callback, activity)
                PicoPico.api.service.putUsersUpdate(
                    PutUsersUpdateRequest(text)
                ).enqueue(ApiCallback(UserNameUpdateCallback(text, callback)))
            }
        }, 1))
    }
}
