package app.home.callbacks

import java.net.HttpURLConnection.HTTP_OK
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

class HomeResponseHandler(
    private val activity: HomeActivity,
    private val gameId: Long,
    private val onDone: () -> Unit
) : (Int) -> Unit {

    /**
     * Any code but 200 goes to ShowIconErrorAction on the UI thread; on 200 the user is fetched and
     * onDone is passed on to UserFetchCallback.
     */
    override fun invoke(code: Int) {
        if (HTTP_OK != code) {
            activity.runDelayedUi(
                ShowIconErrorAction(
                    code,
                    activity
                )
            )
        } else {
            PicoPico.api.fetchUser(
                gameId,
                UserFetchCallback(
                    activity,
                    onDone
                )
            )
        }
    }
}
