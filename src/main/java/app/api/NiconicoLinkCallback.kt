package app.api

import net.oblelix.api.model.niconico.PostNiconicoLinksResponse
import net.oblelix.api.model.user.NiconicoUser

class NiconicoLinkCallback(val callback: (Int, NiconicoUser?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val response = p2 as PostNiconicoLinksResponse?
        val code = (p1 as Number).toInt()
        // niconicoUser is null when the response is missing, and the code is forwarded unchanged.
        val niconicoUser = response?.niconicoUser

        callback.invoke(code, niconicoUser)
    }
}
