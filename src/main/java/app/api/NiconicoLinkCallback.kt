/*
 * Unpacks a link response into its status code and linked user, which is null when the body is
 * null. A status that is not a Number throws.
 */
package app.api

import net.oblelix.api.model.niconico.PostNiconicoLinksResponse
import net.oblelix.api.model.user.NiconicoUser

class NiconicoLinkCallback(val callback: (Int, NiconicoUser?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        val response = body as PostNiconicoLinksResponse?
        val code = (status as Number).toInt()
        val niconicoUser = response?.niconicoUser

        callback.invoke(code, niconicoUser)
    }
}
