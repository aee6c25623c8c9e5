package app.profile

import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save

/**
 * Runs [SaveCacheCallback] on the activity with the loaded movies
 */
class SavesLoadedHandler(
    val activity: HomeActivity,
    val fragment: ProfileFragment,
    val saves: List<Save>?
) : (Int, List<Save>?) -> Unit {

    /**
     * Movies come from the second request; saves were kept from the first.
     */
    override fun invoke(code: Int, movies: List<Save>?) {
        activity.runDelayedUi(SaveCacheCallback(code, activity, fragment, saves, movies))
    }
}
