package app.api

import net.oblelix.api.model.save.GetSavesResponse
import net.oblelix.api.model.save.Save

class SavesCallbackA(val callback: (Int, List<Save>?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val response = p2 as GetSavesResponse?
        val page = (p1 as Number).toInt()
        // A null response or a null saves list reaches the callback as null.
        val saves = response?.saves

        callback.invoke(page, saves)
    }
}
