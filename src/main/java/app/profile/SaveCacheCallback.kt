/*
 * Last step of fetching another user's saves. On 200 it writes both lists as JSON into the cache
 * directory, with the user id in the file names, then pushes PostSavesFragment with the two files.
 */
package app.profile

import app.compat2.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import java.io.File
import java.net.HttpURLConnection

/**
 * Caches list of saves and movies as file and pushes [PostSavesFragment]
 */
class SaveCacheCallback(
    val code: Int,
    val activity: HomeActivity,
    val fragment: ProfileFragment,
    val savesList: List<Save>?,
    val moviesList: List<Save>?
) : () -> Unit {

    override fun invoke() {
        // A failed second request shows the error and leaves any earlier cache files untouched.
        if (HttpURLConnection.HTTP_OK != code) {
            activity.showApiError(code)
            return
        }
        // The names match ProfileActionCallback's own-profile files.
        val savesFile = File("${fragment.context?.cacheDir}/profile_saves_${fragment.userId}.json")
        CommonUtils.writeText(savesFile, PicoPico.gson.toJson(savesList))

        val moviesFile = File("${fragment.context?.cacheDir}/profile_movies_${fragment.userId}.json")
        CommonUtils.writeText(moviesFile, PicoPico.gson.toJson(moviesList))

        activity.pushPage(PostSavesFragment.Factory.create(fragment.userId, savesFile, moviesFile))
    }
}
