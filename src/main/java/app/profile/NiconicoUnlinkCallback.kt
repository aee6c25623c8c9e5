/*
 * Runs after the Niconico unlink request: non-200 shows the API error; 200 clears the link locally
 * and marks the preview not linked.
 */
package app.profile

import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import java.net.HttpURLConnection

class NiconicoUnlinkCallback(
    val code: Int,
    val activity: HomeActivity,
    val fragment: ProfileFragment
) : () -> Unit {
    override fun invoke() {
        if (HttpURLConnection.HTTP_OK != code) {
            activity.showApiError(code)
            return
        }
        // Both copies are cleared so they stay in step.
        PicoPico.postLoginResponse?.my?.niconico = null
        fragment.user?.niconico = null
        fragment.updatePreview(2, fragment.getString(R.string.not_linked), fragment.unlinkedColor)
    }
}
