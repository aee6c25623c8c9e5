/*
 * Unpacks a saves listing into its status code and its list of saves, which is null when the body
 * is null.
 */
package app.api

import net.oblelix.api.model.save.GetSavesResponse
import net.oblelix.api.model.save.Save

class SavesCallback(val callback: (Int, List<Save>?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        val response = body as GetSavesResponse?
        val code = (status as Number).toInt()
        val saves = response?.saves

        callback.invoke(code, saves)
    }
}
