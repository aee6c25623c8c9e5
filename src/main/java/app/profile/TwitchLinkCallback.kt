/*
 * Receives the Twitch OAuth code, shows progress and posts the code to link the account;
 * UserTwitchCallback handles the reply via UserCallback. A detached fragment sends nothing.
 */
package app.profile

import app.api.ApiCallback
import app.api.UserCallback
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.twitch.PostTwitchLinksRequest

class TwitchLinkCallback(
        val fragment: ProfileFragment
) : (String) -> Unit {

    override fun invoke(code: String) {
        val activity = fragment.activity as? HomeActivity ?: return
        activity.showProgress()
        PicoPico.api.service.postTwitchLinks(PostTwitchLinksRequest(code))
                .enqueue(ApiCallback(UserCallback(UserTwitchCallback(activity, fragment))))
    }
}
