/*
 * Request body that sends a single code string under the key "code".
 */
package net.oblelix.api.model.twitch

import com.google.gson.annotations.SerializedName

data class PostTwitchLinksRequest(
        @SerializedName("code") val code: String,
)
