/*
 * Receives a status code and a list of saves. On a non-OK code it queues an error dialog on the
 * activity. Otherwise it requests the game's saves a second time and passes both lists on to
 * DownloadResultLambda.
 */
package app.browse

import app.api.ApiCallback
import app.api.SavesCallback
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import java.io.File
import java.net.HttpURLConnection

internal class DownloadLambda(private val activity: HomeActivity, private val fragment: GamePortalFragment, private val savesFile: File, private val moviesFile: File) : (Int, List<Save>?) -> Unit {
    override fun invoke(code: Int, result: List<Save>?) {
        if (HttpURLConnection.HTTP_OK != code) {
            activity.runDelayedUi(ErrorDialogLambda(code, activity))
            return
        }
        // The first list is held by the next callback, so both lists arrive together once the
        // second reply comes in.
        PicoPico.api.service.getSavesByGames(100, "download", fragment.game.id, "rt", "lpfs")
                .enqueue(ApiCallback(SavesCallback(DownloadResultLambda(activity, savesFile, result, moviesFile))))
    }
}
