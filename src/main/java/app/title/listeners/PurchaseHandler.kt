/*
 * Handles two billing query results in sequence. `onSkuDetailsResponse` stores the first SKU and
 * then calls `checkSubscriptionPurchase`. `onQueryPurchasesResponse` stores a receipt for the
 * first auto-renewing purchase, or null when there is none. It acknowledges that purchase if
 * needed and then starts the server login. The response code of each `BillingResult` is only
 * logged; it does not change the path taken.
 */
package app.title.listeners

import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import config.AppConfig
import net.oblelix.PicoPico
import net.oblelix.activity.title.TitleActivity
import net.oblelix.api.model.iap.Receipt

/**
 * ## 定期購読の購入情報・SKU取得結果の処理
 */
class PurchaseHandler(private val activity: TitleActivity) : SkuDetailsResponseListener, PurchasesResponseListener {

    /**
     * 購入情報の取得完了時の処理。
     */
    override fun onQueryPurchasesResponse(br: BillingResult, purchases: List<Purchase>) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "billingResult: code=${br.responseCode} msg=${br.debugMessage}")
        }

        // Only the first auto-renewing purchase counts. For example, from one cancelled purchase
        // followed by one renewing purchase, the renewing one is used. An empty list gives null.
        purchases.firstOrNull { it.isAutoRenewing }.let { purchase ->
            when (purchase) {
                null -> { // no auto-renewing purchase
                    if (AppConfig.DEBUG) {
                        Log.d("PicoPico", "purchase recode is not exist")
                    }
                    // Clearing the receipt makes the later login proceed with no subscription.
                    PicoPico.receipt = null
                }
                else -> {
                    if (AppConfig.DEBUG) {
                        Log.d("PicoPico", "purchase: ${PicoPico.gson.toJson(purchase)}")
                    }
                    PicoPico.receipt = Receipt.create(purchase)
                    // An unacknowledged purchase is acknowledged here. The empty callback ignores
                    // the result, and login does not wait for it.
                    if (!purchase.isAcknowledged) {
                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        PicoPico.billing.acknowledgePurchase(params) { }
                    }
                }
            }
        }

        // Login is started in every case, with or without a receipt.
        activity.loginToServer()
    }

    /**
     * SKUの取得完了時の処理。
     */
    override fun onSkuDetailsResponse(br: BillingResult, skuList: List<SkuDetails>?) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "billingResult: code=${br.responseCode} msg=${br.debugMessage}")
        }
        // A null or empty list stores null; when several SKUs are returned, only the first is
        // kept.
        PicoPico.skuDetails = skuList?.firstOrNull()
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "SKU: ${PicoPico.gson.toJson(PicoPico.skuDetails)}")
        }
        activity.checkSubscriptionPurchase()
    }
}
