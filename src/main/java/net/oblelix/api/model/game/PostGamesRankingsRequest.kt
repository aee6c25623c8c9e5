/*
 * Request body pairing a save id and score with an eventToken; beforeScore is nullable, and Gson
 * by default leaves it out when null.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class PostGamesRankingsRequest(
    @SerializedName("saveId") val saveId: Long,
    @SerializedName("score") val score: Long,
    @SerializedName("beforeScore") val beforeScore: Long?,
    @SerializedName("eventToken") val eventToken: String,
)
