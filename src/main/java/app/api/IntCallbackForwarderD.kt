package app.api

class IntCallbackForwarderD(val callback: (Int) -> Unit) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // A null or non-Number argument throws here, so the callback never runs.
        callback.invoke((p1 as Number).toInt())
    }
}
