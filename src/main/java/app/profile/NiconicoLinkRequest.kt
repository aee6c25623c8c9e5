package app.profile

import app.api.ApiCallback
import app.api.NiconicoLinkCallback
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.niconico.PostNiconicoLinksRequest

class NiconicoLinkRequest(
        val fragment: ProfileFragment
) : (String) -> Unit {

    /**
     * Sends the OAuth code to link Niconico. NiconicoLinkCallback gets the result. Nothing is sent
     * if the fragment is detached.
     */
    override fun invoke(code: String) {
        val activity = fragment.activity as? HomeActivity ?: return
        activity.showProgress()
        PicoPico.api.service.postNiconicoLinks(PostNiconicoLinksRequest(code))
                .enqueue(ApiCallback(NiconicoLinkCallback(app.profile.NiconicoLinkCallback(activity, fragment))))
    }
}
