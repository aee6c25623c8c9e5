package app.api

import net.oblelix.activity.player.PlayerActivity

/**
 * Holds a `void(int)` callback that forwards notifications to a listener.
 */
class IntCallbackAdapter(
    val callback: PlayerActivity.HeartBeatLogger
) : (Int) -> Unit {
    /**
     * Passes the status through unchanged. This only fits the listener where an (Int) -> Unit is
     * expected.
     */
    override fun invoke(status: Int) {
        callback.invoke(status)
    }
}
