package app.api

import net.oblelix.api.model.user.User

class UserCallback(val callback: (Int, User?) -> Unit) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        // p2 must be a User or null, and any other type throws.
        callback.invoke((p1 as Number).toInt(), p2 as User?)
    }
}
