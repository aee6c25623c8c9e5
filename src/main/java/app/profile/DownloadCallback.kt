/*
 * Second step of loading another user's saves. On success it makes a second saves request and
 * passes the first list through SavesLoadedHandler, so SaveCacheCallback receives both lists.
 */
package app.profile

import app.api.ApiCallback
import app.api.SavesFilterCallback
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import java.net.HttpURLConnection

/**
 * Makes a movie download request after the normal saves are loaded.
 */
class DownloadCallback(
    val activity: HomeActivity,
    val fragment: ProfileFragment
) : (Int, List<Save>?) -> Unit {

    override fun invoke(code: Int, saves: List<Save>?) {
        // Any non-200 code ends the chain here and shows the error instead.
        if (HttpURLConnection.HTTP_OK != code) {
            activity.runDelayedUi(ShowErrorCallback(code, activity))
            return
        }
        val api = PicoPico.api
        api.service.getSaves(100, "download", fragment.userId, "rt", "lpfs")
            .enqueue(ApiCallback(SavesFilterCallback(SavesLoadedHandler(activity, fragment, saves), api)))
    }
}
