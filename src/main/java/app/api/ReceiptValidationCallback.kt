/*
 * Reports the status code and whether the receipt was valid, treating a missing response or a null
 * isValid as false.
 */
package app.api

import net.oblelix.api.model.iap.PostReceiptsValidatesResponse

class ReceiptValidationCallback(val callback: (Int, Boolean) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val response = p2 as PostReceiptsValidatesResponse?
        val receiptIsValid = response?.isValid

        callback.invoke((p1 as Number).toInt(), receiptIsValid?: false)
    }
}
