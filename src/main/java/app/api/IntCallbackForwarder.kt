package app.api

import app.home.callbacks.UserIconClearCallback

/**
 * Forwards a status code to the wrapped callback.
 */
class IntCallbackForwarder(
    val callback: UserIconClearCallback
) : (Int) -> Unit {
    /**
     * Passes the status through unchanged, so the listener fits where an (Int) -> Unit is
     * expected.
     */
    override fun invoke(status: Int) {
        callback.invoke(status)
    }
}
