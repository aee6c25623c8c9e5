package net.oblelix.api.model.niconico

import com.google.gson.annotations.SerializedName

import net.oblelix.api.model.user.NiconicoUser

/**
 * ニコニコ動画連携API受信ペイロード.
 */
data class PostNiconicoLinksResponse(

        /** ユーザー. */
        @SerializedName("niconico")
        val niconicoUser: NiconicoUser
)
