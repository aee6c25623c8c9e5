/*
 * Takes a response status code and, on a later UI pass, either shows it as an API error for
 * anything but 200 or clears the logged-in user's two icon URLs and calls onDone.
 */
package app.home.callbacks

import java.net.HttpURLConnection
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

class UserIconClearCallback(private val activity: HomeActivity, private val onDone: () -> Unit) :
        (Int) -> Unit {

    override fun invoke(code: Int) {
        activity.runDelayedUi {
            if (HttpURLConnection.HTTP_OK != code) {
                activity.showApiError(code)
            } else {
                val user = PicoPico.postLoginResponse?.my
                user?.iconUrl = null
                user?.largeIconUrl = null
                onDone.invoke()
            }
        }
    }
}
