/*
 * Treats only 200 and 201 as success; any other status schedules `TwitchErrorAction`. On success,
 * the returned Twitch value is copied into both the login response's own user and the fragment's
 * user, then `TwitchLinkedAction` is scheduled.
 */
package app.profile

import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.User
import java.net.HttpURLConnection

// Applies the result of a Twitch account update to the known users.
class UserTwitchCallback(
    val activity: HomeActivity,
    val profileFragment: ProfileFragment
) : (Int, User?) -> Unit {
    override fun invoke(statusCode: Int, user: User?) {
        if (HttpURLConnection.HTTP_OK != statusCode && HttpURLConnection.HTTP_CREATED != statusCode) {
            val action = TwitchErrorAction(statusCode, activity, profileFragment)
            activity.runDelayedUi(action)
        } else {
            // A null user still counts as success and clears Twitch to null in both places.
            val twitch = user?.twitch
            PicoPico.postLoginResponse?.my?.twitch = twitch
            profileFragment.user?.twitch = twitch
            val action = TwitchLinkedAction(twitch, profileFragment)
            activity.runDelayedUi(action)
        }
    }
}
