/*
 * Finishes the download on the activity. On a non-OK code it shows the API error. Otherwise it
 * writes both save lists as JSON to their files and opens PostSavesFragment on those files.
 */
package app.browse

import app.compat2.CommonUtils
import app.profile.PostSavesFragment
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import java.io.File
import java.net.HttpURLConnection

internal class SaveFilesLambda(private val code: Int, private val activity: HomeActivity, private val savesFile: File, private val saves: List<Save>?, private val moviesFile: File, private val movies: List<Save>?) : () -> Unit {
    override fun invoke() {
        if (HttpURLConnection.HTTP_OK != code) {
            activity.showApiError(code)
            return
        }
        // Gson writes a null list as the JSON text null.
        PicoPico.gson.toJson(saves).let { CommonUtils.writeText(savesFile, it) }
        PicoPico.gson.toJson(movies).let { CommonUtils.writeText(moviesFile, it) }
        // The fragment receives the files rather than the lists, so both writes must happen before
        // it is pushed.
        activity.pushPage(PostSavesFragment.Factory.create(0L, savesFile, moviesFile))
    }
}
