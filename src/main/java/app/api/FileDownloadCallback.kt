/*
 * Passes a downloaded response body on to the callback and caches it in the given file. Transport
 * failures and non-2xx responses deliver null.
 */
package app.api

import app.compat2.CommonUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

class FileDownloadCallback(
    val callback: (ByteArray?) -> Unit,
    val file: File
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.invoke(null)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            callback.invoke(null)
        } else {
            // bytes() reads the whole body and closes it. If there is no body, null reaches the
            // callback and the file is not written.
            val bytes = response.body?.bytes()
            if (bytes != null) {
                CommonUtils.writeBytes(file, bytes)
            }
            callback.invoke(bytes)
        }
    }
}
