/*
 * Runs after the Twitch unlink request: non-200 shows the API error; 200 clears the link locally
 * and marks the preview not linked.
 */
package app.profile

import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import java.net.HttpURLConnection

class TwitchUnlinkCallback(
    val code: Int,
    val activity: HomeActivity,
    val fragment: ProfileFragment
) : () -> Unit {
    override fun invoke() {
        if (HttpURLConnection.HTTP_OK != code) {
            activity.showApiError(code)
            return
        }
        // Both the login response and the shown user are cleared.
        PicoPico.postLoginResponse?.my?.twitch = null
        fragment.user?.twitch = null
        fragment.updatePreview(3, fragment.getString(R.string.not_linked), fragment.unlinkedColor)
    }
}
