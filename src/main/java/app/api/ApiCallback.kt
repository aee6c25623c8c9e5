package app.api

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's Retrofit callback: hands (HTTP status, body or null) to [callback] on the main thread, as
 * Retrofit does on a device. A call that fails without an answer gives status -1.
 */
class ApiCallback<T>(val callback: (Int, T?) -> Unit) : Callback<T> {
    /** For calls whose body is not read (Call<Void>): only the status is handed on. */
    constructor(callback: (Int) -> Unit) : this({ status: Int, _: T? -> callback(status) })

    override fun onResponse(call: Call<T>, response: Response<T>) {
        deliver(response.code(), response.body())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        deliver(-1, null)
    }

    private fun deliver(status: Int, body: T?) {
        Handler(Looper.getMainLooper()).post { callback(status, body) }
    }
}
