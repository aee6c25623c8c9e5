/*
 * Takes an HTTP response code and, through runDelayedUi, shows the API error for any code other
 * than 200 or passes the stored text to the callback.
 */
package app.home.callbacks

import java.net.HttpURLConnection.HTTP_OK
import net.oblelix.activity.home.HomeActivity

class CodeResultHandler(val text: String, val callback: (String) -> Unit, val activity: HomeActivity) : (Int) -> Unit {
    override fun invoke(responseCode: Int) {
        activity.runDelayedUi {
            if (HTTP_OK != responseCode) {
                activity.showApiError(responseCode)
            } else {
                callback(text)
            }
        }
    }

}
