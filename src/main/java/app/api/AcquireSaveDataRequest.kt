/*
 * Queues an asynchronous GET for one save's payload, and SaveDataDecompressCallback turns the
 * response into bytes or null for the caller.
 */
package app.api

import android.util.Log
import config.AppConfig
import net.oblelix.api.model.save.Save
import okhttp3.Request

class AcquireSaveDataRequest(val client: PicoApiClient, val save: Save, val callback: (ByteArray?) -> Unit) : Function0<Unit> {

    override fun invoke() {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "send acquire savedata request")
        }

        // For saveId 42 this requests baseUrl + "/v1.0/saves/42/payloads".
        val request = Request.Builder()
            .url(client.baseUrl + "/v1.0/saves/" + save.saveId + "/payloads")
            .build()

        client.httpClient.newCall(request).enqueue(SaveDataDecompressCallback(callback, save))
    }
}
