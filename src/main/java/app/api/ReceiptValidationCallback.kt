package app.api

import net.oblelix.api.model.iap.PostReceiptsValidatesResponse

class ReceiptValidationCallback(val callback: (Int, Boolean) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        val response = body as PostReceiptsValidatesResponse?
        val receiptIsValid = response?.isValid

        // A missing response or a null isValid counts as invalid.
        callback.invoke((status as Number).toInt(), receiptIsValid?: false)
    }
}
