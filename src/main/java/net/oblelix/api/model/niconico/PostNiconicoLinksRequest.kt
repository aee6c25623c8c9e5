package net.oblelix.api.model.niconico

import com.google.gson.annotations.SerializedName

/**
 * ニコニコ動画連携API送信パラメータ.
 */
data class PostNiconicoLinksRequest(

        /** ニコニコ動画API送信パラメータ. */
        @SerializedName("code")
        val code: String
)
