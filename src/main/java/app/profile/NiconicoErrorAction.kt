/*
 * Reports a failed Niconico link through the home activity: HTTP 409 shows a dedicated message
 * string, and every other code goes to showApiError.
 */
package app.profile

import java.net.HttpURLConnection
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

/**
 * ニコニコアカウント連携に失敗した際に通知を行うアクション。
 */
internal class NiconicoErrorAction(
    private val errorCode: Int,
    private val activity: HomeActivity,
    private val host: ProfileFragment
) : () -> Unit {

    override fun invoke() {
        if (HttpURLConnection.HTTP_CONFLICT == errorCode)
            activity.showMessage(host.getString(R.string.niconico_error_409))
        else
            activity.showApiError(errorCode)
    }
}
