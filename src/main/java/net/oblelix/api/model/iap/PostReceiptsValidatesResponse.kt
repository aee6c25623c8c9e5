package net.oblelix.api.model.iap

import com.google.gson.annotations.SerializedName

/**
 * レシートの検証APIのレスポンス.
 */
data class PostReceiptsValidatesResponse(
        /** 検証結果. */
        @SerializedName("valid")
        val isValid: Boolean
)
