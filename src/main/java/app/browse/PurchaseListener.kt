/*
 * Receives the billing result started from the premium join page. Both callbacks clear
 * PicoPico.purchaseListener so this instance gets no further results. On success, a HomeActivity
 * host shows a loading message that tells the user to restart.
 */
package app.browse

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import app.home.callbacks.ShowLoadingAction

class PurchaseListener(
    private val activity: FragmentActivity,
    private val owner: JoinPremiumFragment
) : PicoPico.Globals.PurchaseListener {
    override fun onFailure() {
        val gson = PicoPico.gson
        // A failure only unregisters this listener and shows the user nothing.
        PicoPico.purchaseListener = null
    }

    override fun onPurchase(purchase: Purchase) {
        PicoPico.purchaseListener = null

        // display loading...
        val activity = activity
        val homeActivity: HomeActivity? = if (activity is HomeActivity) {
            activity
        } else {
            null
        }
        if (homeActivity != null) {
            // The text comes from the owner fragment, so it needs that fragment to still be
            // attached when the purchase completes.
            val msg = owner.getString(R.string.restart_after_purchase)
            homeActivity.runDelayedUi(ShowLoadingAction(homeActivity, msg))
        }
    }
}
