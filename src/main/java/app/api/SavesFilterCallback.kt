/*
 * Unpacks a saves listing like SavesCallback but keeps only the saves whose gameId
 * PicoApiClient.hasGame accepts for this client, preserving their order.
 */
package app.api

import net.oblelix.api.model.save.GetSavesResponse
import net.oblelix.api.model.save.Save

class SavesFilterCallback(val callback: (Int, List<Save>?) -> Unit, val client: PicoApiClient) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        val response = body as GetSavesResponse?
        val code = (status as Number).toInt()
        val saves = response?.saves
        // A missing body or saves list gives null rather than an empty list, and an empty list
        // stays empty.
        val newSaves = if (response != null && saves != null) {
            val filtered = ArrayList<Save>()
            for (save in saves) {
                val hasGame: Boolean = PicoApiClient.hasGame(client, save.gameId)
                if (hasGame) {
                    filtered.add(save)
                }
            }
            filtered
        } else null

        callback.invoke(code, newSaves)
    }
}
