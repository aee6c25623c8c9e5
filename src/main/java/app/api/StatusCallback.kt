/*
 * Passes a status value on as an Int code, and a null or non-Number status throws.
 */
package app.api

class StatusCallback(val callback: (Int) -> Unit) : Function1<Any?, Unit> {
    override fun invoke(status: Any?) {
        callback.invoke((status as Number).toInt())
    }
}
