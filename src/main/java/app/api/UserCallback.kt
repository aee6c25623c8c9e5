package app.api

import net.oblelix.api.model.user.User

class UserCallback(val callback: (Int, User?) -> Unit) : Function2<Any?, Any?, Unit> {

    override fun invoke(status: Any?, body: Any?) {
        // body must be a User or null, and any other type throws.
        callback.invoke((status as Number).toInt(), body as User?)
    }
}
