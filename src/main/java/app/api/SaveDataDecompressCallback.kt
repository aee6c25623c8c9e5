/*
 * Turns a gzip-compressed save download into save bytes for the callback. The body is read in full
 * and decompressed. Normal saves are then passed through ByteUtils.transform, and other save types
 * are delivered as decompressed. The callback receives null when the transport fails, the response
 * is not 2xx, the body is absent or decompression throws.
 */
package app.api

import android.util.Log
import app.compat2.CommonUtils
import config.AppConfig
import net.oblelix.api.model.save.Save
import net.oblelix.api.model.save.SaveType
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import util.ByteUtils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

class SaveDataDecompressCallback(
    val callback: (ByteArray?) -> Unit,
    val save: Save
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.invoke(null)
    }

    override fun onResponse(call: Call, response: Response) {
        // This becomes true only after data was delivered, so every path that did not deliver ends
        // in the null callback below.
        var ok = false

        if (response.isSuccessful) {
            try {
                val bytes = response.body?.bytes()
                if (bytes != null) {
                    val inputStream = ByteArrayInputStream(bytes)
                    val gis = GZIPInputStream(inputStream)
                    val decompressed = CommonUtils.readAllBytes(gis)

                    gis.close()
                    inputStream.close()

                    if (AppConfig.DEBUG) {
                        // For example, a 200-byte body that inflates to 8192 bytes logs
                        // "decompressed: 200 -> 8192".
                        Log.d("PicoPico", "decompressed: " + bytes.size + " -> " + decompressed.size)
                    }

                    if (save.type === SaveType.Normal) {
                        callback.invoke(ByteUtils.transform(0x30, decompressed, decompressed.size))
                    } else {
                        callback.invoke(decompressed)
                    }

                    ok = true
                }
            } catch (e: Exception) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
                ok = false
            }
        }

        if (!ok) {
            callback.invoke(null)
        }
    }
}
