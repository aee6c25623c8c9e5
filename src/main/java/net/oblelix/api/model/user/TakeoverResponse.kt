/*
 * Gson model for a JSON reply whose "takeover" object holds a numeric id and string secret.
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

data class TakeoverResponse(
    @SerializedName("takeover")
    val data: Data
) {
    data class Data(
        @SerializedName("id")
        val id: Long,
        @SerializedName("secret")
        val secret: String
    )
}
