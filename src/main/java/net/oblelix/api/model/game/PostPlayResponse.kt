/*
 * Gson maps a response body that carries only a numeric playId.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class PostPlayResponse(
    @SerializedName("playId") val playId: Long,
)
