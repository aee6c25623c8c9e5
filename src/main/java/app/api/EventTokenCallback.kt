/*
 * Unpacks an events response into its status code and event token, and the token is null when the
 * body is null.
 */
package app.api

import net.oblelix.api.model.game.PostGamesEventsResponse

class EventTokenCallback(val callback: (Int, String?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        val response = body as PostGamesEventsResponse?
        val code = (status as Number).toInt()
        val token = response?.eventToken

        callback.invoke(code, token)
    }
}
