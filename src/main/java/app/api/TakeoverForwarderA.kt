package app.api

import net.oblelix.api.model.user.TakeoverResponse

class TakeoverForwarderA(val callback: (Int, TakeoverResponse?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        // p2 must be a TakeoverResponse or null, and any other type throws.
        callback.invoke((p1 as Number).toInt(), p2 as TakeoverResponse?)
    }
}
