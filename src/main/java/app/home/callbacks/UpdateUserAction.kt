/*
 * Applies a user fetch result on the UI path: on success it copies the fetched icon URLs into the
 * logged-in user and then calls onDone.
 */
package app.home.callbacks

import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.User

class UpdateUserAction(
    private val user: User?,
    private val activity: HomeActivity,
    private val code: Int,
    private val onDone: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        val updated = user
        // A null user shows the API error for code and never calls onDone.
        if (updated == null) {
            activity.showApiError(code)
            return
        }
        // onDone still runs when no login response or my is present, and in that case nothing is
        // copied.
        val loginResponse = PicoPico.postLoginResponse
        loginResponse?.my?.iconUrl = updated.iconUrl
        loginResponse?.my?.largeIconUrl = updated.largeIconUrl
        onDone()
    }
}
