/*
 * Turns a registration response into the `created` validation data, passing the status through
 * unchanged; a null response yields null data.
 */
package app.api

import net.oblelix.api.model.user.PostRegisterResponse
import net.oblelix.api.model.user.UserValidationData

class RegisterResponseHandler(
    val callback: (Int, UserValidationData?) -> Unit
) : (Int, PostRegisterResponse?) -> Unit {
    override fun invoke(status: Int, response: PostRegisterResponse?) {
        val validationData: UserValidationData? = response?.created
        callback.invoke(status, validationData)
    }
}
