/*
 * Once the OAuth dialog returns a URL, fades out the activity's dialog container and hands that
 * URL to the callback only after the fade ends.
 */
package app.home.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.OAuthDialog
import net.oblelix.activity.home.HomeActivity

class NiconicoUrlCallback(private val activity: HomeActivity,
                            private val callback: (String) -> Unit) : OAuthDialog.UrlListener {

    override fun onResult(url: String) {
        activity.dialogContainer.animateView(
            3, 300L, 0f)
            .withEndAction(ViewFadeRunnable(activity.dialogContainer, { callback.invoke(url) }, 1))
    }
}
