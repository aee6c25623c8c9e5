/*
 * Runs on the UI through runDelayedUi. Only status 200 passes the text to the callback; any other
 * code, even 204, goes to showApiError.
 */
package app.home.callbacks

import java.net.HttpURLConnection.HTTP_OK
import net.oblelix.activity.home.HomeActivity

class StatusCodeHandler (private val text: String, private val callback: (String) -> Unit,
                         private val activity: HomeActivity) : (Int) -> Unit {

    override fun invoke(code: Int) = activity.runDelayedUi {
        if (HTTP_OK != code) {
            activity.showApiError(code)
        } else {
            callback.invoke(text)
        }
    }
}
