/*
 * Maps a user JSON object, taking the id from the "sub" key; only the profile and picture URLs are
 * declared nullable.
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

data class NiconicoUser(
        @SerializedName("sub") val id: String,
        @SerializedName("nickname") val nickname: String,
        @SerializedName("profileURL") val profileURL: String?,
        @SerializedName("pictureURL") val pictureURL: String?,
)
