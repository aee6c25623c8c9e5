/*
 * Takes the second reply's code and list and queues SaveFilesLambda on the activity, together with
 * the earlier saves list and both target files.
 */
package app.browse

import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import java.io.File

internal class DownloadResultLambda(private val activity: HomeActivity, private val savesFile: File, private val saves: List<Save>?, private val moviesFile: File) : (Int, List<Save>?) -> Unit {
    override fun invoke(code: Int, movies: List<Save>?) {
        activity.runDelayedUi(SaveFilesLambda(code, activity, savesFile, saves, moviesFile, movies))
    }
}
