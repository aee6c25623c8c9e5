package net.oblelix.api.model.iap

import com.google.gson.annotations.SerializedName

/**
 * レシートの購入情報JSON.
 */
data class ReceiptPayload(
        @SerializedName("originalJson")
        val originalJson: String
)
