/*
 * After a successful name change, copies the new name into the user at
 * PicoPico.postLoginResponse.my, then always reports the code.
 */
package app.api

import net.oblelix.PicoPico
import java.net.HttpURLConnection.HTTP_OK

class UserNameUpdateCallback(val name: String, val callback: (Int) -> Unit) : Function1<Any?, Unit> {
    override fun invoke(status: Any?) {
        val code = (status as Number).toInt()
        if (HTTP_OK == code) {
            val user = PicoPico.postLoginResponse?.my
            if (user != null) {
                user.name = this.name
            }
        }
        callback.invoke(code)
    }
}
