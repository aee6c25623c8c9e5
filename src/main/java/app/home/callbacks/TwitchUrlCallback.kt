/*
 * Takes the URL from the OAuth dialog and hands it to callback once the activity's dialog
 * container has faded out.
 */
package app.home.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.OAuthDialog
import net.oblelix.activity.home.HomeActivity

class TwitchUrlCallback (private val activity: HomeActivity,
                            private val callback: (String) -> Unit)
    : OAuthDialog.UrlListener {

    /**
     * The url reaches callback only after the container's fade ends.
     */
    override fun onResult(url: String) {
        // The container fades toward alpha 0 over 300 ms, and ViewFadeRunnable runs the lambda as
        // its end action.
        activity.dialogContainer.animateView(
            3, 300L, 0.0f
        ).withEndAction(ViewFadeRunnable(activity.dialogContainer, {
            callback.invoke(url)
        }, 1))
    }
}
