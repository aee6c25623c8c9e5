/*
 * Handles a status code. Anything but 200 shows an API error on the UI thread. On 200 it fetches
 * the user for gameId and, on the UI thread, copies the icon URLs into the login response's own
 * profile and calls onDone. A missing user shows an error with the fetch's code and skips onDone.
 */
package app.home.callbacks

import java.net.HttpURLConnection.HTTP_OK
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

class ResponseCheckHandler(
    private val activity: HomeActivity,
    private val gameId: Long,
    private val onDone: () -> Unit
) : (Int) -> Unit {

    override fun invoke(code: Int) {
        if (HTTP_OK != code) {
            activity.runDelayedUi {
                activity.showApiError(code)
            }
        } else {
            PicoPico.api.fetchUser(
                gameId
            ) { fetchCode, user ->
                activity.runDelayedUi {
                    if (user == null) {
                        activity.showApiError(fetchCode)
                    } else {
                        // If there is no login response or profile, the icons are not stored, but
                        // onDone still runs.
                        PicoPico.postLoginResponse
                            ?.my
                            ?.iconUrl = user.iconUrl
                        PicoPico.postLoginResponse
                            ?.my
                            ?.largeIconUrl = user.largeIconUrl
                        onDone()
                    }
                }
            }
        }
    }
}
