package app.browse

import app.api.ApiCallback
import app.api.SavesCallback
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import java.io.File
import java.net.HttpURLConnection

internal class DownloadLambda(private val activity: HomeActivity, private val holder: GamePortalFragment, private val file: File, private val file1: File) : (Int, List<Save>?) -> Unit {
    override fun invoke(intValue: Int, result: List<Save>?) {
        // A failed first request stops here. The second download is requested only after a 200.
        if (HttpURLConnection.HTTP_OK != intValue) {
            activity.runDelayedUi(ErrorDialogLambda(intValue, activity))
            return
        }
        // The first result is kept and passed along, so both lists are saved together once the
        // second download returns.
        PicoPico.api.service.getSavesByGames(100, "download", holder.game.id, "rt", "lpfs")
                .enqueue(ApiCallback(SavesCallback(DownloadResultLambda(activity, file, result, file1))))
    }
}
