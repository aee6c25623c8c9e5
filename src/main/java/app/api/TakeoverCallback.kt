package app.api

import net.oblelix.api.model.user.TakeoverResponse

class TakeoverCallback(val callback: (Int, TakeoverResponse?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        // body must be a TakeoverResponse or null, and any other type throws.
        callback.invoke((status as Number).toInt(), body as TakeoverResponse?)
    }
}
