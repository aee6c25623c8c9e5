package app.api

import net.oblelix.PicoPico
import net.oblelix.api.model.user.PostLoginResponse

/**
 * Keeps the login answer as PicoPico.postLoginResponse (its session is sent with every later
 * request), then hands the status on.
 */
class LoginResponseHandler(val callback: (Int) -> Unit) : (Int, PostLoginResponse?) -> Unit {
    override fun invoke(status: Int, response: PostLoginResponse?) {
        if (response != null) {
            PicoPico.postLoginResponse = response
        }
        callback.invoke(status)
    }
}
