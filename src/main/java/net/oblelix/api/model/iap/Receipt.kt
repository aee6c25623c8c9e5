/*
 * Wraps a Google Play purchase as a receipt for the receipt API, with Gson field names taken from
 * the SerializedName annotations.
 */
package net.oblelix.api.model.iap

import com.android.billingclient.api.Purchase
import com.google.gson.annotations.SerializedName

/**
 * レシートAPIに渡すレシート.
 */
data class Receipt(
        /** ストア. */
        @SerializedName("store")
        val store: String,

        /** ペイロード. */
        @SerializedName("payload")
        val payload: ReceiptPayload
) {

    companion object {

        /**
         * レシートを作成.
         *
         * @param purchase 購入アイテム
         *
         * @return レシートオブジェクト
         */
        fun create(purchase: Purchase): Receipt {
            // The store is always the fixed string GooglePlay, and the payload carries the
            // purchase's original JSON unchanged.
            return Receipt(
                    store = "GooglePlay",
                    payload = ReceiptPayload(
                            originalJson = purchase.originalJson
                    )
            )
        }
    }
}
