package app.api

import net.oblelix.api.model.save.GetSavesResponse
import net.oblelix.api.model.save.Save

class SavesFilterCallbackA(val callback: (Int, List<Save>?) -> Unit, val client: PicoApiClient) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val response = p2 as GetSavesResponse?
        val page = (p1 as Number).toInt()
        val saves = response?.saves
        // Keeps only saves whose gameId passes hasGame, in their original order.
        val newSaves = if (response != null && saves != null) {
            val filtered = ArrayList<Save>()
            for (save in saves) {
                val hasGame: Boolean = PicoApiClient.hasGame(client, save.gameId)
                if (hasGame) {
                    filtered.add(save)
                }
            }
            // If no save passes, this is an empty list, not null.
            filtered
        } else null

        callback.invoke(page, newSaves)
    }
}
