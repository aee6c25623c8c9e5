/*
 * Passes each billing result to whatever listener sits in PicoPico.purchaseListener at that
 * moment. When no listener is set the result is dropped, so a listener must be in place before the
 * store reports back.
 */
package support

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import net.oblelix.PicoPico

/** The billing client's purchase listener: hands each bought purchase, or the failure, to PicoPico.purchaseListener. */
class ExecutorConfig(val maxThreads: Int) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val listener = PicoPico.purchaseListener ?: return
        // An OK code with a null purchase list goes to onFailure, like any other code.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { listener.onPurchase(it) }
        } else {
            listener.onFailure()
        }
    }
}
